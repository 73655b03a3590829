/*
 * Wraps a list of image resource ids and a starting index into a horizontal scroll selector and
 * exposes that selector through getView; this View holds no content itself. The listener passed to
 * setSelectorStoppedListener receives the index where scrolling settles.
 */
package com.galvitro.view.shooting;

import android.content.Context;
import android.view.View;

import com.galvitro.view.shooting.container.SettingValueImageContainer;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;

import java.util.List;

public class ImageScrollSettingView extends View {

    private SettingValueListView settingScrollView;
    private SettingValueImageContainer container;

    public ImageScrollSettingView(Context context, List<Integer> imageValueList,
            int currentIndex) {
        super(context);

        container = new SettingValueImageContainer(imageValueList, currentIndex);
        settingScrollView = new SettingValueListView(context);
        settingScrollView.makeValueList(container);
    }

    public void setSelectorStoppedListener(OnSelectorStoppedListener listener) {
        settingScrollView.setOnSelectorStoppedListener(listener);
    }

    public View getView() {
        return settingScrollView;
    }
}
