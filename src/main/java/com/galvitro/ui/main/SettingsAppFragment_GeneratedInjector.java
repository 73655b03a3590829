/*
 * Declares one method that receives a SettingsAppFragment for member injection.
 */
package com.galvitro.ui.main;

public interface SettingsAppFragment_GeneratedInjector {
  void injectSettingsAppFragment(SettingsAppFragment settingsAppFragment);
}
