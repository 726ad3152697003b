/*
 * Wraps an Android BluetoothGattCharacteristic behind the library's BleCharacteristic interface.
 * UUID, raw value and string reads pass straight through, while integer reads translate the
 * library's own small format codes into Android's FORMAT_UINT constants.
 */
package com.jaltatec.library.ble.google;

import android.bluetooth.BluetoothGattCharacteristic;

import com.jaltatec.library.ble.BleCharacteristic;

import java.util.UUID;

public class GoogleCharacteristicAdapter implements BleCharacteristic{
	private final BluetoothGattCharacteristic charac;

	public GoogleCharacteristicAdapter(BluetoothGattCharacteristic charac) {
		this.charac = charac;
	}

	@Override
	public UUID getUuid() {
		return charac.getUuid();
	}

	@Override
	public byte[] getValue() {
		return charac.getValue();
	}

	@Override
	public String getStringValue(int offset) {
		return charac.getStringValue(offset);
	}

	@Override
	public int getIntValue(int formatType, int offset) {
		Integer res;
		// Codes 0, 1 and 2 select unsigned 32-, 16- and 8-bit reads. Any other code yields -1, as
		// does a null from Android, which getIntValue returns when the value is too short for that
		// size at the offset.
		switch (formatType) {
		case 0:
			res = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, offset);
			break;
		case 1:
			res = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
			break;
		case 2:
			res = charac.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
			break;
		default:
			res = null;
			break;
		}
		return res == null ? -1 : res;
	}

	@Override
	public Object getWrappedChracteristic() {
		return charac;
	}

}
