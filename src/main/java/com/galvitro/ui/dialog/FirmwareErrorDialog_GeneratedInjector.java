/*
 * Declares one method that receives a FirmwareErrorDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface FirmwareErrorDialog_GeneratedInjector {
  void injectFirmwareErrorDialog(FirmwareErrorDialog firmwareErrorDialog);
}
