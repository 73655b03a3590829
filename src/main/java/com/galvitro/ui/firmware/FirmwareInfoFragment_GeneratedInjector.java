/*
 * Declares the single method through which FirmwareInfoFragment receives its injected fields.
 */
package com.galvitro.ui.firmware;

public interface FirmwareInfoFragment_GeneratedInjector {
  void injectFirmwareInfoFragment(FirmwareInfoFragment firmwareInfoFragment);
}
