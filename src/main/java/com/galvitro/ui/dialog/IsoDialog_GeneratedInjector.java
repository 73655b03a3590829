/*
 * Declares one method that receives an IsoDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface IsoDialog_GeneratedInjector {
  void injectIsoDialog(IsoDialog isoDialog);
}
