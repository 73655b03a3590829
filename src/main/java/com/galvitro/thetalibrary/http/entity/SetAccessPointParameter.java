/*
 * The setters fill one access point's settings field by field, and any setter may be skipped, so
 * only the fields that were set reach the command's JSON.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Parameters of camera._setAccessPoint; the fields left null are not sent.
 */
public class SetAccessPointParameter extends Parameters {
    private String ssid;
    /**
     * It is a Boolean rather than a boolean, so an untouched ssidStealth stays null and is left
     * out; a boolean would always send false.
     */
    private Boolean ssidStealth;
    private String security;
    private String password;
    /**
     * It is an Integer for the same reason, so an unset priority is left out rather than sent as
     * 0.
     */
    private Integer connectionPriority;
    private String ipAddressAllocation;
    private String ipAddress;
    private String subnetMask;
    private String defaultGateway;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSsidStealth(Boolean ssidStealth) {
        this.ssidStealth = ssidStealth;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConnectionPriority(Integer connectionPriority) {
        this.connectionPriority = connectionPriority;
    }

    public void setIpAddressAllocation(String ipAddressAllocation) {
        this.ipAddressAllocation = ipAddressAllocation;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public void setDefaultGateway(String defaultGateway) {
        this.defaultGateway = defaultGateway;
    }
}
