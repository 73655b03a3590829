/*
 * Declares the single entry point for injecting a ShareImageFragment's members.
 */
package com.galvitro.ui.share;

public interface ShareImageFragment_GeneratedInjector {
  void injectShareImageFragment(ShareImageFragment shareImageFragment);
}
