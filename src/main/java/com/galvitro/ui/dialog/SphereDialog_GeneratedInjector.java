/*
 * Declares one method that receives a SphereDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface SphereDialog_GeneratedInjector {
  void injectSphereDialog(SphereDialog sphereDialog);
}
