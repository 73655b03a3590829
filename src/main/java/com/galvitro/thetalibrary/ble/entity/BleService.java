/*
 * Ties each BLE service to its UUID string and groups the Characteristic constants by the service
 * each one reports. toString yields the UUID and getService maps it back. getBlueToothMap builds
 * the grouping lazily on first use and returns that same map instance on every later call.
 */
package com.galvitro.thetalibrary.ble.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public enum BleService {

    CAMERA_INFORMATION("9a5ed1c5-74cc-4c50-b5b6-66a48e7ccff1"),
    CAMERA_STATUS_COMMAND("8af982b1-f1ff-4d49-83f0-a56db4c431a7"),
    CAMERA_CONTROL_COMMAND("32886d39-ba23-425c-bcae-9c1db0066922"),
    SHOOTING_STATUS_COMMAND("9ad04fdf-e62b-43e4-8593-7631fcd29874"),
    SHOOTING_CONTROL_COMMAND("1d0f3602-8dfb-4340-9045-513040dad991"),
    SHOOTING_CONTROL_COMMAND_V2("38ef1533-b0cc-4722-b6b6-8b23c27ece5c"),
    GPS_CONTROL_COMMAND("84a0dd62-e8aa-4d0f-91db-819b6724c69e"),
    WLAN_CONTROL_COMMAND("f37f568f-9071-445d-a938-5441f2e82399"),
    BLUETOOTH_CONTROL_COMMAND("0f291746-0c80-4726-87a7-3c501fd3b4b6");

    private static Map<BleService, List<Characteristic>> blueToothMap = null;

    /**
     * Synchronized so that concurrent first callers build the map only once. Every service gets an
     * entry, with an empty list when no characteristic names it.
     */
    private static synchronized void initBlueToothMap() {
        if (blueToothMap != null) {
            return;
        }
        blueToothMap = new EnumMap(BleService.class);
        for (BleService service : BleService.values()) {
            List<Characteristic> list = new ArrayList<>();
            for( Characteristic characteristic : Characteristic.values()){
                if(characteristic.getBleService().equals(service)){
                    list.add(characteristic);
                }
            }
            blueToothMap.put(service,list);
        }
    }

    private final String mBlueTooth;

    BleService(String blueTooth) {
        mBlueTooth = blueTooth;
    }

    public static Map<BleService, List<Characteristic>> getBlueToothMap() {
        initBlueToothMap();
        return blueToothMap;
    }

    public String toString() {
        return this.mBlueTooth;
    }

    /**
     * Exact, case-sensitive match against the UUID text; an unknown or null uuid returns null.
     */
    public static BleService getService(String uuid) {
        for (BleService service : BleService.values()) {
            if (service.toString().equals(uuid)) {
                return service;
            }
        }
        return null;
    }
}
