package com.calletro.hqme;

/**
 * The identifiers of a device that its encryption key is made from.
 */
public class DeviceCredentials {

    private final String deviceId;
    private final String udid;

    public DeviceCredentials(String deviceId, String udid) {
        this.deviceId = deviceId;
        this.udid = udid;
    }

    /**
     * The device id; the key is made from it.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The unique device id.
     */
    public String getUdid() {
        return udid;
    }
}
