package com.soldanex.orders.printer.lib;

/**
 * Impressora Bluetooth escolhida (nome e endereço MAC).
 */
public class DeviceData {

    private final String deviceName;
    private final String deviceAddress;

    public DeviceData(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }
}
