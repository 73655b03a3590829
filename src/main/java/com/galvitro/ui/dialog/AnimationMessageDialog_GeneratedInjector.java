/*
 * Declares one method that receives an AnimationMessageDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface AnimationMessageDialog_GeneratedInjector {
  void injectAnimationMessageDialog(AnimationMessageDialog animationMessageDialog);
}
