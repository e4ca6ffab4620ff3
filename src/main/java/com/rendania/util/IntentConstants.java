package com.rendania.util;

/**
 * Intent actions and extra keys shared between screens.
 */
public class IntentConstants {
    /** Broadcast when the unit reports its Bluetooth password set (sent by the push receiver). */
    public static final String ACTION_BLE_PASSWORD_SET = "pinSetSuccess";
    /** Extra holding a Bluetooth password. */
    public static final String BLE_PASSWORD = "blePassword";
}
