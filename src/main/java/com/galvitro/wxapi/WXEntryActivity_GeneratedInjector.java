/*
 * Declares the method through which Dagger injects a WXEntryActivity's members.
 */
package com.galvitro.wxapi;

public interface WXEntryActivity_GeneratedInjector {
  void injectWXEntryActivity(WXEntryActivity wXEntryActivity);
}
