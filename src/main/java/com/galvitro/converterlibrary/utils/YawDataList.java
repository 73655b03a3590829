/*
 * Keeps Yaw samples in push order and finds the one in effect at a given timestamp. The forward
 * scan starts from a cursor kept between calls, and that cursor never moves back, so queries are
 * expected to come with rising timestamps.
 */
package com.galvitro.converterlibrary.utils;

import java.util.ArrayList;

import timber.log.Timber;

public class YawDataList {
    private ArrayList<Yaw> mDataList;
    private int mCurrentIndex;

    public YawDataList() {
        mDataList = new ArrayList<>();
        mCurrentIndex = 0;
    }

    /**
     * With timestamps 10, 20 and 30, a query of 25 stops at index 2 and returns the entry at 20. A
     * query of 5 stops at 0, is clamped to 1 and returns the first entry. An empty list returns
     * null.
     */
    public Yaw getData(long timestamp) {
        if(mDataList.size() <= 0){
            return null;
        }
        int i = mCurrentIndex;
        while(i < mDataList.size()) {
            if(mDataList.get(i).getTimestamp() > timestamp || i == mDataList.size() - 1) {
                mCurrentIndex = i - 0;
                if(mCurrentIndex < 1) {
                    mCurrentIndex = 1;
                }
                if(mCurrentIndex > mDataList.size()) {
                    mCurrentIndex = mDataList.size();
                }
                break;
            }
            i++;
        }
        Timber.d("timestamp = %d, Yaw list index = %d", timestamp, mCurrentIndex);
        return mDataList.get(mCurrentIndex - 1);
    }

    public void push(Yaw data) {
        mDataList.add(data);
    }
}
