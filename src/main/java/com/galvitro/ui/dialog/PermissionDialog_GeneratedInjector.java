/*
 * Declares one method that receives a PermissionDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface PermissionDialog_GeneratedInjector {
  void injectPermissionDialog(PermissionDialog permissionDialog);
}
