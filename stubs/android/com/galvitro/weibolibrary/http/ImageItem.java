// Stand-in for the Weibo SDK (com.galvitro.weibolibrary, the Weibo sign-in and posting client that is
// missing here; Weibo's server and an app key for it can't be had). An image to post: Weibo takes JPEG, PNG and GIF, which are told apart by their first bytes.
package com.galvitro.weibolibrary.http;

import com.galvitro.weibolibrary.model.WeiboException;

public class ImageItem {

    private final String contentType;

    public ImageItem(byte[] content) throws WeiboException {
        this.contentType = contentTypeOf(content);
        if (contentType == null) {
            throw new WeiboException("Unsupported image type: only JPEG, PNG and GIF are posted");
        }
    }

    private static String contentTypeOf(byte[] b) {
        if (b == null || b.length < 4) {
            return null;
        }
        if ((b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            return "image/jpeg";
        }
        if ((b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        return null;
    }
}
