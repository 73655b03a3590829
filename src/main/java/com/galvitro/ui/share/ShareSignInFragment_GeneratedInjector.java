/*
 * Declares the single entry point for injecting a ShareSignInFragment's members.
 */
package com.galvitro.ui.share;

public interface ShareSignInFragment_GeneratedInjector {
  void injectShareSignInFragment(ShareSignInFragment shareSignInFragment);
}
