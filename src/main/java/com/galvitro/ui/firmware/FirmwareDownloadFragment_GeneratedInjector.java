/*
 * Declares the single method through which FirmwareDownloadFragment receives its injected fields.
 */
package com.galvitro.ui.firmware;

public interface FirmwareDownloadFragment_GeneratedInjector {
  void injectFirmwareDownloadFragment(FirmwareDownloadFragment firmwareDownloadFragment);
}
