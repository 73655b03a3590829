/*
 * Carries a plugin control request made of an action and, optionally, a plugin identifier.
 */
package com.galvitro.thetalibrary.http.entity;

public class PluginsControlParameters extends Parameters {

    private String plugin;
    private String action;

    /**
     * Leaves plugin null, for actions that name no plugin.
     */
    public PluginsControlParameters(String action) {
        this.action = action;
    }
    public PluginsControlParameters(String plugin, String action) {
        this.plugin = plugin;
        this.action = action;
    }
}
