/*
 * Single method through which a component fills in a SettingCameraFragment's dependencies.
 */
package com.galvitro.ui.settings;

public interface SettingCameraFragment_GeneratedInjector {
  void injectSettingCameraFragment(SettingCameraFragment settingCameraFragment);
}
