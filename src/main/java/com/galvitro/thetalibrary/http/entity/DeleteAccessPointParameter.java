/*
 * Carries only the SSID of the access point to delete; it has a setter but no getter.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Parameters of camera._deleteAccessPoint.
 */
public class DeleteAccessPointParameter extends Parameters {
    private String ssid;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
