/*
 * Declares one method that takes a SelectConnectionRegisterFragment to be injected.
 */
package com.galvitro.ui.connection;

public interface SelectConnectionRegisterFragment_GeneratedInjector {
  void injectSelectConnectionRegisterFragment(SelectConnectionRegisterFragment selectConnectionRegisterFragment);
}
