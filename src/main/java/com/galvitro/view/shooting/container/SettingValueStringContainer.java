/*
 * Pairs a list of string resource ids for a setting's values with the index of the selected entry;
 * the getter hands back the stored list itself.
 */
package com.galvitro.view.shooting.container;

import java.util.List;

/**
 * Setting value for string list.
 */
public class SettingValueStringContainer {

    private List<Integer> settingValueResourceIdList;

    private int currentPosition;

    public SettingValueStringContainer(List<Integer> settingValueResourceIdList, int currentPosition) {
        this.settingValueResourceIdList = settingValueResourceIdList;
        this.currentPosition = currentPosition;
    }

    public List<Integer> getSettingValueResourceIdList() {
        return settingValueResourceIdList;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

}
