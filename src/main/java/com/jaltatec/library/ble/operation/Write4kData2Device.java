/*
 * Writes a byte array to the device in 4096-byte blocks. Each block is split into fixed-size
 * packets and followed by a CRC-16 packet over that block. doWriteDataOfBufferSize sends one whole
 * block per call when the given buffer size can hold it, and otherwise reports busy. After the
 * last block's CRC packet, which carries the real data length, finishing sends a local broadcast
 * and closes the debug writer.
 */
package com.jaltatec.library.ble.operation;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.CRC;
import com.jaltatec.library.utils.zhy.L;

import java.util.Arrays;

public class Write4kData2Device<T extends BleWrite4kOperation> extends WriteMassData2Device<T>{
	public static final String BROADCAST_4K_DATA_FINISH = "com.jaltatec.library.ble.BROADCAST_4K_DATA_FINISH";
	private static final int _4K = 4096;
	public Write4kData2Device(Context context, T operation, byte[] working) {
		super(context, operation, working);
		// Opens the operation's debug writer here; finishWriteData closes it.
		bleOperation.openDebugWriter();
	}

	@Override
	protected void initPacketAmount(byte[] data) {
		int dataLength = data.length;
		int dataLengthInOnePacket = getDataLengthInOnePacket();
		// Rounds the length up to whole 4 KB blocks, then counts packets over the padded length.
		// With 16-byte packets, 5000 bytes round to 2 blocks, giving 8192/16 = 512 packets; empty
		// data gives 0 blocks and 0 packets.
		int _4kAmount = dataLength % _4K == 0? dataLength / _4K : dataLength / _4K + 1;
		allPacketAmount = (_4kAmount * _4K) % dataLengthInOnePacket == 0? (_4kAmount * _4K) / dataLengthInOnePacket : (_4kAmount * _4K) / dataLengthInOnePacket + 1;
		if (L.isDebug) {
			L.i("will write total %d bytes, %d bytes in one packet, packetAmount=%d", dataLength, dataLengthInOnePacket, allPacketAmount);
		}
		if (L.isDebug) L.v("real data=%s",ByteUtil.toHexString(data));
	}

	// crc 是16位的
	private void writeCrcPacket(byte[] data, int crcIndex) {
		int crc = CRC.crc16_compute(data);
		if (L.isDebug) {
			L.i("crc=%d", crc);
		}
		// An intermediate block's CRC packet carries fileID 0 and length 0.
		writeCrcPacket(crcIndex, crc, 0, 0);
	}

	private void writeLastCrcPacket(byte[] data, int crcIndex, int realDataLength) {
	    int crc = CRC.crc16_compute(data);
	    if (L.isDebug) {
	        L.i("crc=%d", crc);
	    }
	    // Marks the final block with fileID 257 and the unpadded total length of the data.
	    writeCrcPacket(crcIndex, crc, 257, realDataLength);
	}

	private void writeCrcPacket(int crcIndex, int crc, int fileID, int realDataLength) {
		bleOperation.writeCrcPacket(crcIndex, crc, fileID, realDataLength);
	}
	
	@Override
	protected void writeOnePacket(int packetAmount, int packetIndex, byte[] work) {
		bleOperation.writeDataPacket(work, packetIndex);
	}

	private int getPacketOf4kData() {
		int dataLengthInOnePacket = getDataLengthInOnePacket();
		// The number of packets per 4 KB block, rounded up.
		return _4K % dataLengthInOnePacket == 0? _4K / dataLengthInOnePacket : _4K / dataLengthInOnePacket + 1;
	}
	
	@Override
	protected void doWriteDataOfBufferSize(int bufferSize) {
		int packets = getPacketOf4kData();
		// Blocks are sent only whole. If the device reports fewer free packets than one block
		// needs, nothing is written and busy is signalled.
		if (bufferSize < packets) {
			if (L.isDebug)
				L.i("doWriteDataOfBufferSize: buffer size=" + bufferSize + ", need=" + packets);
			doBufferSizeBusy(true);
		} else {
			willWritePackets = packets;
			// The byte offset where this block starts, kept so the CRC can cover the block after
			// writingPacketIndex has moved past it.
			int _4k_startRangeIndex = writingPacketIndex * getDataLengthInOnePacket();
			addWriteTimeout(willWritePackets);
			for (int i = 0; i < willWritePackets; i++) {
				int startIndex = writingPacketIndex * getDataLengthInOnePacket();
				// 数据已写完，用空包补齐4k块
				if (startIndex >= data.length) {
					writeOnePacket(allPacketAmount, writingPacketIndex + 1, new byte[0]);
				} else {
					int rangeIndex = startIndex + getDataLengthInOnePacket();
					if (rangeIndex > data.length) {
						// 最后一包不足一个包长时截到数据末尾
						rangeIndex = data.length;
					}
					byte[] write = Arrays.copyOfRange(data, startIndex, rangeIndex);
					writeOnePacket(allPacketAmount, writingPacketIndex + 1, write); // 包序从1-->packetAmount
				}
				writingPacketIndex++;
			}
			// Reaching allPacketAmount means the block just written was the last one.
			if (writingPacketIndex >= allPacketAmount) {
				if (L.isDebug) {
                    L.i(" all data write finish, packetAmount=" + allPacketAmount + ", packetIndex=" + writingPacketIndex);
				}
				// copyOfRange pads with zero bytes past data.length, so the last block's CRC
				// always covers 4096 bytes, with zeros where the padding packets were sent empty.
				writeLastCrcPacket(Arrays.copyOfRange(data, _4k_startRangeIndex, _4k_startRangeIndex + _4K),
                        getCrcPacketIndex(writingPacketIndex), data.length);
			} else if (writingPacketIndex < allPacketAmount) {
				if (L.isDebug) {
					L.i(" write will continue, packetAmount=" + allPacketAmount + ", packetIndex=" + writingPacketIndex);
				}
				writeCrcPacket(Arrays.copyOfRange(data, _4k_startRangeIndex, _4k_startRangeIndex + _4K),
                        getCrcPacketIndex(writingPacketIndex));
			}
		}
	}

	private int getCrcPacketIndex(int packetIndex) {
		// CRC packets take index slots of their own, one for each completed block. With 256
		// packets per block, index 256 maps to CRC index 257 and index 512 maps to 514.
		return packetIndex + packetIndex / getPacketOf4kData(); // CRC也有单独的包
	}

	@Override
	protected void finishWriteData() {
		super.finishWriteData();
		// The finish broadcast goes out only after the superclass has finished the write.
		sendMassDataFinishBroadcast();
		bleOperation.closeDebugWriter();
	}

	public void sendMassDataFinishBroadcast() {
		Intent i = new Intent(BROADCAST_4K_DATA_FINISH);
		// A LocalBroadcastManager broadcast is delivered only to receivers registered in this
		// app's process.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
	}
	@Override
	protected int getDataLengthInOnePacket() {
		return BleSportsOperation.PACKET_WORK_LENGTH;
	}

	@Override
	protected int getTimeout(int packetCount) {
		// Allows 100 ms per packet; for example, 256 packets → 25600 ms.
		return 100 * packetCount;
	}
}
