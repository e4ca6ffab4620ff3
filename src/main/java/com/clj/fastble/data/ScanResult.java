/*
 * Holds one Bluetooth scan hit: the device, the raw advertisement bytes, the signal strength and a
 * timestamp. It can be passed between components as a Parcelable. Parcel reads are positional, so
 * writeToParcel and the Parcel constructor must keep the same field order: device, scanRecord,
 * rssi, timestamp. Only the device and rssi are exposed through getters.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>描述：搜索结果的实体类</p>
 * 1，搜索返回的结果<br>
 * 2，使用{@link Parcelable}方法进行序列化传递<br>
 */
public class ScanResult implements Parcelable {

    private BluetoothDevice device;
    private byte[] scanRecord;
    private int rssi;
    private long timestamp;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so reordering either side
     * breaks the round trip.
     */
    protected ScanResult(Parcel in) {
        device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        scanRecord = in.createByteArray();
        rssi = in.readInt();
        timestamp = in.readLong();
    }

    /**
     * The platform uses this Creator to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to the device's own parcel write.
        dest.writeParcelable(device, flags);
        dest.writeByteArray(scanRecord);
        dest.writeInt(rssi);
        dest.writeLong(timestamp);
    }



    public BluetoothDevice getDevice() {
        return device;
    }

    public int  getRssi() {
        return rssi;
    }
}
