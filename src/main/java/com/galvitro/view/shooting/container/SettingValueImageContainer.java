/*
 * Pairs a list of icon resource ids with the index of the selected entry; the getter returns the
 * stored list itself, not a copy.
 */
package com.galvitro.view.shooting.container;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting value for image list.
 */
public class SettingValueImageContainer {

    /**
     * The empty default is always replaced by the constructor argument.
     */
    private List<Integer> iconResourceIdList = new ArrayList<>();

    private int currentPosition;

    public SettingValueImageContainer(List<Integer> iconResourceIdList, int currentPosition) {
        this.iconResourceIdList = iconResourceIdList;
        this.currentPosition = currentPosition;
    }

    public List<Integer> getIconResourceIdList() {
        return iconResourceIdList;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

}
