/*
 * Declares one method that receives an UpdateAppDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface UpdateAppDialog_GeneratedInjector {
  void injectUpdateAppDialog(UpdateAppDialog updateAppDialog);
}
