/*
 * A settings row that inflates setting_row into itself and, in create, configures title, status,
 * icon, an optional checkbox or toggle and borders from the SettingRow styleable attributes.
 * Clicking the row flips whichever control is present, mirrors the result in isChecked and passes
 * it to the row's own OnClickListener. Text colors come from changeTextColor, which weighs the
 * enabled flag, the clickable attribute and whether status text is present, so the setters that
 * change any of these call it again. The child views are looked up once in create, and the setters
 * use those references.
 */
package com.galvitro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.galvitro.R;

public class SettingRow extends LinearLayout {

    private Context context;
    private LinearLayout layout;
    private TextView title;
    protected TextView status;
    private ImageView icon;
    private Switch toggle;
    private CheckBox checkbox;
    protected ImageView statusImage;
    private View borderUp;
    private View borderBottom;
    private String titleText;
    protected boolean isChecked;
    /**
     * Starts true so create enables the row; setEnabled keeps it in step afterwards.
     */
    protected boolean isEnable = true;
    protected boolean isClickable;
    /**
     * These three are color resource ids, resolved through ContextCompat inside changeTextColor.
     */
    private int textClickableColor = R.color.clickable_text_color;
    private int textDisableColor = R.color.text_item_disable;
    private int textColor = R.color.text_color_enabled;

    /**
     * Row-level callback, separate from View.OnClickListener; it receives the checked state after
     * the click has flipped it.
     */
    private OnClickListener clickListener = null;

    public enum BorderStyle {
        NO_BORDER(0),
        UP(1),
        BOTTOM(2),
        BOTH(3);

        private int value;

        private BorderStyle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear lookup by attribute value; an unknown value returns null.
         */
        public static BorderStyle getValue(final int value) {
            for (BorderStyle status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return null;
        }
    }

    public enum SwitchType {
        NOT_USE(0),
        CHECK_BOX(1),
        TOGGLE(2);

        private int value;

        private SwitchType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static SwitchType getValue(final int value) {
            for (SwitchType status : values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return null;
        }
    }

    public interface OnClickListener {
        void onClick(boolean isChecked);
    }

    public SettingRow(Context context) {
        super(context, null);
    }

    public SettingRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        create(context, attrs, 0);
    }

    public SettingRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        create(context, attrs, defStyle);
    }

    public void create(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        // Attributes are read by index into R.styleable.SettingRow: 7 title, 4 status, 6 gravity,
        // 2 clickable, 1 checked, 3 icon, 5 switch type, 0 border.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.SettingRow,
                defStyle, 0);

        //title
        titleText = (String) array.getText(7);

        //status
        String statusTxt = (String) array.getText(4);

        int gravity = Gravity.NO_GRAVITY;
        int gravityStandard = array.getInt(6, 0);
        // Only the value 1 centers the title; any other value leaves NO_GRAVITY.
        if (gravityStandard == 1) {
            gravity = Gravity.CENTER;
        }

        //clickable
        isClickable = array.getBoolean(2, false);

        //isChecked
        isChecked = array.getBoolean(1, false);

        //icon
        Drawable iconDrawable = array.getDrawable(3);
        // Inflates the row layout into this LinearLayout, which the call returns as the root used
        // for the later lookups.
        layout = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.setting_row, this);

        // A click anywhere on the row flips the visible control and reports its new state; with
        // neither control present, false is reported.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = false;
                if (SettingRow.this.checkbox != null) {
                    // The click flips the control and updates the isChecked field.
                    checked = !checkbox.isChecked();
                    checkbox.setChecked(checked);
                    isChecked = checked;
                }
                if (SettingRow.this.toggle != null) {
                    // When both controls exist, the toggle's result overwrites the checkbox's.
                    checked = !toggle.isChecked();
                    toggle.setChecked(!toggle.isChecked());
                    isChecked = checked;
                }
                if (SettingRow.this.clickListener != null) {
                    clickListener.onClick(checked);
                }
            }
        });

        //title
        title = (TextView) layout.findViewById(R.id.setting_list_text);
        title.setText(titleText);
        title.setGravity(gravity);

        //status
        status = (TextView) layout.findViewById(R.id.setting_list_status);
        status.setText(statusTxt);
        // The color choice reads the status text just set, so this call must follow setText.
        changeTextColor(isEnable, isClickable);

        //status image
        statusImage = (ImageView) layout.findViewById(R.id.setting_list_image_status);

        //icon
        icon = (ImageView) layout.findViewById(R.id.setting_list_icon);
        // Without an icon attribute the icon is GONE and takes no space.
        if (iconDrawable != null) {
            icon.setBackground(iconDrawable);
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(GONE);
        }

        //switch
        SwitchType switchType = SwitchType.getValue(array.getInt(5, 0));
        // The switch type must be 0, 1 or 2; any other value gives null here, and setSwitch cannot
        // switch on null.
        setSwitch(switchType, isChecked);

        //border
        borderUp = layout.findViewById(R.id.border_up);
        borderBottom = layout.findViewById(R.id.border_bottom);
        // The border value must be 0 to 3 for the same reason.
        setBorder(BorderStyle.getValue(array.getInt(0, 0)));
        // Applies isEnable last so the control that setSwitch enabled matches the row's state.
        setEnabled(isEnable);
    }

    /**
     * Overloads the View method; a View.OnClickListener still goes to the base method and replaces
     * the flip handler installed in create.
     */
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitle(String resource) {
        title.setText(resource);
    }

    public void setTitleWithBadge() {
        SpannableString ss;
        // The badge is appended to titleText from the attributes, not to a title set later with
        // setTitle; only the trailing dot is styled blue, at 45% size and as superscript.
        ss = new SpannableString(titleText + " ●");
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue_action_bar)),
                ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.45f), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new SuperscriptSpan(), ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(ss);
    }

    public void setTitleNoBadge() {
        // Restores the attribute title, dropping both the badge and any text set by setTitle.
        setTitle(titleText);
    }

    public void setTitleGravity(int gravity) {
        title.setGravity(gravity);
    }

    public void setStatus(String resource) {
        // Null keeps the current text, but colors are still recomputed.
        if (resource != null) {
            status.setText(resource);
            status.setVisibility(VISIBLE);
        }
        changeTextColor(isEnable, isClickable);
    }

    public void setStatus(int resId) {
        // The int overload sets the status image, not the status text.
        statusImage.setImageResource(resId);
    }

    public void setIcon(int id) {
        icon.setImageResource(id);
        icon.setVisibility(VISIBLE);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        // The field is always updated, while a disabled control keeps its old visual state.
        if (checkbox != null && checkbox.isEnabled()) {
            checkbox.setChecked(isChecked);
        }
        if (toggle != null && toggle.isEnabled()) {
            toggle.setChecked(isChecked);
        }
    }

    @Override
    public void setEnabled(boolean isEnable) {
        super.setEnabled(isEnable);
        // Clickability follows the enabled state, so a disabled row ignores clicks.
        super.setClickable(isEnable);
        this.isEnable = isEnable;
        changeTextColor(isEnable, isClickable);
        if (checkbox != null) {
            checkbox.setEnabled(isEnable);
        }
        if (toggle != null) {
            toggle.setEnabled(isEnable);
        }
    }

    public void setSwitch(SwitchType type, boolean isChecked) {
        switch (type) {
            case TOGGLE:
                toggle = (Switch) layout.findViewById(R.id.setting_list_switch);
                toggle.setChecked(isChecked);
                toggle.setVisibility(VISIBLE);
                // Enabled here whatever the row's state; create follows with setEnabled to bring
                // it in line.
                toggle.setEnabled(true);
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    }
                });
                break;
            case CHECK_BOX:
                checkbox = (CheckBox) layout.findViewById(R.id.setting_list_checkbox);
                checkbox.setChecked(isChecked);
                checkbox.setVisibility(VISIBLE);
                checkbox.setEnabled(true);
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    }
                });
                break;
            case NOT_USE:
            default:
                break;
        }
    }

    public void setBorder(BorderStyle style) {
        // A null style throws NullPointerException at the switch; NO_BORDER falls to default and
        // hides both borders.
        switch (style) {
            case UP:
                borderUp.setVisibility(VISIBLE);
                borderBottom.setVisibility(GONE);
                break;
            case BOTTOM:
                borderUp.setVisibility(GONE);
                borderBottom.setVisibility(VISIBLE);
                break;
            case BOTH:
                borderUp.setVisibility(VISIBLE);
                borderBottom.setVisibility(VISIBLE);
                break;
            default:
                borderUp.setVisibility(GONE);
                borderBottom.setVisibility(GONE);
                break;
        }
    }

    protected void changeTextColor(boolean isEnable, boolean isClickable) {
        // Disabled or non-clickable rows get the normal title and the disabled status color.
        // Clickable rows highlight the status when it has text, otherwise the title, and in that
        // case leave the status color as it was.
        if (!isEnable || !isClickable) {
            title.setTextColor(ContextCompat.getColor(context, textColor));
            status.setTextColor(ContextCompat.getColor(context, textDisableColor));
        } else {
            if (!status.getText().toString().isEmpty()) {
                title.setTextColor(ContextCompat.getColor(context, textColor));
                status.setTextColor(ContextCompat.getColor(context, textClickableColor));
            } else {
                title.setTextColor(ContextCompat.getColor(context, textClickableColor));
            }
        }
    }

    /**
     * The arguments are color resource ids, not color values, because changeTextColor resolves
     * them.
     */
    public void setTextColor(int textClickableColor, int textDisableColor) {
        this.textClickableColor = textClickableColor;
        this.textDisableColor = textDisableColor;
        changeTextColor(isEnable, isClickable);
    }

    /**
     * A later changeTextColor call from setEnabled, setStatus or setTextColor can replace these
     * colors.
     */
    public void setNotificationColor() {
        title.setTextColor(ContextCompat.getColor(context, textClickableColor));
        status.setTextColor(Color.RED);
    }
}
