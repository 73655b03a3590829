/*
 * Declares the method through which Dagger injects a WebFragment's members.
 */
package com.galvitro.ui.web;

public interface WebFragment_GeneratedInjector {
  void injectWebFragment(WebFragment webFragment);
}
