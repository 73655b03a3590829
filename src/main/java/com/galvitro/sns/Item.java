/*
 * An immutable picker row holding an icon, a label and a target component, ordered by label.
 */
package com.galvitro.sns;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import com.galvitro.view.IconListAdapter;

class Item implements Comparable<Item>, IconListAdapter.IconContainer {
    private final Drawable icon;
    private final String label;
    private final ComponentName component;

    public Item(Drawable icon, String label, ComponentName component) {
        this.icon = icon;
        this.label = label;
        this.component = component;
    }

    public String toString() {
        return label;
    }

    /**
     * Uses plain String.compareTo, which is case-sensitive. Equal labels count as one TreeSet
     * element, and a null label throws NullPointerException.
     */
    public int compareTo(Item another) {
        return this.label.compareTo(another.label);
    }

    public Drawable getIcon() {
        return icon;
    }

    public ComponentName getComponent() {
        return component;
    }
}
