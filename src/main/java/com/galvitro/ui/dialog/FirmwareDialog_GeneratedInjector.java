/*
 * Declares one method that receives a FirmwareDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface FirmwareDialog_GeneratedInjector {
  void injectFirmwareDialog(FirmwareDialog firmwareDialog);
}
