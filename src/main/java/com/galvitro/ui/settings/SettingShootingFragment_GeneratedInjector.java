/*
 * Single method through which a component fills in a SettingShootingFragment's dependencies.
 */
package com.galvitro.ui.settings;

public interface SettingShootingFragment_GeneratedInjector {
  void injectSettingShootingFragment(SettingShootingFragment settingShootingFragment);
}
