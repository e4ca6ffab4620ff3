/*
 * Builds 20-byte Bluetooth frames for requests, lock, unlock, remote learning, and verifying or
 * changing a password. Every builder puts 0xBD in byte 0, 0x11 in byte 1 and a frame type in byte
 * 2. Bytes 3 to 18 hold the payload and byte 19 holds a checksum. Key-bearing payloads come from
 * the native Key2Encryption or Key5Encryption.
 */
package com.rendania.util;

import java.security.SecureRandom;

public class BleByteUtil {

	static {
		System.loadLibrary("aes-java");
		System.loadLibrary("track_fun_AES");
	}

	public static native byte[] Key1Decryption(byte[] block);

	public static native byte[] Key2Encryption(
			byte[] block);

	public static native byte[] Key4Decryption(byte[] block);

	public static native byte[] Key5Encryption(
			byte[] block);

	/**
	 * Plaintext block encrypted with Key2Encryption for the lock and remote-learn frames;
	 * unlockKey plays the same role for the unlock frame.
	 */
	public static byte[] lockKey = new byte[] { 'K', 'E', 'Y', '_', 'P', 'L',
			'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '1' };

	public static byte[] unlockKey = new byte[] { 'K', 'E', 'Y', '_', 'P', 'L',
			'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '2' };

	public static byte[] getControlRequest() {
		byte[] data = new byte[20];
		byte[] temp = new byte[] { (byte) 0xBD, 0x11, (byte) 0xA1, 0x00, 0x01,
				0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
				0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F };

		// Bytes are summed as signed values: 0xBD is -67, 0x11 is 17, 0xA1 is -95, and 0x00..0x0F
		// add 120. The sum is therefore -25, and the checksum is ~(-25) = 24, which is 0x18. The
		// low byte of the sum plus the checksum is always 0xFF, so all 20 bytes add to 0xFF modulo
		// 256.
		int sum = 0;
		for (byte b : temp) {
			sum += b;
		}

		System.arraycopy(temp, 0, data, 0, temp.length);
		// last byte is the inverted sum of the first 19 bytes
		data[19] = (byte) ~sum;
		return data;
	}

	public static byte[] getControlKeyRequest() {
		byte[] data = new byte[20];
		byte[] temp = new byte[19];
		temp[0] = (byte) 0xBD;
		temp[1] = 0x11;
		temp[2] = (byte) 0xA2;

		// Bytes 3 to 18 are random values from 0 to 15, so each call gives a different payload and
		// checksum.
		SecureRandom random = new SecureRandom();
		for (int i = 3; i < temp.length; i++) {
			temp[i] = (byte) random.nextInt(16);
		}

		int sum = 0;
		for (byte b : temp) {
			sum += b;
		}
		System.arraycopy(temp, 0, data, 0, temp.length);
		data[19] = (byte) ~sum;
		return data;
	}

	public static byte[] getLockCommand() {
		byte[] data = new byte[20];
		byte[] temp = new byte[19];
		temp[0] = (byte) 0xBD;
		temp[1] = 0x11;
		temp[2] = (byte) 0xA4;
		// The encrypted block must be at most 16 bytes to fit between byte 3 and the end of temp.
		// A longer one throws IndexOutOfBoundsException; a shorter one leaves zero bytes before
		// the checksum.
		System.arraycopy(
				Key2Encryption(lockKey),
				0,
				temp,
				3,
				Key2Encryption(lockKey).length);

		int sum = 0;
		for (byte b : temp) {
			sum += b;
		}
		System.arraycopy(temp, 0, data, 0, temp.length);
		data[19] = (byte) ~sum;
		return data;
	}

	public static byte[] getUnlockCommand() {
		byte[] data = new byte[20];
		byte[] temp = new byte[19];
		temp[0] = (byte) 0xBD;
		temp[1] = 0x11;
		temp[2] = (byte) 0xA5;
		// Same layout as getLockCommand, with type 0xA5 and unlockKey as the encrypted input.
		System.arraycopy(
				Key2Encryption(unlockKey),
				0,
				temp,
				3,
				Key2Encryption(unlockKey).length);

		int sum = 0;
		for (byte b : temp) {
			sum += b;
		}

		System.arraycopy(temp, 0, data, 0, temp.length);
		data[19] = (byte) ~sum;
		return data;
	}

	// Remote learning is a lock-key frame of type 0xAD; the unit echoes 0xAD in its 0xA6 reply.
	public static byte[] getRemoteLearnCommand() {
		byte[] data = new byte[20];
		byte[] temp = new byte[19];
		temp[0] = (byte) 0xBD;
		temp[1] = 0x11;
		temp[2] = (byte) 0xAD;
		System.arraycopy(
				Key2Encryption(lockKey),
				0,
				temp,
				3,
				Key2Encryption(lockKey).length);

		int sum = 0;
		for (byte b : temp) {
			sum += b;
		}

		System.arraycopy(temp, 0, data, 0, temp.length);
		data[19] = (byte) ~sum;
		return data;
	}

	public static byte[] getPasswordRequest() {
		byte[] data = new byte[20];
		byte[] temp = new byte[] { (byte) 0xBD, 0x11, (byte) 0xB1, 0x00, 0x01,
				0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
				0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F };

		int sum = 0;
		for (byte b : temp) {
			sum += b;
		}

		System.arraycopy(temp, 0, data, 0, temp.length);
		data[19] = (byte) ~sum;
		return data;
	}

	public static byte[] getPasswordKeyRequest() {
		byte[] data = new byte[20];
		byte[] temp = new byte[] { (byte) 0xBD, 0x11, (byte) 0xB2, 0x00, 0x01,
				0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
				0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F };

		int sum = 0;
		for (byte b : temp) {
			sum += b;
		}

		System.arraycopy(temp, 0, data, 0, temp.length);
		data[19] = (byte) ~sum;
		return data;
	}

	public static byte[] getVerifyPasswordCommand(String password) {
		// Digits go into a zero-filled six-byte array, so "1234" leaves the last two as 0. More
		// than six characters throws ArrayIndexOutOfBoundsException, and a character that is not a
		// digit throws NumberFormatException.
		byte[] digits = new byte[6];
		for (int i = 0; i < password.length(); i++) {
			digits[i] = Byte.parseByte(password.substring(i, i + 1));
		}

		byte[] temp = new byte[] { 0x76, 0x72, 0x66, 0x70, 0x77, 0x64, 0x2D,
				0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		// The digits occupy bytes 8 to 13 of the 16-byte plaintext; bytes 14 and 15 stay 0.
		System.arraycopy(digits, 0, temp, 8, digits.length);

		byte[] data = new byte[20];
		byte[] packet = new byte[] { (byte) 0xBD, 0x11, (byte) 0xB4, 0x76, 0x72,
				0x66, 0x70, 0x77, 0x64, 0x2D, 0x06, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00 };
		// The encrypted block overwrites packet from byte 3 and must be no longer than 16 bytes.
		System.arraycopy(
				Key5Encryption(temp),
				0,
				packet,
				3,
				Key5Encryption(temp).length);

		int sum = 0;
		for (byte b : packet) {
			sum += b;
		}

		System.arraycopy(packet, 0, data, 0, packet.length);
		data[19] = (byte) ~sum;
		return data;
	}

	public static byte[] getChangePasswordCommand(String password) {
		byte[] digits = new byte[6];
		for (int i = 0; i < password.length(); i++) {
			digits[i] = Byte.parseByte(password.substring(i, i + 1));
		}

		byte[] temp = new byte[] { 0x63, 0x68, 0x61, 0x70, 0x77, 0x64, 0x2D,
				0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		System.arraycopy(digits, 0, temp, 8, digits.length);

		byte[] data = new byte[20];
		byte[] packet = new byte[] { (byte) 0xBD, 0x11, (byte) 0xB5, 0x63, 0x68,
				0x61, 0x70, 0x77, 0x64, 0x2D, 0x06, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00 };

		// As in getVerifyPasswordCommand, the encrypted block must be at most 16 bytes, since it
		// is copied into packet from byte 3.
		System.arraycopy(Key5Encryption(temp), 0, packet, 3,
				Key5Encryption(temp).length);

		int sum = 0;
		for (byte b : packet) {
			sum += b;
		}

		System.arraycopy(packet, 0, data, 0, packet.length);
		data[19] = (byte) ~sum;
		return data;
	}
}
