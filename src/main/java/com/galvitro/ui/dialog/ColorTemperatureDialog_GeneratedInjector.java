/*
 * Declares one method that receives a ColorTemperatureDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ColorTemperatureDialog_GeneratedInjector {
  void injectColorTemperatureDialog(ColorTemperatureDialog colorTemperatureDialog);
}
