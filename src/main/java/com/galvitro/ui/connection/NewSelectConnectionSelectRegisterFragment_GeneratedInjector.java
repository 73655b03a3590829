/*
 * Declares one method that takes a NewSelectConnectionSelectRegisterFragment to be injected.
 */
package com.galvitro.ui.connection;

public interface NewSelectConnectionSelectRegisterFragment_GeneratedInjector {
  void injectNewSelectConnectionSelectRegisterFragment(NewSelectConnectionSelectRegisterFragment newSelectConnectionSelectRegisterFragment);
}
