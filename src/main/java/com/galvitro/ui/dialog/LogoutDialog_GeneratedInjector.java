/*
 * Declares one method that receives a LogoutDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface LogoutDialog_GeneratedInjector {
  void injectLogoutDialog(LogoutDialog logoutDialog);
}
