/*
 * Stand-in for FastBle's BleManager (not served here): scans, connects to, subscribes to and writes
 * to the stand-in lock unit (standin.ble.LockUnit), the one device in range. All callbacks run on
 * the main thread. Like the real library it needs init(Application) before a scan or connect.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.ble.LockUnit;

public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    private Handler handler;
    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();

    private BleScanCallback scanCallback;
    private List<BleDevice> scanResults = new ArrayList<BleDevice>();

    // the one open link
    private BleDevice linkDevice;
    private BluetoothGatt gatt;
    private BleGattCallback gattCallback;
    private BleNotifyCallback notifyCallback;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    private Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public void scan(BleScanCallback callback) {
        // A new scan first ends any scan in progress, which gets its onScanFinished; FastBle
        // instead refuses the new scan with onScanStarted(false).
        cancelScan();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            callback.onScanStarted(false);
            callback.onScanFinished(new ArrayList<BleDevice>());
            return;
        }
        scanCallback = callback;
        scanResults = new ArrayList<BleDevice>();
        callback.onScanStarted(true);
        handler().postDelayed(foundRunnable, 300);
        handler().postDelayed(finishRunnable, scanRule.getScanTimeOut());
    }

    private final Runnable foundRunnable = new Runnable() {
        @Override
        public void run() {
            LockUnit unit = LockUnit.get();
            if (scanCallback != null && unit.isInRange()) {
                BleDevice found = new BleDevice(unit.getDevice(), LockUnit.RSSI);
                scanResults.add(found);
                scanCallback.onScanning(found);
            }
        }
    };

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public void cancelScan() {
        handler().removeCallbacks(foundRunnable);
        handler().removeCallbacks(finishRunnable);
        if (scanCallback != null) {
            BleScanCallback callback = scanCallback;
            scanCallback = null;
            callback.onScanFinished(scanResults);
        }
    }

    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        callback.onStartConnect();
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LockUnit unit = LockUnit.get();
                if (bluetoothAdapter == null || !unit.isInRange()
                        || !unit.getMac().equals(bleDevice.getDevice().getAddress())) {
                    callback.onConnectFail(bleDevice, new BleException("device not reachable"));
                    return;
                }
                // Only one link is kept: connecting drops any earlier link without calling its
                // onDisConnected, whereas FastBle holds several connections at once.
                disconnectAllDevice();
                linkDevice = bleDevice;
                gattCallback = callback;
                gatt = unit.connect(context, linkLost);
                callback.onConnectSuccess(bleDevice, gatt, BluetoothGatt.GATT_SUCCESS);
            }
        }, 200);
    }

    // the unit went out of range: a passive disconnection
    private final Runnable linkLost = new Runnable() {
        @Override
        public void run() {
            if (linkDevice != null) {
                BleDevice device = linkDevice;
                BluetoothGatt lostGatt = gatt;
                BleGattCallback callback = gattCallback;
                disconnectAllDevice();
                callback.onDisConnected(false, device, lostGatt, 0x08);
            }
        }
    };

    /**
     * Nothing is told to the gatt callback here, whereas FastBle reports an active disconnection
     * through onDisConnected with isActiveDisConnected true.
     */
    public void disconnectAllDevice() {
        if (linkDevice != null) {
            gatt.close();
            LockUnit.get().disconnect();
        }
        linkDevice = null;
        gatt = null;
        gattCallback = null;
        notifyCallback = null;
    }

    private BluetoothGattCharacteristic characteristic(BleDevice bleDevice, String uuidService, String uuidCharacteristic) {
        if (linkDevice == null || !linkDevice.getDevice().getAddress().equals(bleDevice.getDevice().getAddress())) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    public void notify(final BleDevice bleDevice, final String uuidService, final String uuidNotify, final BleNotifyCallback callback) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (characteristic(bleDevice, uuidService, uuidNotify) == null) {
                    callback.onNotifyFailure(new BleException("notify characteristic not found"));
                } else {
                    // One notify callback serves every characteristic and replaces the previous
                    // one, whereas FastBle keeps a separate callback for each notify
                    // characteristic UUID.
                    notifyCallback = callback;
                    callback.onNotifySuccess();
                }
            }
        });
    }

    /** The unit answers a written frame through the notify callback a moment later. */
    public void write(final BleDevice bleDevice, final String uuidService, final String uuidWrite, final byte[] data,
                      final BleWriteCallback callback) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (characteristic(bleDevice, uuidService, uuidWrite) == null) {
                    callback.onWriteFailure(new BleException("write characteristic not found"));
                    return;
                }
                // Success is reported once, as packet 1 of 1, whatever the data length, whereas
                // FastBle by default splits data over 20 bytes into packets and reports each one.
                callback.onWriteSuccess(1, 1, data);
                final byte[] reply = LockUnit.get().answer(data);
                if (reply != null) {
                    handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (notifyCallback != null && characteristic(bleDevice, uuidService, uuidWrite) != null) {
                                notifyCallback.onCharacteristicChanged(reply);
                            }
                        }
                    }, 30);
                }
            }
        });
    }
}
