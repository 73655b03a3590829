/*
 * Joins the title and each tag with single spaces, so "Trip" with tags "#a" and "#b" gives "Trip
 * #a #b".
 */
package com.galvitro.sns;

import java.util.List;

public class SNSNoteBuilder {

    public static String makeForFacebookVideo(String title, List<String> tags) {
        StringBuilder builder = new StringBuilder(title);
        for (String tag : tags) {
            builder.append(" ").append(tag);
        }
        return builder.toString();
    }
}
