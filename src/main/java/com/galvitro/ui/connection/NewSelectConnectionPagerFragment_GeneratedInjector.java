/*
 * Declares one method that takes a NewSelectConnectionPagerFragment to be injected.
 */
package com.galvitro.ui.connection;

public interface NewSelectConnectionPagerFragment_GeneratedInjector {
  void injectNewSelectConnectionPagerFragment(NewSelectConnectionPagerFragment newSelectConnectionPagerFragment);
}
