package com.galvitro.ui;

/**
 * Declares one entry point that injects a given ShareActivity's fields.
 */
public interface ShareActivity_GeneratedInjector {
  void injectShareActivity(ShareActivity shareActivity);
}
