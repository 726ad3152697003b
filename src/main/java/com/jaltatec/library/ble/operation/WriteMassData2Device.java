package com.jaltatec.library.ble.operation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltatec.library.utils.zhy.L;

/**
 * Writes a large byte array to the device in packets, as fast as the device's buffer allows: each
 * buffer report from the device lets the next run of packets go out. A write that the device does
 * not answer in time ends the transfer.
 */
public abstract class WriteMassData2Device<T extends BleOperation> {
    protected Context mContext;
    protected T bleOperation;
    protected byte[] data;
    protected int allPacketAmount, writingPacketIndex, willWritePackets;
    private boolean isBufferBusy;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WriteMassData2Device(Context context, T operation, byte[] data) {
        mContext = context;
        bleOperation = operation;
        this.data = data;
        initPacketAmount(data);
    }

    /**
     * The device reports how many packets its buffer can take now.
     */
    public void onBufferSizeReported(int bufferSize) {
        removeWriteTimeout();
        if (writingPacketIndex >= allPacketAmount) {
            finishWriteData();
            return;
        }
        doBufferSizeBusy(false);
        doWriteDataOfBufferSize(bufferSize);
    }

    /** True while the device's buffer has had too little room for the next packets. */
    public boolean isBufferBusy() {
        return isBufferBusy;
    }

    protected void doBufferSizeBusy(boolean busy) {
        isBufferBusy = busy;
    }

    protected void addWriteTimeout(int packetCount) {
        mHandler.postDelayed(writeTimeout, getTimeout(packetCount));
    }

    private void removeWriteTimeout() {
        mHandler.removeCallbacks(writeTimeout);
    }

    private final Runnable writeTimeout = new Runnable() {
        @Override
        public void run() {
            L.e("write timeout, packetIndex=%d, packetAmount=%d", writingPacketIndex, allPacketAmount);
            finishWriteData();
        }
    };

    protected void finishWriteData() {
        removeWriteTimeout();
        if (L.isDebug) L.i("write finished, %d of %d packets", writingPacketIndex, allPacketAmount);
    }

    protected abstract void initPacketAmount(byte[] data);

    protected abstract void writeOnePacket(int packetAmount, int packetIndex, byte[] work);

    protected abstract void doWriteDataOfBufferSize(int bufferSize);

    protected abstract int getDataLengthInOnePacket();

    protected abstract int getTimeout(int packetCount);
}
