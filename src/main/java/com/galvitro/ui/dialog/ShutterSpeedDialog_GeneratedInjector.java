/*
 * Declares one method that receives a ShutterSpeedDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ShutterSpeedDialog_GeneratedInjector {
  void injectShutterSpeedDialog(ShutterSpeedDialog shutterSpeedDialog);
}
