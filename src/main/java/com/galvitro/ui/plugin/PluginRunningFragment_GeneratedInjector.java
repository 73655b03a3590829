package com.galvitro.ui.plugin;

/**
 * Fragment entry point through which the Hilt component fills PluginRunningFragment's injected
 * fields.
 */
public interface PluginRunningFragment_GeneratedInjector {
  void injectPluginRunningFragment(PluginRunningFragment pluginRunningFragment);
}
