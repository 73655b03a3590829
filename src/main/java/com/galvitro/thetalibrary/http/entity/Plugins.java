/*
 * Holds one camera plugin's descriptive and runtime fields. It is filled either field by field
 * from an Applications object or by reading an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. CREATOR is the static hook Android uses to
 * rebuild instances from a Parcel. equal compares only the identifying strings and ignores the
 * runtime flags and status text.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * plugins entity
 */
public class Plugins implements Parcelable {
    private String pluginName;
    private String packageName;
    private String version;
    private String type;
    private boolean running;
    private boolean foreground;
    private boolean boot;
    private boolean force;
    private String bootOptions;
    private boolean webServer;
    private String exitStatus;
    private String message;

    /**
     * Copies every field one to one, with the application name becoming pluginName. The argument
     * must be non-null.
     */
    public Plugins(Applications applications) {
        this.pluginName = applications.getApplicationName();
        this.packageName = applications.getPackageName();
        this.version = applications.getVersion();
        this.type = applications.getType();
        this.running = applications.isRunning();
        this.foreground = applications.isForeground();
        this.boot = applications.isBoot();
        this.force = applications.isForce();
        this.bootOptions = applications.getBootOptions();
        this.webServer = applications.isWebServer();
        this.exitStatus = applications.getExitStatus();
        this.message = applications.getMessage();
    }

    /**
     * Compares only name, package, version and type. Two snapshots of the same plugin that differ
     * in running, boot, force or message still match. It calls equals on this object's strings, so
     * those four must be non-null here. A null in the argument's fields only makes the match
     * false.
     */
    public boolean equal(Plugins plugins) {
        if (this.pluginName.equals(plugins.getPluginName()) &&
            this.packageName.equals(plugins.getPackageName()) &&
            this.version.equals(plugins.getVersion()) &&
            this.type.equals(plugins.getType())) {
            return true;
        }
        return false;
    }
    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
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

    public void setWebServer(boolean webServer) {
        this.webServer = webServer;
    }

    public String getExitStatus() {
        return exitStatus;
    }

    public void setExitStatus(String exitStatus) {
        this.exitStatus = exitStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. The Parcel constructor reads the fields back in
        // exactly this sequence, so adding, removing or moving a field means changing both places
        // together.
        dest.writeString(this.pluginName);
        dest.writeString(this.packageName);
        dest.writeString(this.version);
        dest.writeString(this.type);
        // Parcel has no boolean writer used here, so each flag goes out as one byte, 1 for true
        // and 0 for false.
        dest.writeByte(this.running ? (byte) 1 : (byte) 0);
        dest.writeByte(this.foreground ? (byte) 1 : (byte) 0);
        dest.writeByte(this.boot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.force ? (byte) 1 : (byte) 0);
        dest.writeString(this.bootOptions);
        dest.writeByte(this.webServer ? (byte) 1 : (byte) 0);
        dest.writeString(this.exitStatus);
        dest.writeString(this.message);
    }

    /**
     * Leaves every string null and every flag false, for callers that fill the object through
     * setters.
     */
    public Plugins() {
    }

    /**
     * Reads strings and flag bytes in the order writeToParcel wrote them; any nonzero byte reads
     * back as true.
     */
    protected Plugins(Parcel in) {
        this.pluginName = in.readString();
        this.packageName = in.readString();
        this.version = in.readString();
        this.type = in.readString();
        this.running = in.readByte() != 0;
        this.foreground = in.readByte() != 0;
        this.boot = in.readByte() != 0;
        this.force = in.readByte() != 0;
        this.bootOptions = in.readString();
        this.webServer = in.readByte() != 0;
        this.exitStatus = in.readString();
        this.message = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild Plugins objects from a Parcel and to
     * allocate typed arrays of them.
     */
    public static final Creator<Plugins> CREATOR = new Creator<Plugins>() {
        @Override
        public Plugins createFromParcel(Parcel source) {
            return new Plugins(source);
        }

        @Override
        public Plugins[] newArray(int size) {
            return new Plugins[size];
        }
    };
}
