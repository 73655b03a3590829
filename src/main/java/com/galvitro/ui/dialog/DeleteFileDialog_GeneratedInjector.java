/*
 * Declares one method that receives a DeleteFileDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface DeleteFileDialog_GeneratedInjector {
  void injectDeleteFileDialog(DeleteFileDialog deleteFileDialog);
}
