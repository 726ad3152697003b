/*
 * Plain holders for text values read from the device; each extends AData so it can go to
 * EMBleManager.IDataListener.onDataChanged.
 */
package com.jaltatec.library.ble.protocol;

/**
 * Device Information Service values, one class per characteristic.
 */
public class DeviceInfoData
{
    /**
     * Fields are public and stay null until something fills them.
     */
    public static class Software extends AData
    {
        public String revision;
    }

    public static class Hardware extends AData
    {
        public String revision;
    }

    public static class Manufacturer extends AData
    {
        public String name;
    }

    public static class Model extends AData
    {
        public String name;
    }

    public static class Mac extends AData
    {
        public String address;
    }
}
