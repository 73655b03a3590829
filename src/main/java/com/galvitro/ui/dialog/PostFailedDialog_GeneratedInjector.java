/*
 * Declares one method that receives a PostFailedDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface PostFailedDialog_GeneratedInjector {
  void injectPostFailedDialog(PostFailedDialog postFailedDialog);
}
