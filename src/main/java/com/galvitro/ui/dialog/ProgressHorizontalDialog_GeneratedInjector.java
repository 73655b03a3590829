/*
 * Declares one method that receives a ProgressHorizontalDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ProgressHorizontalDialog_GeneratedInjector {
  void injectProgressHorizontalDialog(ProgressHorizontalDialog progressHorizontalDialog);
}
