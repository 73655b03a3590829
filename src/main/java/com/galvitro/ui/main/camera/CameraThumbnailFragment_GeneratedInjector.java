/*
 * Declares one method that receives a CameraThumbnailFragment for member injection.
 */
package com.galvitro.ui.main.camera;

public interface CameraThumbnailFragment_GeneratedInjector {
  void injectCameraThumbnailFragment(CameraThumbnailFragment cameraThumbnailFragment);
}
