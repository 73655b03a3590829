/*
 * Declares one method that receives a ProgressSpinnerDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ProgressSpinnerDialog_GeneratedInjector {
  void injectProgressSpinnerDialog(ProgressSpinnerDialog progressSpinnerDialog);
}
