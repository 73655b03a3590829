/*
 * Shows a header and a content text, taken from the infoHeader and infoContent XML attributes, in
 * a layout inflated into this view.
 */
package com.galvitro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

public class ItemizedTextView extends LinearLayout {

    public ItemizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read XML parameters
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ItemizedTextView);
        // An attribute left out of the XML reads as null, which the text view shows as empty.
        String infoHeader = typedArray.getString(R.styleable.ItemizedTextView_infoHeader);
        String infoContent = typedArray.getString(R.styleable.ItemizedTextView_infoContent);
        typedArray.recycle();

        // Inflating with this view as root attaches the layout's views as children, so the lookups
        // below search within them.
        View layout = LayoutInflater.from(context).inflate(R.layout.itemized_textview, this);

        TextView textView = (TextView) layout.findViewById(R.id.item_header);
        textView.setText(infoHeader);
        textView = (TextView) layout.findViewById(R.id.content);
        textView.setText(infoContent);
    }
}
