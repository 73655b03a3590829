/*
 * Declares one method that receives a ZenithDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface ZenithDialog_GeneratedInjector {
  void injectZenithDialog(ZenithDialog zenithDialog);
}
