/*
 * Declares the single entry point for injecting a CameraClientModeFragment's members.
 */
package com.galvitro.ui.settings.camera;

public interface CameraClientModeFragment_GeneratedInjector {
  void injectCameraClientModeFragment(CameraClientModeFragment cameraClientModeFragment);
}
