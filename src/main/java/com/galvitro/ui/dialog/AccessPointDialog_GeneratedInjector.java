/*
 * Declares one method that receives an AccessPointDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface AccessPointDialog_GeneratedInjector {
  void injectAccessPointDialog(AccessPointDialog accessPointDialog);
}
