/*
 * Declares one method that receives the dialog type in its signature for field injection.
 */
package com.galvitro.ui.dialog;

public interface WechatDialog_GeneratedInjector {
  void injectWechatDialog(WechatDialog wechatDialog);
}
