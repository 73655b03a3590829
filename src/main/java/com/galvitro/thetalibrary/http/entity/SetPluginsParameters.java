/*
 * Turns a Plugins entry into request parameters: package name, boot flag, force flag and boot
 * options.
 */
package com.galvitro.thetalibrary.http.entity;

public class SetPluginsParameters extends Parameters {

    private String packageName;
    private boolean boot;
    private boolean force;
    private String bootOptions;

    public SetPluginsParameters(Plugins plugin) {
        this.packageName = plugin.getPackageName();
        // Always sent as true, whatever the plugin's own boot flag says.
        this.boot = true;
        this.force = plugin.isForce();
        this.bootOptions = plugin.getBootOptions();
    }

}
