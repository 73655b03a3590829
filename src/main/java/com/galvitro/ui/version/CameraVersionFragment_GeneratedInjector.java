/*
 * Declares the hook a component calls to inject a CameraVersionFragment.
 */
package com.galvitro.ui.version;

public interface CameraVersionFragment_GeneratedInjector {
  void injectCameraVersionFragment(CameraVersionFragment cameraVersionFragment);
}
