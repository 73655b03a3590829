package com.galvitro.ui;

/**
 * Declares one entry point that injects a given SplashActivity's fields.
 */
public interface SplashActivity_GeneratedInjector {
  void injectSplashActivity(SplashActivity splashActivity);
}
