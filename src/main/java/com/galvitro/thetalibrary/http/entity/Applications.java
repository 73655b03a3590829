/*
 * Describes one camera application as a set of fields filled by Gson deserialisation, which the
 * SerializedName annotation shows is in use. Most fields have getters and setters. webServer,
 * exitStatus and message have only getters, so they come solely from the parsed data. isExtended
 * derives the plugin flag from the type string.
 */
package com.galvitro.thetalibrary.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * An application of the camera, as camera._listApplications lists it (or as it is read over BLE).
 */
public class Applications {
    /**
     * Compared against type. Any other value, including null, counts as not extended.
     */
    private static final String TYPE_EXTENDED = "extended";

    private String packageName;
    /**
     * Gson accepts the name under either the "applicationName" or the "pluginName" key when
     * reading, and writes it as "applicationName".
     */
    @SerializedName(value = "applicationName", alternate = "pluginName")
    private String applicationName;
    private String version;
    private String type;
    /**
     * These primitive booleans default to false when the data leaves them out, unlike the boxed
     * fields elsewhere.
     */
    private boolean running;
    private boolean foreground;
    private boolean boot;
    private boolean force;
    private String bootOptions;
    private boolean webServer;
    private String exitStatus;
    private String message;

    /**
     * An extended application is a plugin.
     */
    public boolean isExtended() {
        // Calling equals on the constant first means a null type gives false instead of a
        // NullPointerException.
        return TYPE_EXTENDED.equals(type);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isBoot() {
        return boot;
    }

    public void setBoot(boolean boot) {
        this.boot = boot;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getBootOptions() {
        return bootOptions;
    }

    public void setBootOptions(String bootOptions) {
        this.bootOptions = bootOptions;
    }

    public boolean isWebServer() {
        return webServer;
    }

    public String getExitStatus() {
        return exitStatus;
    }

    public String getMessage() {
        return message;
    }
}
