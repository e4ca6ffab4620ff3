/*
 * Stand-in for the Bluetooth lock unit (a device, not served here), reached through the FastBle
 * stand-in (com.clj.fastble.BleManager). It answers the 20-byte frames of
 * com.rendania.util.BleByteUtil (BD 11 type, 16 bytes, ~sum) and pairs with the native key
 * stand-in (stubs/jni/aes-java.c): a 0xA3/0xB3 reply carries a fresh session key masked (XOR) with
 * the shared master key; Key1/Key4 unmask and keep it, Key2/Key5 mask the next block with it.
 *   A1 opens a control session; A2 -> A3 (only once the password is verified, else B6 03);
 *   A4 lock / A5 unlock / AD remote learning, block = lock key (A5: unlock key) masked with the
 *   session key -> A6 01 <type>, without a session or with a wrong key -> A6 02.
 *   B1 opens a password session; B2 -> B3; B4 "vrfpwd-" 06 + 6 digits -> B6 01 right, 02 wrong,
 *   06 <minutes> locked out after 5 wrong in a row, 03 no session; B5 "chapwd-" 06 + 6 digits
 *   (after a verify) -> B6 04 changed, 05 refused, 03 not verified.
 * Name, MAC and password come from the System properties standin.ble.name / .mac / .password; the
 * unit is fitted to the car whose device IMEI is standin.ble.imei, and the stand-in backend hands it
 * the name and password set for that car through the server.
 */
package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

public class LockUnit {

    public static final int RSSI = -58;
    public static final String SERVICE = "2f2dfff0-2e85-649d-3545-3586428f5da3";
    public static final String NOTIFY = "2f2dfff4-2e85-649d-3545-3586428f5da3";
    public static final String WRITE = "2f2dfff5-2e85-649d-3545-3586428f5da3";

    // shared with aes-java.c
    private static final byte[] CTRL_MASTER = "ctrl-session-key".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PSWD_MASTER = "pswd-session-key".getBytes(StandardCharsets.US_ASCII);
    // the unit's own keys, the same as BleByteUtil.lockKey / unlockKey
    private static final byte[] LOCK_KEY = "KEY_PLACEHOLDER1".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] UNLOCK_KEY = "KEY_PLACEHOLDER2".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] VERIFY_TAG = { 'v', 'r', 'f', 'p', 'w', 'd', '-', 0x06 };
    private static final byte[] CHANGE_TAG = { 'c', 'h', 'a', 'p', 'w', 'd', '-', 0x06 };
    private static final int MAX_TRIES = 5;
    private static final long LOCK_OUT_MS = 10 * 60 * 1000;

    private static LockUnit unit;

    private String name;
    private final String mac;
    private final String imei;
    private String password;
    private boolean inRange = true;
    private boolean locked;
    private int learnCount;
    private int wrongTries;
    private long lockedOutUntil;
    // per connection
    private boolean verified;
    private byte[] ctrlKey;
    private byte[] pswdKey;
    private Runnable onLinkLost;
    private final SecureRandom random = new SecureRandom();

    public static synchronized LockUnit get() {
        if (unit == null) {
            unit = new LockUnit();
        }
        return unit;
    }

    /** Test hook: the next get() builds a fresh unit from the current properties. */
    public static synchronized void reset() {
        unit = null;
    }

    private LockUnit() {
        name = System.getProperty("standin.ble.name", "BLE-LOCK-01");
        mac = System.getProperty("standin.ble.mac", "AA:BB:CC:DD:EE:01");
        password = System.getProperty("standin.ble.password", "123456");
        imei = System.getProperty("standin.ble.imei", "861234567890123");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The IMEI of the alarm device of the car the unit is fitted to. */
    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isLocked() {
        return locked;
    }

    /** How many times the unit entered remote-learning mode. */
    public int getLearnCount() {
        return learnCount;
    }

    public boolean isInRange() {
        return inRange;
    }

    /** Test hook: out of range, a scan misses the unit and an open link drops. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && onLinkLost != null) {
            new Handler(Looper.getMainLooper()).post(onLinkLost);
            onLinkLost = null;
        }
    }

    /** The unit as the host's Bluetooth adapter sees it, with its advertised name. */
    public BluetoothDevice getDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        host(device, "setName", String.class, name);
        return device;
    }

    /** Opens a link: a GATT with the unit's service (notify and write characteristics). */
    public BluetoothGatt connect(Context context, Runnable onLinkLost) {
        disconnect();
        this.onLinkLost = onLinkLost;
        BluetoothGatt gatt = getDevice().connectGatt(context, false, new BluetoothGattCallback() {
        });
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        host(gatt, "addDiscoverableService", BluetoothGattService.class, service);
        gatt.discoverServices();
        return gatt;
    }

    public void disconnect() {
        onLinkLost = null;
        verified = false;
        ctrlKey = null;
        pswdKey = null;
    }

    // Robolectric, the host here, keeps a device's name and a GATT's services in its shadows.
    private static void host(Object target, String method, Class<?> type, Object arg) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, target);
            shadow.getClass().getMethod(method, type).invoke(shadow, arg);
        } catch (Exception e) {
            throw new IllegalStateException("the lock unit stand-in runs on the Robolectric host", e);
        }
    }

    /** The reply frame to a written frame, or null when the unit answers nothing. */
    public byte[] answer(byte[] frame) {
        if (frame.length != 20 || frame[0] != (byte) 0xBD || frame[1] != 0x11 || frame[19] != checksum(frame)) {
            return null;
        }
        byte[] block = Arrays.copyOfRange(frame, 3, 19);
        switch (frame[2]) {
            case (byte) 0xA1:
                ctrlKey = null;
                return null;
            case (byte) 0xA2:
                if (!verified) {
                    return frame(0xB6, 3, 0);
                }
                ctrlKey = newKey();
                return frame(0xA3, mask(ctrlKey, CTRL_MASTER));
            case (byte) 0xA4:
            case (byte) 0xA5:
            case (byte) 0xAD:
                return control(frame[2], block);
            case (byte) 0xB1:
                pswdKey = null;
                verified = false;
                return null;
            case (byte) 0xB2:
                pswdKey = newKey();
                return frame(0xB3, mask(pswdKey, PSWD_MASTER));
            case (byte) 0xB4:
                return verify(block);
            case (byte) 0xB5:
                return change(block);
            default:
                return null;
        }
    }

    private byte[] control(byte type, byte[] block) {
        byte[] key = ctrlKey;
        ctrlKey = null;
        if (key == null || !Arrays.equals(mask(block, key), type == (byte) 0xA5 ? UNLOCK_KEY : LOCK_KEY)) {
            return frame(0xA6, 2, 0);
        }
        if (type == (byte) 0xA4) {
            locked = true;
        } else if (type == (byte) 0xA5) {
            locked = false;
        } else {
            learnCount++;
        }
        return frame(0xA6, 1, type);
    }

    private byte[] verify(byte[] block) {
        if (pswdKey == null) {
            return frame(0xB6, 3, 0);
        }
        long left = lockedOutUntil - SystemClock.uptimeMillis();
        if (left > 0) {
            return frame(0xB6, 6, (int) ((left + 59999) / 60000));
        }
        if (password.equals(digits(mask(block, pswdKey), VERIFY_TAG))) {
            verified = true;
            wrongTries = 0;
            return frame(0xB6, 1, 0);
        }
        if (++wrongTries >= MAX_TRIES) {
            wrongTries = 0;
            lockedOutUntil = SystemClock.uptimeMillis() + LOCK_OUT_MS;
            return frame(0xB6, 6, (int) (LOCK_OUT_MS / 60000));
        }
        return frame(0xB6, 2, 0);
    }

    private byte[] change(byte[] block) {
        if (!verified || pswdKey == null) {
            return frame(0xB6, 3, 0);
        }
        String digits = digits(mask(block, pswdKey), CHANGE_TAG);
        if (digits == null) {
            return frame(0xB6, 5, 0);
        }
        password = digits;
        return frame(0xB6, 4, 0);
    }

    // the six digits at 8..13 of a block that starts with the tag, or null
    private static String digits(byte[] plain, byte[] tag) {
        if (!Arrays.equals(Arrays.copyOf(plain, tag.length), tag)) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 8; i < 14; i++) {
            if (plain[i] < 0 || plain[i] > 9) {
                return null;
            }
            digits.append((char) ('0' + plain[i]));
        }
        return digits.toString();
    }

    private byte[] newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    private static byte[] mask(byte[] block, byte[] key) {
        byte[] out = new byte[block.length];
        for (int i = 0; i < block.length; i++) {
            out[i] = (byte) (block[i] ^ key[i % 16]);
        }
        return out;
    }

    private static byte[] frame(int type, int code, int detail) {
        return frame(type, new byte[] { (byte) code, (byte) detail });
    }

    private static byte[] frame(int type, byte[] payload) {
        byte[] data = new byte[20];
        data[0] = (byte) 0xBD;
        data[1] = 0x11;
        data[2] = (byte) type;
        System.arraycopy(payload, 0, data, 3, payload.length);
        data[19] = checksum(data);
        return data;
    }

    private static byte checksum(byte[] data) {
        int sum = 0;
        for (int i = 0; i < 19; i++) {
            sum += data[i];
        }
        return (byte) ~sum;
    }
}
