/*
 * Declares the single entry point for injecting a CameraWlanPasswordFragment's members.
 */
package com.galvitro.ui.settings.camera;

public interface CameraWlanPasswordFragment_GeneratedInjector {
  void injectCameraWlanPasswordFragment(CameraWlanPasswordFragment cameraWlanPasswordFragment);
}
