package com.galvitro.exiflibrary.values.exif;

import java.util.ArrayList;
import java.util.List;

public class RmknSegment2 {
    TiffHeader2 mTiffHeader;
    private List<Segment2> mSegmentList;

    public RmknSegment2(){
        mSegmentList = new ArrayList<Segment2>();
    }

    public void addSegment(Segment2 segment){
        mSegmentList.add(segment);
    }

    public IfdEntry2 getIfdEntry(IfdType2 ifdType, Tag2 tag2){
        for(Segment2 segment : mSegmentList){
            if(segment.getIfdType() == ifdType){
                return segment.getIfd().getIfdEntry(tag2);
            }
        }

        return null;
    }

    public byte[] getTagValue(IfdType2 ifdType, Tag2 tag2){
        for(Segment2 segment : mSegmentList){
            if(segment.getIfdType() == ifdType){
                return segment.getIfd().getTagValue(tag2);
            }
        }

        return null;
    }

    public String getString(IfdType2 ifdType, Tag2 tag2){
        byte[] value = getTagValue(ifdType, tag2);
        if(value == null){
            return null;
        }
        return new String(value).replaceAll("\\u0000", "");
    }

}
