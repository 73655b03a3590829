/*
 * Plain mutable holder that is filled by setters and read by getters, with no logic of its own.
 * Each field stays null until it is set, so a row without a listener has a null click handler.
 */
package cn.galvitro.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of the album list: its icon, its text and what a tap on it does.
 */
public class AlbumListRow {

    private Drawable icon;
    private String text;
    private View.OnClickListener onClickListener;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
