/*
 * Declares the single method through which FullscreenVideoFragment receives its injected fields.
 */
package com.galvitro.ui.fullscreen;

public interface FullscreenVideoFragment_GeneratedInjector {
  void injectFullscreenVideoFragment(FullscreenVideoFragment fullscreenVideoFragment);
}
