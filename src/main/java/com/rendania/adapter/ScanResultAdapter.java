/*
 * Shows BLE scan results, one BleDevice per row, with the device name, hardware address and signal
 * strength as text. Rows are inflated with the inherited context and reused through the view tag.
 * The list must hold only BleDevice items.
 */
package com.rendania.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.rendania.ui.R;

import java.util.List;

public class ScanResultAdapter extends BaseListAdapter {

    public ScanResultAdapter(Context context, List devices) {
        super(context, devices);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ScanResultHolder holder = null;
        if (convertView != null) {
            holder = (ScanResultHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.adapter_scan_result, null);
            holder = new ScanResultHolder();
            // The tag is set before the lookups, and the same holder object is filled right after.
            convertView.setTag(holder);

            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.mac = (TextView) convertView.findViewById(R.id.txt_mac);
            holder.rssi = (TextView) convertView.findViewById(R.id.txt_rssi);
        }

        BleDevice bleDevice = (BleDevice) list.get(position);
        BluetoothDevice device = bleDevice.getDevice();
        // getName can return null for a device that advertises no name.
        String name = device.getName();
        String mac = device.getAddress();
        int rssi = bleDevice.getRssi();

        holder.name.setText(name);
        holder.mac.setText(mac);
        // String.valueOf is needed because setText(int) would treat the RSSI as a string resource
        // id.
        holder.rssi.setText(String.valueOf(rssi));

        return convertView;
    }

    class ScanResultHolder {
        TextView name;
        TextView mac;
        TextView rssi;
    }

}
