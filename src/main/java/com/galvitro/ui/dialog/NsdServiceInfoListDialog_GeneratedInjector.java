/*
 * Declares one method that receives an NsdServiceInfoListDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface NsdServiceInfoListDialog_GeneratedInjector {
  void injectNsdServiceInfoListDialog(NsdServiceInfoListDialog nsdServiceInfoListDialog);
}
