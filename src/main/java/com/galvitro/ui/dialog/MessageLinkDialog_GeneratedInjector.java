/*
 * Declares one method that receives a MessageLinkDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface MessageLinkDialog_GeneratedInjector {
  void injectMessageLinkDialog(MessageLinkDialog messageLinkDialog);
}
