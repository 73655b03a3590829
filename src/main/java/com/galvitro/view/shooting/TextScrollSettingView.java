/*
 * Wraps a list of string resource ids and a starting index into a horizontal scroll selector shown
 * as text items, and exposes that selector through getView; this View holds no content itself. The
 * listener given to setSelectorStoppedListener receives the index where scrolling settles.
 */
package com.galvitro.view.shooting;

import android.content.Context;
import android.view.View;

import com.galvitro.view.shooting.container.SettingValueStringContainer;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;

import java.util.List;

public class TextScrollSettingView extends View {

    private SettingValueListView settingScrollView;
    private SettingValueStringContainer container;

    public TextScrollSettingView(Context context, List<Integer> settingValueResourceIdList,
            int currentIndex) {
        super(context);

        container = new SettingValueStringContainer(settingValueResourceIdList, currentIndex);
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
