/*
 * Mutable holder for one access point's settings, with a getter and setter per field. The boolean
 * and number fields are boxed, so a field that was never set stays null and can be told apart from
 * false or zero. Nothing here checks formats or that the fields agree with one another.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * An access point the camera joins in client mode, as camera._listAccessPoints lists it.
 */
public class AccessPoint {
    private String ssid;
    /**
     * Boxed, so an unset stealth flag is null rather than false.
     */
    private Boolean ssidStealth;
    private String security;
    private String password;
    /**
     * Boxed for the same reason: null means no priority was given.
     */
    private Integer connectionPriority;
    private String ipAddressAllocation;
    /**
     * The address, subnet mask and gateway are plain text; nothing in this class checks their
     * format or whether they match the allocation mode.
     */
    private String ipAddress;
    private String subnetMask;
    private String defaultGateway;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public Boolean getSsidStealth() {
        return ssidStealth;
    }

    public void setSsidStealth(Boolean ssidStealth) {
        this.ssidStealth = ssidStealth;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getConnectionPriority() {
        return connectionPriority;
    }

    public void setConnectionPriority(Integer connectionPriority) {
        this.connectionPriority = connectionPriority;
    }

    public String getIpAddressAllocation() {
        return ipAddressAllocation;
    }

    public void setIpAddressAllocation(String ipAddressAllocation) {
        this.ipAddressAllocation = ipAddressAllocation;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getDefaultGateway() {
        return defaultGateway;
    }

    public void setDefaultGateway(String defaultGateway) {
        this.defaultGateway = defaultGateway;
    }
}
