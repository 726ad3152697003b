package com.jaltatec.library.ble.operation;

import android.content.Context;
import android.util.SparseArray;

import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.zhy.L;

import java.util.Arrays;
import java.util.BitSet;

/**
 * The device's command and mass-data protocol.
 * <p>
 * Command frame, written to FF12: 20 bytes, [0] command group, [1] command type, [2..19] payload,
 * zero-padded. An int argument takes one byte. A history read is group 1, type 2, [2] request id
 * (32 steps/sleep, 33 dynamic HR, 34 HR/BP interval, 37 ECG, 42 thermometer), [3..6] offset u32 LE.
 * <p>
 * Mass-data packet, notified on FF21 (and FF13 for hour steps): 20 bytes, [0..1] packet index u16
 * LE counted from 1, [2..3] packet amount u16 LE, [4..19] 16 work bytes. The packet whose index
 * is the amount ends the transfer, which is valid when every index from 1 to the amount came.
 */
public class BleSportsOperation extends BleOperation {
    public static final int FRAME_LENGTH = 20;
    public static final int PACKET_HEAD_LENGTH = 4;
    public static final int PACKET_WORK_LENGTH = 16;

    public BleSportsOperation(Context context, BleGoogleManager bleManager) {
        super(context, bleManager);
    }

    @Override
    protected void writeCmd(byte[] cmd) {
        if (L.isDebug) L.d("writeCmd: %s", ByteUtil.toHexString(cmd));
        bleManager.writeCharacristic(cmd, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID);
    }

    protected void writeCmd(int group, int type, int value) {
        writeCmd(group, type, new byte[]{ByteUtil.getUINT8Byte(value)});
    }

    protected void writeCmd(int group, int type, int value1, int value2) {
        writeCmd(group, type, new byte[]{ByteUtil.getUINT8Byte(value1), ByteUtil.getUINT8Byte(value2)});
    }

    protected void writeCmd(int group, int type, byte[] payload) {
        writeCmd(buildCmd(group, type, payload));
    }

    protected void writeCmdOfReadMassDataInQueue(int group, int type, int requestId, int offset, OnMassDataListener listener) {
        byte[] payload = new byte[5];
        payload[0] = ByteUtil.getUINT8Byte(requestId);
        ByteUtil.copyBytesInto(payload, 1, ByteUtil.getUINT32Bytes(offset));
        writeCmdOfReadMassDataInQueue(buildCmd(group, type, payload), listener);
    }

    private static byte[] buildCmd(int group, int type, byte[] payload) {
        byte[] cmd = new byte[FRAME_LENGTH];
        cmd[0] = ByteUtil.getUINT8Byte(group);
        cmd[1] = ByteUtil.getUINT8Byte(type);
        ByteUtil.copyBytesInto(cmd, 2, payload, Math.min(payload.length, FRAME_LENGTH - 2));
        return cmd;
    }

    /**
     * Reads the packet header described on the class. Subclasses parse the work bytes, keyed by
     * packet index, in allPacketsReceived.
     */
    public abstract static class OnSportsMassDataListener extends OnMassDataListener {
        private final BitSet receivedIndexes = new BitSet();

        @Override
        protected int getPacketIndex(byte[] data) {
            return ByteUtil.getUIntLessEndian(data[0], data[1]);
        }

        @Override
        protected int getPacketAmount(byte[] data) {
            return ByteUtil.getUIntLessEndian(data[2], data[3]);
        }

        @Override
        public void receivedOnePacket(byte[] data) {
            receivedIndexes.set(getPacketIndex(data));
            super.receivedOnePacket(data);
        }

        @Override
        protected byte[] getWorkData(byte[] data) {
            return Arrays.copyOfRange(data, PACKET_HEAD_LENGTH, PACKET_HEAD_LENGTH + PACKET_WORK_LENGTH);
        }

        @Override
        protected boolean isTransferFinished(byte[] data) {
            return getPacketIndex(data) >= getPacketAmount(data);
        }

        /** No packet of 1..amount is missing. */
        @Override
        protected boolean validateData(byte[] data) {
            int amount = getPacketAmount(data);
            return receivedIndexes.nextClearBit(1) > amount;
        }

        @Override
        public void cleanUp() {
            super.cleanUp();
            receivedIndexes.clear();
        }

        /** True when no packet holds anything but 0x00 or 0xFF (blank or erased memory). */
        protected boolean isEmptyData(SparseArray<byte[]> packets) {
            for (int i = 0; i < packets.size(); i++) {
                for (byte b : packets.valueAt(i)) {
                    if (b != 0 && b != (byte) 0xFF) {
                        return false;
                    }
                }
            }
            return true;
        }

        /** Work bytes of packets from..to (inclusive) in one array; a missing packet reads as zeros. */
        protected Byte[] convert2ByteArray(SparseArray<byte[]> packets, int from, int to) {
            Byte[] result = new Byte[(to - from + 1) * PACKET_WORK_LENGTH];
            Arrays.fill(result, (byte) 0);
            for (int index = from; index <= to; index++) {
                byte[] work = packets.get(index);
                for (int i = 0; work != null && i < work.length && i < PACKET_WORK_LENGTH; i++) {
                    result[(index - from) * PACKET_WORK_LENGTH + i] = work[i];
                }
            }
            return result;
        }
    }
}
