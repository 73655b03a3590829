/*
 * Declares one method that takes a NewSelectConnectionListFragment to be injected.
 */
package com.galvitro.ui.connection;

public interface NewSelectConnectionListFragment_GeneratedInjector {
  void injectNewSelectConnectionListFragment(NewSelectConnectionListFragment newSelectConnectionListFragment);
}
