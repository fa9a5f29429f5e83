/*
 * Holds one discovered Bluetooth device (name, address, the platform BluetoothDevice, signal
 * strength and a connection-status bit mask) and can be passed between components as a Parcelable.
 * The STATUS_ constants are single bits, so one int can mark several links at once, and the
 * isConnectStatus helpers each test one bit. Both public constructors take the address from the
 * device. writeToParcel and CREATOR must keep the same field order.
 */
package com.xj.gamesir.sdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class FoundDevice implements Parcelable {
    /**
     * Bit flags meant to be combined with |; e.g. STATUS_HID | STATUS_BLE is 3, for which both
     * isConnectStatusHID and isConnectStatusBLE return true.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_HID  = 1;
    public static final int STATUS_BLE  = 2;
    public static final int STATUS_SPP  = 4;
    private String deviceName;
    private String deviceMac;
    private BluetoothDevice bluetoothDevice;
    private int connectStatus;
    private int deviceRssi;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getDeviceRssi() {
        return deviceRssi;
    }

    public void setDeviceRssi(int deviceRssi) {
        this.deviceRssi = deviceRssi;
    }


    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public boolean isConnectStatusBLE() {
        // Tests only the BLE bit, so a status of 6 (BLE plus SPP) still returns true.
        return (this.connectStatus & STATUS_BLE) != 0;
    }

    public boolean isConnectStatusHID(){
        return (this.connectStatus & STATUS_HID) != 0;
    }

    /**
     * Leaves deviceRssi at 0; bluetoothDevice must be non-null, since its address is read at once.
     */
    public FoundDevice(String deviceName, BluetoothDevice bluetoothDevice, int connectStatus) {
        this.deviceName = deviceName;
        this.deviceMac = bluetoothDevice.getAddress();
        this.bluetoothDevice = bluetoothDevice;
        this.connectStatus = connectStatus;
    }

    /**
     * The name comes from the device itself and may be null, since BluetoothDevice.getName can
     * return null.
     */
    public FoundDevice(BluetoothDevice bluetoothDevice, int deviceRssi, int connectStatus) {
        this.deviceName = bluetoothDevice.getName();
        this.deviceMac = bluetoothDevice.getAddress();
        this.bluetoothDevice = bluetoothDevice;
        this.deviceRssi = deviceRssi;
        this.connectStatus = connectStatus;
    }

    /**
     * Used only by CREATOR, which fills each field straight from the parcel.
     */
    private FoundDevice() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in createFromParcel.
        dest.writeString(deviceName);
        dest.writeString(deviceMac);
        // writeParcelable records the class name, so readParcelable can rebuild the device with
        // BluetoothDevice's class loader.
        dest.writeParcelable(bluetoothDevice, PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeInt(connectStatus);
        dest.writeInt(deviceRssi);
    }

    public static final Creator<FoundDevice> CREATOR = new Creator<FoundDevice>() {
        @Override
        public FoundDevice createFromParcel(Parcel source) {
            FoundDevice foundDevice = new FoundDevice();
            foundDevice.deviceName = source.readString();
            foundDevice.deviceMac = source.readString();
            foundDevice.bluetoothDevice = source.readParcelable(BluetoothDevice.class.getClassLoader());
            foundDevice.connectStatus = source.readInt();
            foundDevice.deviceRssi = source.readInt();
            return foundDevice;
        }

        @Override
        public FoundDevice[] newArray(int size) {
            return new FoundDevice[size];
        }
    };
}
