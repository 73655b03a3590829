/*
 * Declares one method that receives a PostDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface PostDialog_GeneratedInjector {
  void injectPostDialog(PostDialog postDialog);
}
