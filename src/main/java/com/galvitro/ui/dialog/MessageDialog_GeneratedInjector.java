/*
 * Declares one method that receives a MessageDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface MessageDialog_GeneratedInjector {
  void injectMessageDialog(MessageDialog messageDialog);
}
