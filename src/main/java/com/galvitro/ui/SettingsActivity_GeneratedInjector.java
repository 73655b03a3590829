/*
 * Declares one entry point that injects a given SettingsActivity's fields.
 */
package com.galvitro.ui;

public interface SettingsActivity_GeneratedInjector {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
