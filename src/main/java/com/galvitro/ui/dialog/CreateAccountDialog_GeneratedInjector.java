/*
 * Declares one method that receives a CreateAccountDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface CreateAccountDialog_GeneratedInjector {
  void injectCreateAccountDialog(CreateAccountDialog createAccountDialog);
}
