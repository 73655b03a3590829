/*
 * Inflates a fixed layout into itself and fills its header and content TextViews from two string
 * attributes given in XML. A missing attribute yields null, which leaves that text empty.
 */
package cn.galvitro.view;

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

        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.ItemizedTextView);
        // The indices are positions in R.styleable.ItemizedTextView: 1 holds the header text and 0
        // the content text.
        String itemText = attrArray.getString(1);
        String contentText = attrArray.getString(0);
        attrArray.recycle();

        // Inflating with this as root attaches the children to this view and returns it, so the
        // lookups below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.itemized_textview, this);
        TextView item = (TextView) view.findViewById(R.id.item_header);
        item.setText(itemText);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(contentText);
    }
}
