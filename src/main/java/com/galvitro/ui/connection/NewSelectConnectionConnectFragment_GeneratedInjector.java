/*
 * Declares one method that takes a NewSelectConnectionConnectFragment to be injected.
 */
package com.galvitro.ui.connection;

public interface NewSelectConnectionConnectFragment_GeneratedInjector {
  void injectNewSelectConnectionConnectFragment(NewSelectConnectionConnectFragment newSelectConnectionConnectFragment);
}
