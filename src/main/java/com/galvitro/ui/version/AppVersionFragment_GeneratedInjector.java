/*
 * Declares the hook a component calls to inject an AppVersionFragment.
 */
package com.galvitro.ui.version;

public interface AppVersionFragment_GeneratedInjector {
  void injectAppVersionFragment(AppVersionFragment appVersionFragment);
}
