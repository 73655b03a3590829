/*
 * Declares one method that receives a TransferDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface TransferDialog_GeneratedInjector {
  void injectTransferDialog(TransferDialog transferDialog);
}
