/*
 * Serializes an XML string as the whole payload of an MP4 "uuid" box and reads it back when
 * parsed. The box's 16-byte extended type comes from a fixed UUID, and the static block fills
 * those shared bytes once, before any instance is built. setXml must be called before the box is
 * sized or written, because getContentSize and getContent both encode the same field as UTF-8, so
 * the declared size matches the bytes emitted.
 */
package com.galvitro.dualfisheye.mp4;

import com.googlecode.mp4parser.AbstractBox;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.UUID;

public class UuidBasedSphericalVideoHeaderBox extends AbstractBox {
    private static byte[] USER_TYPE = new byte[16];

    static {
        final UUID uuid = UUID.fromString("ffcc8263-f855-4a93-8814-587a02521fdd");
        final ByteBuffer byteBuffer = ByteBuffer.wrap(USER_TYPE);
        // The most significant half goes first, so the bytes follow the UUID's textual order.
        byteBuffer.putLong(uuid.getMostSignificantBits());
        byteBuffer.putLong(uuid.getLeastSignificantBits());
    }

    private String xml;

    public UuidBasedSphericalVideoHeaderBox() {
        super("uuid", USER_TYPE);
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    @Override
    protected long getContentSize() {
        try {
            return xml.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void getContent(ByteBuffer byteBuffer) {
        try {
            byteBuffer.put(xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void _parseDetails(ByteBuffer byteBuffer) {
        try {
            xml = new String(byteBuffer.array(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
