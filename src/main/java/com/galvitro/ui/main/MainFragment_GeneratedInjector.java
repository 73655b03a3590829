/*
 * Declares the one method through which a component sets a MainFragment's fields.
 */
package com.galvitro.ui.main;

public interface MainFragment_GeneratedInjector {
  void injectMainFragment(MainFragment mainFragment);
}
