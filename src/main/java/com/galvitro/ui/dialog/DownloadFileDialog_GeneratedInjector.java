/*
 * Declares one method that receives a DownloadFileDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface DownloadFileDialog_GeneratedInjector {
  void injectDownloadFileDialog(DownloadFileDialog downloadFileDialog);
}
