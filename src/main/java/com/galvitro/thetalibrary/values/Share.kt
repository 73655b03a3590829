package com.galvitro.thetalibrary.values

import android.content.Context
import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.utils.LocationUtil

/**
 * One for share
 *
 * To function for sharing of captured image
 */
enum class Share(
        /**
         * Resource ID of character string
         */
        val stringId: Int,

        /**
         * true: Visible to captured video
         */
        private val isVisibleInVideo: Boolean
) {
    /**
     * FACEBOOK and FACEBOOK_VIDEO share one label, so a label alone cannot tell them apart.
     * isVisibleInVideo is the only discriminator, and every lookup must pass isVideo.
     */
    CURRENT_COMPOSITION(R.string.text_share_current_composition, false),
    NO_SSTTING_COMPOSITION(R.string.text_share_no_setting_composition, false),
    FACEBOOK(R.string.text_share_to_facebook, false),
    SHARE_IMAGE_OTHER_(R.string.text_share_image_to_other, false),
    FACEBOOK_VIDEO(R.string.text_share_to_facebook, true),
    YOUTUBE(R.string.text_share_to_youtube, true),
    OTHER(R.string.text_share_to_other, true);

    companion object {
        /**
         * The string acquired from the camera from the range consisting of values use for display, translates to an instance of Share
         *
         * @param value Display string
         * @return Instance of Share
         */
        fun getFromValue(context: Context, value: String, isVideo: Boolean): Share? {

            // Region-dependent branch: getEntries hides some destinations when
            // LocationUtil.isChina() is true, so the lookup is split the same way.
            if ( LocationUtil.isChina()){

                for (share in values()) {
                    if (context.getString(share.stringId) == value
                            && share.isVisibleInVideo == isVideo
                            && (context.getString(share.stringId) != context.getString(R.string.text_share_to_youtube) ||
                                    (context.getString(share.stringId) != context.getString(R.string.text_share_to_facebook)))) {
                        return share
                    }
                }

            } else {
                // Both label and image/video flag must match. For example, the Facebook label with
                // isVideo true resolves to FACEBOOK_VIDEO, not FACEBOOK.
                for (share in values()) {
                    if (context.getString(share.stringId) == value && share.isVisibleInVideo == isVideo) {
                        return share
                    }
                }
            }

            // Null also results when the label belongs to a destination of the other media type.
            return null
        }

        /**
         * List of string for display, depending on capturing method image/video sharing destination distinction
         *
         * @param isVideo Is video
         * @return List of string for display
         */
        fun getEntries(context: Context, isVideo: Boolean): Array<String> {
            // Entries keep declaration order, filtered by media type. Image gets the first four
            // constants and video the last three, minus region exclusions.
            val entries = ArrayList<String>()
            for (share in values()) {
                if (isVideo) {

                    // For video in this region, both the Facebook and YouTube labels are dropped,
                    // which leaves only OTHER.
                    if ( LocationUtil.isChina()){
                        if (share.isVisibleInVideo &&
                                (context.getString(share.stringId) != context.getString(R.string.text_share_to_facebook)) &&
                                (context.getString(share.stringId) != context.getString(R.string.text_share_to_youtube)       )

                        ) {
                            entries.add(context.getString(share.stringId))
                        }

                    } else {
                        if (share.isVisibleInVideo) {
                            entries.add(context.getString(share.stringId))
                        }
                    }

                } else {

                    if ( LocationUtil.isChina()){

                        // For images in this region only Facebook is dropped. There is no YouTube
                        // image destination to remove.
                        if (!share.isVisibleInVideo && (context.getString(share.stringId) != context.getString(R.string.text_share_to_facebook))) {
                            entries.add(context.getString(share.stringId))
                        }

                    } else {
                        if (!share.isVisibleInVideo) {
                            entries.add(context.getString(share.stringId))
                        }
                    }

                }
            }
            return entries.toTypedArray()
        }
    }
}
