/*
 * Declares one method that receives a PluginWarningDialog so its fields can be injected.
 */
package com.galvitro.ui.dialog;

public interface PluginWarningDialog_GeneratedInjector {
  void injectPluginWarningDialog(PluginWarningDialog pluginWarningDialog);
}
