/*
 * Declares the single entry point for injecting a CameraBluetoothFragment's members.
 */
package com.galvitro.ui.settings.camera;

public interface CameraBluetoothFragment_GeneratedInjector {
  void injectCameraBluetoothFragment(CameraBluetoothFragment cameraBluetoothFragment);
}
