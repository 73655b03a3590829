/*
 * Wraps a TextScrollSettingView built from string resource ids at the given start index, marks
 * itself SCROLL_TEXT, and forwards the stopped listener and the view lookup to it.
 */
package com.galvitro.view.shooting.parts;

import android.content.Context;
import android.view.View;

import com.galvitro.view.shooting.TextScrollSettingView;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;

import java.util.List;

public class ScrollTextSelector extends CaptureSettingSelector {

    private TextScrollSettingView textScrollSettingView;

    public ScrollTextSelector(Context context, List<Integer> resIdList, int initialListPosition) {
        // selectorType must be set here because CaptureSettingItem switches on it.
        selectorType = SelectorType.SCROLL_TEXT;
        this.initialListPosition = initialListPosition;
        textScrollSettingView = new TextScrollSettingView(
                context,
                resIdList,
                initialListPosition);
    }

    public void setStoppedListener(OnSelectorStoppedListener onSelectorStoppedListener) {
        textScrollSettingView.setSelectorStoppedListener(onSelectorStoppedListener);
    }

    public void setPosition(int initialListPosition) {
        // Only the stored index changes; the scroll view keeps the position it was built with.
        this.initialListPosition = initialListPosition;
    }

    public View getView() {
        return textScrollSettingView.getView();
    }
}
