/*
 * Declares the one method through which a component sets a PluginLicenseFragment's fields.
 */
package com.galvitro.ui.license;

public interface PluginLicenseFragment_GeneratedInjector {
  void injectPluginLicenseFragment(PluginLicenseFragment pluginLicenseFragment);
}
