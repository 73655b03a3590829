/*
 * Declares the single method through which a PluginActivity instance receives its dependencies.
 */
package com.galvitro.ui;

public interface PluginActivity_GeneratedInjector {
  void injectPluginActivity(PluginActivity pluginActivity);
}
