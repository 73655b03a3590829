/*
 * Declares one method that receives an ApertureDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ApertureDialog_GeneratedInjector {
  void injectApertureDialog(ApertureDialog apertureDialog);
}
