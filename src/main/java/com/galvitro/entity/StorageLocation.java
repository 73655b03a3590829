/*
 * Pairs a storage type, internal or external, with an optional Uri. A new instance starts as
 * INTERNAL with no Uri, and getInstance passes a fresh one to
 * StorageLocationUtil.getLocationFromPref before returning it. The nested enum maps each type to a
 * stored number and a display string resource.
 */
package com.galvitro.entity;

import android.content.Context;
import android.net.Uri;

import cn.galvitro.R;
import com.galvitro.util.StorageLocationUtil;

import java.util.ArrayList;
import java.util.List;

public class StorageLocation {

    public enum StorageLocationType {
        INTERNAL(0, R.string.text_storage_internal),
        EXTERNAL(1, R.string.text_storage_external);

        private int num;
        private int valueId;
        private static StorageLocationType DEFAULT = INTERNAL;

        StorageLocationType(int num, int valueId) {
            this.num = num;
            this.valueId = valueId;
        }

        public int getNum() {
            return this.num;
        }

        public String getValue(Context context) {
            return context.getString(this.valueId);
        }

        /**
         * Scans every constant without breaking and keeps the match. A number with no match, such
         * as 2, returns INTERNAL.
         */
        public static StorageLocationType getFromNum(int num) {
            StorageLocationType result = DEFAULT;
            for (StorageLocationType type : StorageLocationType.values()) {
                if (type.getNum() == num) {
                    result = type;
                }
            }
            return result;
        }

        /**
         * Returns the localized labels in declaration order, so index 0 is INTERNAL and index 1 is
         * EXTERNAL, matching their numbers.
         */
        public static String[] getValues(Context context) {
            List<String> strs = new ArrayList<>();
            for (StorageLocationType type : StorageLocationType.values()) {
                strs.add(type.getValue(context));
            }
            return strs.toArray(new String[0]);
        }

        public boolean isInternal(){
            return this.equals(INTERNAL);
        }

        public boolean isExternal(){
            return this.equals(EXTERNAL);
        }
    }

    private StorageLocationType type;

    /**
     * Stays null until setUri is called.
     */
    private Uri uri;

    public StorageLocation() {
        type = StorageLocationType.INTERNAL;
    }

    public StorageLocationType getType() {
        return this.type;
    }

    public void setType(StorageLocationType type) {
        this.type = type;
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public static StorageLocation getInstance(Context context) {
        StorageLocation storageLocation = new StorageLocation();

        StorageLocationUtil.getLocationFromPref(context, storageLocation);

        return storageLocation;
    }
}
