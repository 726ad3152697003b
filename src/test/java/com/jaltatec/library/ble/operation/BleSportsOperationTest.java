/*
 * Drives BleSportsOperation's mass-data reads against a simulated watch under Robolectric. Each
 * test puts records on the watch and queues reads, sometimes grouped by
 * MassDataCmd.beginTransaction and endTransaction. It then lets time pass with WatchLink.idle and
 * checks what the listeners got. watch.requests() lists the third argument of each read, or the
 * third byte of a direct command, so its order shows how the queue, timeouts and retries ran.
 * Records cuts the received packets into records and reads fields out of them.
 */
package com.jaltatec.library.ble.operation;

import android.app.Application;
import android.util.SparseArray;

import com.jaltatec.library.ble.NordicBleUUID;
import com.jaltatec.library.ble.WatchLink;
import com.jaltatec.library.ble.protocol.AData;
import com.jaltatec.library.ble.protocol.EMBleManager;
import com.jaltatec.library.ble.protocol.OnHrmIntervalMassDataListener;
import com.jaltatec.library.ble.protocol.TimerHrmBpHistoryData;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.stub.watch.Watch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library tests need no app class
public class BleSportsOperationTest {
    private Watch watch;
    private BleSportsOperation operation;

    /** Collects 64-byte records (4 packets each) as the step/sleep parser cuts them. */
    static class Records extends BleSportsOperation.OnSportsMassDataListener {
        final List<Byte[]> records = new ArrayList<>();

        @Override
        protected void allPacketsReceived(SparseArray<byte[]> packets) {
            // The loop starts at index 1 and steps by four, so eight packets give records starting
            // at 1 and 5. It also stops once isEmptyData reports the packets empty.
            for (int index = 1; index < packets.size() && !isEmptyData(packets); index += 4)
                records.add(convert2ByteArray(packets, index, index + 3));
        }

        /**
         * Reads four bytes at an offset with the lowest byte first, so offset 8 takes bytes 8 to
         * 11.
         */
        int u32(int record, int offset) {
            Byte[] r = records.get(record);
            return ByteUtil.getUIntLessEndian(r[offset], r[offset + 1], r[offset + 2], r[offset + 3]);
        }
    }

    @Before
    public void connect() {
        BleOperation.MassDataCmd.cleanUp();
        // This 0x10 flag matches the value stored in the preferences below, so the watch and the
        // stored setting agree.
        watch = new Watch("W199", "C0:FF:EE:00:00:03").functionFlag(0x10).advertise();
        WatchLink link = WatchLink.connect(watch);
        link.manager.enableNotify(true, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_DATA_UUID);
        operation = new BleSportsOperation(RuntimeEnvironment.getApplication(), link.manager);
        // the app keeps the function flag read from the transparent data here (SettingConfig)
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putInt("functionFlag", 0x10).commit();
    }

    @Test
    public void historyTransactionGivesTheRecordsBackDespiteReorderAndALostPacket() {
        // The watch holds two interval records, a step record and a sleep record. It sends packets
        // out of order and drops packet 3 once, which the assertions expect to cost exactly one
        // repeat of the 34 read.
        watch.intervalRecord(1600000000, new int[]{8, 5, 72, 120, 80}, new int[]{8, 35, 75, 118, 79})
                .intervalRecord(1600086400, new int[]{9, 0, 66, 110, 70})
                .stepRecord(1600000000, 1600086399, 4321, 0, 0, 0, 0, 0, 0, 0, 0, 1200)
                .sleepRecord(1600030000, 1600050000, 1380, 420)
                .outOfOrder(true).loseOnce(3);
        final List<AData> history = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag, since a captured local
        // must be effectively final.
        final boolean[] finished = new boolean[1];
        Records offline = new Records();

        BleOperation.MassDataCmd.beginTransaction();
        operation.writeCmdOfReadMassDataInQueue(1, 2, 34, 0, new OnHrmIntervalMassDataListener().setDataCallback(new EMBleManager.IDataListener() {
            @Override
            public void onDataChanged(AData data) {
                history.add(data);
            }
        }));
        operation.writeCmdOfReadMassDataInQueue(1, 2, 32, 0, offline);
        BleOperation.MassDataCmd.endTransaction(new BleOperation.MassDataCmdCallback() {
            @Override
            public void onTransactionFinish() {
                finished[0] = true;
            }
        });
        WatchLink.idle(5000);

        assertEquals(Arrays.asList(34, 32, 34), watch.requests()); // the transfer that lost packet 3 is read again
        assertTrue(finished[0]);
        // One history object holds both days. The first record keeps the two readings stamped
        // 1600000000, and its date is that second count times 1000.
        List<TimerHrmBpHistoryData.OneRecord> hr = ((TimerHrmBpHistoryData) history.get(0)).recordList;
        assertEquals(1, history.size());
        assertEquals(2, hr.size());
        assertEquals(1600000000000L, hr.get(0).date.getTime());
        // Each reading is its five numbers joined by colons and ended by a comma, in the order
        // given to intervalRecord.
        assertEquals("8:5:72:120:80,8:35:75:118:79,", hr.get(0).hrmBpString);
        assertEquals("9:0:66:110:70,", hr.get(1).hrmBpString);
        // Record 0 comes from stepRecord and holds 4321 at offset 8. Record 1 comes from
        // sleepRecord.
        assertEquals(2, offline.records.size());
        assertEquals(4321, offline.u32(0, 8));
        assertEquals(0x45678901, offline.u32(1, 60));
        // The two sleep values share one 32-bit field: 1380 in the low 16 bits and 420 in the high
        // 16, so the field is 420 * 65536 + 1380 = 27526500.
        assertEquals((420 << 16) | 1380, offline.u32(1, 8));
    }

    @Test
    public void unansweredReadTimesOutRetriesOnceThenTheQueueMovesOn() {
        // The watch ignores the first two requests, so the 32 read and its one retry both go
        // unanswered, while the thermo record stays ready for the later 42 read.
        watch.thermoRecord(1600000000, new int[]{8, 0, 115}).ignoreRequests(2);
        Records steps = new Records();
        final List<Integer> thermoPackets = new ArrayList<>();

        operation.writeCmdOfReadMassDataInQueue(1, 2, 32, 0, steps);
        WatchLink.idle(9000);
        assertEquals(Arrays.asList(32), watch.requests());
        WatchLink.idle(2000); // 10 s without an answer: tried again
        assertEquals(Arrays.asList(32, 32), watch.requests());
        WatchLink.idle(20000); // no answer again: given up
        assertEquals(Arrays.asList(32, 32), watch.requests());

        operation.writeCmdOfReadMassDataInQueue(1, 2, 42, 0, new BleSportsOperation.OnSportsMassDataListener() {
            @Override
            protected void allPacketsReceived(SparseArray<byte[]> packets) {
                thermoPackets.add(packets.size());
                thermoPackets.add(ByteUtil.getUIntLessEndian(packets.get(1)[6], packets.get(1)[7]));
            }
        });
        WatchLink.idle(2000);
        assertEquals(Arrays.asList(32, 32, 42), watch.requests());
        // Eight packets arrived, and bytes 6 and 7 of packet 1, read low byte first, give 0x3456.
        assertEquals(Arrays.asList(8, 0x3456), thermoPackets);
        assertTrue(steps.records.isEmpty());
    }

    @Test
    public void transactionTakesCommandsAddedAfterAnEarlierOneFinishedAndReportsItsEnd() {
        watch.thermoRecord(1600000000, new int[]{8, 0, 115}).stepRecord(1600000000, 1600086399, 4321);
        final boolean[] finished = new boolean[1];
        Records steps = new Records(), thermo = new Records();

        BleOperation.MassDataCmd.beginTransaction();
        operation.writeCmdOfReadMassDataInQueue(1, 2, 32, 0, steps);
        WatchLink.idle(2000); // the first command is done before the next one is added
        operation.writeCmdOfReadMassDataInQueue(1, 2, 42, 0, thermo);
        WatchLink.idle(2000); // both are done before the transaction ends
        BleOperation.MassDataCmd.endTransaction(new BleOperation.MassDataCmdCallback() {
            @Override
            public void onTransactionFinish() {
                finished[0] = true;
            }
        });
        WatchLink.idle(100);

        // A command added to the open transaction after an earlier one finished is still sent.
        // endTransaction still reports the end when both are already done.
        assertEquals(Arrays.asList(32, 42), watch.requests());
        assertEquals(4321, steps.u32(0, 8));
        assertTrue(finished[0]);
    }

    @Test
    public void directReadDuringAQueuedCommandLeavesThatCommandsTimeout() {
        watch.thermoRecord(1600000000, new int[]{8, 0, 115}).ignoreRequests(1);
        operation.writeCmdOfReadMassDataInQueue(1, 2, 32, 0, new Records()); // unanswered: its 10 s timeout runs
        operation.writeCmdOfReadMassDataInQueue(1, 2, 34, 0, new Records()); // waits behind it
        WatchLink.idle(100);
        operation.writeCmdOfReadMassData(Arrays.copyOf(new byte[]{1, 2, 42}, 20), new Records()); // answered at once, outside the queue
        WatchLink.idle(5000);
        assertEquals(Arrays.asList(32, 42), watch.requests()); // the queue still waits for the first command
        WatchLink.idle(6000);
        // Only the first three requests are compared, so nothing sent after 34 is checked. The 34
        // read goes out between 5.1 s and 11.1 s, after the 10 s timeout of the ignored 32.
        assertEquals(Arrays.asList(32, 42, 34), watch.requests().subList(0, 3)); // then its timeout moves the queue on
    }
}
