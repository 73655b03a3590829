/*
 * Declares one method that receives a FailedBluetoothDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface FailedBluetoothDialog_GeneratedInjector {
  void injectFailedBluetoothDialog(FailedBluetoothDialog failedBluetoothDialog);
}
