/*
 * Single method through which a component fills in a SettingBracketFragment's dependencies.
 */
package com.galvitro.ui.settings;

public interface SettingBracketFragment_GeneratedInjector {
  void injectSettingBracketFragment(SettingBracketFragment settingBracketFragment);
}
