/*
 * Declares one method that injects dependencies into a given DownloadFragment.
 */
package com.galvitro.ui.shooting;

public interface DownloadFragment_GeneratedInjector {
  void injectDownloadFragment(DownloadFragment downloadFragment);
}
