/*
 * Declares the hook a component calls to inject a SplashFragment.
 */
package com.galvitro.ui.splash;

public interface SplashFragment_GeneratedInjector {
  void injectSplashFragment(SplashFragment splashFragment);
}
