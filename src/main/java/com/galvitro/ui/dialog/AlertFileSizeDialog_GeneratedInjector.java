/*
 * Declares one method that receives an AlertFileSizeDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface AlertFileSizeDialog_GeneratedInjector {
  void injectAlertFileSizeDialog(AlertFileSizeDialog alertFileSizeDialog);
}
