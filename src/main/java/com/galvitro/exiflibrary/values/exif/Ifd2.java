package com.galvitro.exiflibrary.values.exif;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one IFD, looked up by tag.
 */
public class Ifd2 {
    private final List<IfdEntry2> mIfdEntryList = new ArrayList<IfdEntry2>();

    public void addEntry(IfdEntry2 ifdEntry) {
        mIfdEntryList.add(ifdEntry);
    }

    /**
     * The first entry of the tag, or null.
     */
    public IfdEntry2 getIfdEntry(Tag2 tag2) {
        for (IfdEntry2 entry : mIfdEntryList) {
            if (entry.getTag() == tag2.getValue()) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The value bytes of the first entry of the tag that has a value, or null.
     */
    public byte[] getTagValue(Tag2 tag2) {
        for (IfdEntry2 entry : mIfdEntryList) {
            if (entry.getTag() == tag2.getValue() && entry.getValue() != null) {
                return entry.getValue();
            }
        }
        return null;
    }
}
