/*
 * Declares the single method through which a FullscreenActivity instance receives its
 * dependencies.
 */
package com.galvitro.ui;

public interface FullscreenActivity_GeneratedInjector {
  void injectFullscreenActivity(FullscreenActivity fullscreenActivity);
}
