/*
 * Declares the single entry point for injecting a CameraDigestFragment's members.
 */
package com.galvitro.ui.settings.camera;

public interface CameraDigestFragment_GeneratedInjector {
  void injectCameraDigestFragment(CameraDigestFragment cameraDigestFragment);
}
