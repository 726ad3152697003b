package com.jaltatec.library.ble.operation;

import android.content.Context;

import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.zhy.L;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Packets of a 4 KB-block upload, written without response to the mass-data characteristic FF21.
 * Data packet: [0..3] packet index u32 LE, [4..19] up to 16 data bytes. CRC packet: [0..3] packet
 * index u32 LE, [4..5] CRC-16 LE, [6..7] file id LE, [8..11] data length u32 LE. In debug builds
 * every packet is also logged to a file.
 */
public class BleWrite4kOperation extends BleSportsOperation {
    private Writer debugWriter;

    public BleWrite4kOperation(Context context, BleGoogleManager bleManager) {
        super(context, bleManager);
    }

    public void writeDataPacket(byte[] work, int packetIndex) {
        byte[] packet = new byte[FRAME_LENGTH];
        ByteUtil.copyBytesInto(packet, 0, ByteUtil.getUINT32Bytes(packetIndex));
        ByteUtil.copyBytesInto(packet, PACKET_HEAD_LENGTH, work, Math.min(work.length, PACKET_WORK_LENGTH));
        writePacket(packet);
    }

    public void writeCrcPacket(int packetIndex, int crc, int fileID, int dataLength) {
        byte[] packet = new byte[FRAME_LENGTH];
        ByteUtil.copyBytesInto(packet, 0, ByteUtil.getUINT32Bytes(packetIndex));
        ByteUtil.copyBytesInto(packet, 4, ByteUtil.getUINT16Bytes(crc));
        ByteUtil.copyBytesInto(packet, 6, ByteUtil.getUINT16Bytes(fileID));
        ByteUtil.copyBytesInto(packet, 8, ByteUtil.getUINT32Bytes(dataLength));
        writePacket(packet);
    }

    private void writePacket(byte[] packet) {
        if (debugWriter != null) {
            try {
                debugWriter.write(ByteUtil.toHexString(packet) + "\n");
            } catch (IOException e) {
                L.e(e);
            }
        }
        bleManager.writeCharacristic(packet, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_DATA_UUID);
    }

    public void openDebugWriter() {
        File dir = mContext.getExternalFilesDir(null);
        if (!L.isDebug || dir == null) {
            return;
        }
        try {
            debugWriter = new FileWriter(new File(dir, "write4k_" + System.currentTimeMillis() + ".txt"));
        } catch (IOException e) {
            L.e(e);
        }
    }

    public void closeDebugWriter() {
        if (debugWriter == null) {
            return;
        }
        try {
            debugWriter.close();
        } catch (IOException e) {
            L.e(e);
        }
        debugWriter = null;
    }
}
