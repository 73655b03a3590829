/*
 * Declares one method that receives a CameraAlbumFragment for member injection.
 */
package com.galvitro.ui.main.camera;

public interface CameraAlbumFragment_GeneratedInjector {
  void injectCameraAlbumFragment(CameraAlbumFragment cameraAlbumFragment);
}
