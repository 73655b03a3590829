/*
 * Declares one method that receives a DeleteDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface DeleteDialog_GeneratedInjector {
  void injectDeleteDialog(DeleteDialog deleteDialog);
}
