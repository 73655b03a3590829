/*
 * Declares the one method through which a component sets a LicenseFragment's fields.
 */
package com.galvitro.ui.license;

public interface LicenseFragment_GeneratedInjector {
  void injectLicenseFragment(LicenseFragment licenseFragment);
}
