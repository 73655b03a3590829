/*
 * Orders plugins by display name using String.compareTo, which is case-sensitive;
 * PluginSelectedFragment uses it to sort its list.
 */
package com.galvitro.view.plugin;

import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.Comparator;

public class PluginComparator implements Comparator<Plugins> {

    @Override
    public int compare(Plugins o1, Plugins o2) {
        return o1.getPluginName().compareTo(o2.getPluginName());
    }
}
