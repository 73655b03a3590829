/*
 * Declares one method that receives an ExposureProgramDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ExposureProgramDialog_GeneratedInjector {
  void injectExposureProgramDialog(ExposureProgramDialog exposureProgramDialog);
}
