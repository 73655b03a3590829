/*
 * Declares the single method through which FirmwareProgressFragment receives its injected fields.
 */
package com.galvitro.ui.firmware;

public interface FirmwareProgressFragment_GeneratedInjector {
  void injectFirmwareProgressFragment(FirmwareProgressFragment firmwareProgressFragment);
}
