/*
 * Declares one method that receives a ConvertDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ConvertDialog_GeneratedInjector {
  void injectConvertDialog(ConvertDialog convertDialog);
}
