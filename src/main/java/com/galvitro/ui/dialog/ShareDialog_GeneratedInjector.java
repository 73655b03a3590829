/*
 * Declares one method that receives a ShareDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ShareDialog_GeneratedInjector {
  void injectShareDialog(ShareDialog shareDialog);
}
