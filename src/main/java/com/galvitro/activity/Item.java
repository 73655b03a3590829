/*
 * An immutable launcher entry made of an icon, a label and a component name. Sorting and display
 * both use the label: toString returns it, and compareTo orders items by it. The icon is exposed
 * through the IconContainer interface for IconListAdapter.
 */
package com.galvitro.activity;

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

        @Override
        public String toString() {
            return label;
        }

        @Override
        public int compareTo(Item item) {
            // Plain String comparison, which is case-sensitive: "B" sorts before "a". The label
            // must be non-null on both items.
            return label.compareTo(item.label);
        }
        
        @Override
        public Drawable getIcon() {
            return icon;
        }

        public ComponentName getComponent() {
            return component;
        }
    }
