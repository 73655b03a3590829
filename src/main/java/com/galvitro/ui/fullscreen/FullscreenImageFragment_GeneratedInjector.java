/*
 * Declares the single method through which FullscreenImageFragment receives its injected fields.
 */
package com.galvitro.ui.fullscreen;

public interface FullscreenImageFragment_GeneratedInjector {
  void injectFullscreenImageFragment(FullscreenImageFragment fullscreenImageFragment);
}
