/*
 * Declares the single entry point for injecting a ShareSettingsFragment's members.
 */
package com.galvitro.ui.share;

public interface ShareSettingsFragment_GeneratedInjector {
  void injectShareSettingsFragment(ShareSettingsFragment shareSettingsFragment);
}
