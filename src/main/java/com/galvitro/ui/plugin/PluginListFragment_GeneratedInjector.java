package com.galvitro.ui.plugin;

/**
 * Fragment entry point through which the Hilt component fills PluginListFragment's injected
 * fields.
 */
public interface PluginListFragment_GeneratedInjector {
  void injectPluginListFragment(PluginListFragment pluginListFragment);
}
