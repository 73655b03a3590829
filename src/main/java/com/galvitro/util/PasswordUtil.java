/*
 * Accepts only non-empty passwords made of printable ASCII from '!' to '~'; spaces fail.
 */
package com.galvitro.util;

import java.util.regex.Pattern;

public class PasswordUtil {

    private static final String ASCII_MATCHE = "^[\\x21-\\x7e]+$";

    public static boolean checkAscii(String passwd) {
        return Pattern.compile(ASCII_MATCHE).matcher(passwd).find();
    }

}
