package com.jaltatec.library.ble.protocol;

/**
 * Base of the data objects handed to an EMBleManager.IDataListener.
 */
public abstract class AData
{
}
