/*
 * Wraps an ImageScrollSettingView built from image resource ids at the given start index, marks
 * itself SCROLL_IMAGE, and forwards the stopped listener and the view lookup to that view.
 */
package com.galvitro.view.shooting.parts;

import android.content.Context;
import android.view.View;

import com.galvitro.view.shooting.ImageScrollSettingView;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;

import java.util.List;

public class ScrollImageSelector extends CaptureSettingSelector {

    private ImageScrollSettingView imageScrollSettingView;

    public ScrollImageSelector(Context context, List<Integer> resIdList, int initialListPosition) {
        selectorType = SelectorType.SCROLL_IMAGE;
        this.initialListPosition = initialListPosition;
        imageScrollSettingView = new ImageScrollSettingView(
                context,
                resIdList,
                initialListPosition);
    }

    public void setPosition(int position) {
        // Only the stored index changes; the scroll view built in the constructor is not told.
        initialListPosition = position;
    }

    public void setStoppedListener(OnSelectorStoppedListener listener) {
        imageScrollSettingView.setSelectorStoppedListener(listener);
    }

    public View getView() {
        return imageScrollSettingView.getView();
    }
}
