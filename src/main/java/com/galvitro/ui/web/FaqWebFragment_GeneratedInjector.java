/*
 * Declares the method through which Dagger injects a FaqWebFragment's members.
 */
package com.galvitro.ui.web;

public interface FaqWebFragment_GeneratedInjector {
  void injectFaqWebFragment(FaqWebFragment faqWebFragment);
}
