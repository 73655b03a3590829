/*
 * Declares the method through which Dagger injects a CameraLicenseFragment's members.
 */
package com.galvitro.ui.web;

public interface CameraLicenseFragment_GeneratedInjector {
  void injectCameraLicenseFragment(CameraLicenseFragment cameraLicenseFragment);
}
