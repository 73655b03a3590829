/*
 * Declares the method through which Dagger injects a Theta360Fragment's members.
 */
package com.galvitro.ui.web;

public interface Theta360Fragment_GeneratedInjector {
  void injectTheta360Fragment(Theta360Fragment theta360Fragment);
}
