/*
 * Declares the hook a component calls to inject a BracketListFragment.
 */
package com.galvitro.ui.shooting.bracket;

public interface BracketListFragment_GeneratedInjector {
  void injectBracketListFragment(BracketListFragment bracketListFragment);
}
