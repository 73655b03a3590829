/*
 * Declares one method that receives a LockDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface LockDialog_GeneratedInjector {
  void injectLockDialog(LockDialog lockDialog);
}
