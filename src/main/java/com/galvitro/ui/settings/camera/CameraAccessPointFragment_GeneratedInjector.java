/*
 * Declares the single entry point for injecting a CameraAccessPointFragment's members.
 */
package com.galvitro.ui.settings.camera;

public interface CameraAccessPointFragment_GeneratedInjector {
  void injectCameraAccessPointFragment(CameraAccessPointFragment cameraAccessPointFragment);
}
