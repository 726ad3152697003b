package com.jaltatec.library.ble;

import java.util.UUID;

/**
 * A GATT characteristic as the library sees it, whatever stack it comes from. getIntValue takes
 * the library's format codes: 0 uint32, 1 uint16, 2 uint8.
 */
public interface BleCharacteristic {
    UUID getUuid();

    byte[] getValue();

    String getStringValue(int offset);

    int getIntValue(int formatType, int offset);

    Object getWrappedChracteristic();
}
