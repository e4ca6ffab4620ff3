/* Stand-in for FastBle (not served here): the error handed to the failure callbacks. */
package com.clj.fastble.exception;

public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }
}
