/*
 * Single method through which a component fills in a SettingMySettingFragment's dependencies.
 */
package com.galvitro.ui.settings;

public interface SettingMySettingFragment_GeneratedInjector {
  void injectSettingMySettingFragment(SettingMySettingFragment settingMySettingFragment);
}
