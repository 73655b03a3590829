/*
 * Declares one method that accepts a PluginFragment for member injection.
 */
package com.galvitro.ui.plugin;

public interface PluginFragment_GeneratedInjector {
  void injectPluginFragment(PluginFragment pluginFragment);
}
