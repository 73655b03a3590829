/*
 * Declares the single entry point for injecting a ShareCommonProcessFragment's members.
 */
package com.galvitro.ui.share;

public interface ShareCommonProcessFragment_GeneratedInjector {
  void injectShareCommonProcessFragment(ShareCommonProcessFragment shareCommonProcessFragment);
}
