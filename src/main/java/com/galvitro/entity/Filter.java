/*
 * Holds the current photo filter, persists it as an integer in private shared preferences and
 * tests photos against it. The constructor restores the saved choice and defaults to ALL.
 * changeFilter updates memory and storage together; matchFilter, getIconId and getMenuId read the
 * current value.
 */
package com.galvitro.entity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galvitro.R;

import timber.log.Timber;

public class Filter {

    private SharedPreferences pref;
    private FilterEnum currentFilter;

    public Filter(Context context) {
        pref = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        currentFilter = getFromPref();
    }

    public void changeFilter(FilterEnum filter) {
        currentFilter = filter;
        saveToPref(currentFilter);
    }

    /**
     * The format checks are exact and case-sensitive, so "jpg" or a null format fails both IMAGE
     * and MOVIE. currentFilter must not be null, because the switch throws on null.
     */
    public boolean matchFilter(Photo photo) {
        switch (currentFilter) {
            case IMAGE:
                return "JPG".equals(photo.getObjectFormat());
            case MOVIE:
                return "MP4".equals(photo.getObjectFormat());
            case FAVORITE:
                return photo.isFavorite();
            case ALL:
            default:
                return true;
        }
    }

    public FilterEnum getFilter() {
        return currentFilter;
    }

    public int getIconId() {
        return currentFilter.iconId;
    }

    public int getMenuId() {
        return currentFilter.menuId;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private void saveToPref(FilterEnum filter) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("SHARED_PREFERENCE_KEY_FILTER", filter.num);
        editor.apply();
    }

    private FilterEnum getFromPref() {
        return FilterEnum.getFromNum(pref.getInt("SHARED_PREFERENCE_KEY_FILTER", FilterEnum.ALL.num));
    }

    public enum FilterEnum {
        ALL(0, R.drawable.navigation_btn_filter_off, R.id.menu_filter_all),
        IMAGE(1, R.drawable.navigation_btn_filter_normal, R.id.menu_filter_image),
        MOVIE(2, R.drawable.navigation_btn_filter_normal, R.id.menu_filter_movie),
        FAVORITE(3, R.drawable.navigation_btn_filter_normal, R.id.menu_filter_favorite);

        /**
         * num is the value that gets stored, so changing an existing number makes saved choices
         * decode to a different filter.
         */
        private int num;
        private int iconId;
        private int menuId;

        FilterEnum(int num, int iconId, int menuId){
            this.num = num;
            this.iconId = iconId;
            this.menuId = menuId;
        }

        /**
         * Unknown values fall back to ALL with a warning, so a stored 7 yields ALL and the
         * constructor never leaves currentFilter null.
         */
        public static FilterEnum getFromNum(int num) {
            for (FilterEnum filter : FilterEnum.values()) {
                if (num == filter.num) {
                    return filter;
                }
            }
            // return "All" in default.
            Timber.w("FilterEnum failed convert so returned ALL. num : %d", num);
            return ALL;
        }

        public static FilterEnum getFromMenuId(int menuId) {
            for (FilterEnum filter : FilterEnum.values()) {
                if (menuId == filter.menuId) {
                    return filter;
                }
            }
            // return "All" in default.
            Timber.w("FilterEnum failed convert so returned ALL. menuId : %d", menuId);
            return ALL;
        }
    }
}
