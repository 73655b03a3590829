/*
 * Declares the single method through which a MainActivity instance receives its dependencies.
 */
package com.galvitro.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
