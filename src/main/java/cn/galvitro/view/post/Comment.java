/*
 * Builds its child views in code, stacked vertically in this order: thumbnail, note, count, then
 * the two switches. The note's text watcher and setMaxLengthComment both call updateCount.
 * updateCount writes the remaining count into the count view and passes it to the listener, if one
 * is set. Callers read the note and the switch states back through the getters.
 */
package cn.galvitro.view.post;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.galvitro.R;

/**
 * The comment area of the post screen: the picture's thumbnail, the note, the count of
 * characters still allowed (negative once the note is too long) and the hash tag switches.
 */
public class Comment extends LinearLayout {

    private final ImageView thumbnail;
    private final EditText note;
    private final TextView count;
    private final CompoundButton hashTagSwitch;
    private final CompoundButton localHashTagSwitch;
    /**
     * Starts at 0, so until setMaxLengthComment is called, any note shows a negative count equal
     * to its length. The count view stays empty until the first edit or that call.
     */
    private int maxLengthComment;
    private OnCommentCountChangeListener onCommentCountChangeListener;

    public Comment(Context context) {
        this(context, null);
    }

    public Comment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        thumbnail = new ImageView(context);
        note = new EditText(context);
        count = new TextView(context);
        hashTagSwitch = new Switch(context);
        hashTagSwitch.setText(R.string.text_hash_tag);
        localHashTagSwitch = new Switch(context);
        localHashTagSwitch.setText(R.string.text_local_hash_tag);
        addView(thumbnail);
        addView(note);
        addView(count);
        addView(hashTagSwitch);
        addView(localHashTagSwitch);
        // Only afterTextChanged is used, so the count is refreshed once per edit, including edits
        // made by code.
        note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
    }

    public void setMaxLengthComment(int maxLengthComment) {
        this.maxLengthComment = maxLengthComment;
        // Recomputes at once, so the shown count and the listener follow the new limit without
        // waiting for an edit.
        updateCount();
    }

    /**
     * A null thumbnail hides the thumbnail.
     */
    public void setThumbnail(Drawable drawable) {
        thumbnail.setImageDrawable(drawable);
        // GONE also frees the thumbnail's space in the layout.
        thumbnail.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public String getText() {
        return note.getText().toString();
    }

    public void setTextCountVisibility(boolean visible) {
        count.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isHashTagSwitchChecked() {
        return hashTagSwitch.isChecked();
    }

    public boolean isLocalHashTagSwitchChecked() {
        return localHashTagSwitch.isChecked();
    }

    public void setOnCommentCountChangeListener(OnCommentCountChangeListener listener) {
        onCommentCountChangeListener = listener;
    }

    private void updateCount() {
        // length() counts UTF-16 characters. With a limit of 140 and a note of 150 characters,
        // remaining is -10.
        int remaining = maxLengthComment - note.length();
        count.setText(String.valueOf(remaining));
        // The listener is optional; without one, only the count view is updated.
        if (onCommentCountChangeListener != null) {
            onCommentCountChangeListener.onCommentCountChange(remaining);
        }
    }

    public interface OnCommentCountChangeListener {
        /**
         * count: the characters still allowed, negative when the note is longer than allowed.
         */
        void onCommentCountChange(int count);
    }
}
