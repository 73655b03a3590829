/*
 * Builds firmware-information URLs for four camera models by joining string resources: protocol,
 * firmware server, download path, a model-specific JSON name and a query-parameter suffix. Each
 * method follows the same pattern. Each returns null instead of throwing when the joined text is
 * not a valid URL, so callers must check for null before using the result.
 */
package com.galvitro.api.entity;

import android.content.Context;

import cn.galvitro.R;

import java.net.MalformedURLException;
import java.net.URL;

public class FirmwareInfoUrl {
    public static URL getM29Url(Context context) {
        URL result = null;
        try {
           // The pieces are joined with no separators, so any slashes or delimiters must already
           // be part of the resource strings themselves.
           result = new URL(context.getString(R.string.server_protocol) +
                    context.getString(R.string.server_firmware) +
                    context.getString(R.string.server_download_firmware) +
                    context.getString(R.string.server_update_m29_json) +
                    context.getString(R.string.param_utm_source_and_medium));
        } catch(MalformedURLException ex) {
            // The URL constructor throws MalformedURLException for a missing or unknown protocol;
            // here that failure is swallowed and shows only as a null result.
            result = null;
        }
        return result;
    }

    /**
     * Same construction as getM29Url; only the model-specific JSON resource differs.
     */
    public static URL getM30Url(Context context) {
        URL result = null;
        try {
            result = new URL(context.getString(R.string.server_protocol) +
                    context.getString(R.string.server_firmware) +
                    context.getString(R.string.server_download_firmware) +
                    context.getString(R.string.server_update_m30_json) +
                    context.getString(R.string.param_utm_source_and_medium));
        } catch(MalformedURLException ex) {
            result = null;
        }
        return result;
    }

    /**
     * Same construction as getM29Url, using the m22 JSON resource.
     */
    public static URL getM22Url(Context context) {
        URL result = null;
        try {
            result = new URL(context.getString(R.string.server_protocol) +
                    context.getString(R.string.server_firmware) +
                    context.getString(R.string.server_download_firmware) +
                    context.getString(R.string.server_update_m22_json) +
                    context.getString(R.string.param_utm_source_and_medium));
        } catch(MalformedURLException ex) {
            result = null;
        }
        return result;
    }

    /**
     * Same construction as getM29Url, using the m22b JSON resource.
     */
    public static URL getM22BUrl(Context context) {
        URL result = null;
        try {
            result = new URL(context.getString(R.string.server_protocol) +
                    context.getString(R.string.server_firmware) +
                    context.getString(R.string.server_download_firmware) +
                    context.getString(R.string.server_update_m22b_json) +
                    context.getString(R.string.param_utm_source_and_medium));
        } catch(MalformedURLException ex) {
            result = null;
        }
        return result;
    }
}
