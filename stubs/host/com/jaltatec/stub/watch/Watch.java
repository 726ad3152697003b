// A stand-in for the watch (a BLE device) under Robolectric: it advertises FFC0 with its name, serves the GATT
// table the app addresses, and answers the app's writes from what a test gives it (records, readings, events).
// The Watch*Shadow classes beside it carry the radio (registered in src/test/resources/robolectric.properties).
package com.jaltatec.stub.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class Watch {
    // ---- the air: advertising watches, running scans, the phone's GATT server
    private static final List<Watch> advertising = new ArrayList<>();
    private static final Map<ScanCallback, List<ScanFilter>> scans = new LinkedHashMap<>();
    private static BluetoothGattServer phoneServer;
    private static Object testRun;

    /** Each test (each new Application) starts with an empty air. */
    private static void freshAir() {
        if (testRun != RuntimeEnvironment.getApplication()) {
            testRun = RuntimeEnvironment.getApplication();
            advertising.clear();
            scans.clear();
            phoneServer = null;
        }
    }

    static void phoneServer(BluetoothGattServer server, boolean open) {
        freshAir();
        if (open) phoneServer = server;
        else if (phoneServer == server) phoneServer = null;
    }

    static Watch find(String address) {
        freshAir();
        for (Watch w : advertising) if (w.address.equalsIgnoreCase(address)) return w;
        return null;
    }

    static void scanStarted(List<ScanFilter> filters, ScanCallback callback) {
        freshAir();
        scans.put(callback, filters);
        for (Watch w : advertising) w.showTo(callback, filters);
    }

    static void scanStopped(ScanCallback callback) {
        scans.remove(callback);
    }

    // ---- GATT table
    static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    static final UUID FFC0 = uuid16(0xFFC0), TRANSPARENT = uuid16(0xFF11), CMD = uuid16(0xFF12), HOUR_STEP = uuid16(0xFF13),
            PARAM = uuid16(0xFF14), TIME = uuid16(0xFF15), DATA = uuid16(0xFF21), ECG = uuid16(0xFFB0), ECG_DATA = uuid16(0xFFB1),
            ECG_CTRL = uuid16(0xFFB2), DIS = uuid16(0x180A), MODEL = uuid16(0x2A24), SERIAL = uuid16(0x2A25),
            HARDWARE = uuid16(0x2A27), SOFTWARE = uuid16(0x2A28), MANUFACTURER = uuid16(0x2A29), BATTERY_SERVICE = uuid16(0x180F),
            BATTERY = uuid16(0x2A19), HR_SERVICE = uuid16(0x180D), HR = uuid16(0x2A37), BP_SERVICE = uuid16(0x1810),
            BP = uuid16(0x2A35), CCC = uuid16(0x2902), IMMEDIATE_ALERT = uuid16(0x1802), ALERT_LEVEL = uuid16(0x2A06),
            LINK_LOSS = uuid16(0x1803);
    private static final int R = BluetoothGattCharacteristic.PROPERTY_READ, W = BluetoothGattCharacteristic.PROPERTY_WRITE,
            WN = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, N = BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            I = BluetoothGattCharacteristic.PROPERTY_INDICATE;
    private static final Object[][] TABLE = {
            {FFC0, TRANSPARENT, R | N, CMD, W | WN, HOUR_STEP, R | N, PARAM, R | W | N, TIME, R | W, DATA, N | WN},
            {ECG, ECG_DATA, N, ECG_CTRL, W},
            {DIS, MODEL, R, SERIAL, R, HARDWARE, R, SOFTWARE, R, MANUFACTURER, R},
            {BATTERY_SERVICE, BATTERY, R | N},
            {HR_SERVICE, HR, N},
            {BP_SERVICE, BP, I},
            {IMMEDIATE_ALERT, ALERT_LEVEL, WN}};

    /** A fresh copy of the table for each discovery, as a phone's stack builds it. */
    List<BluetoothGattService> services() {
        List<BluetoothGattService> list = new ArrayList<>();
        for (Object[] row : TABLE) {
            BluetoothGattService s = new BluetoothGattService((UUID) row[0], BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < row.length; i += 2) {
                int props = (Integer) row[i + 1];
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) row[i], props,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                if ((props & (N | I)) != 0)
                    c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
                s.addCharacteristic(c);
            }
            list.add(s);
        }
        return list;
    }

    // ---- what the watch is and holds
    public final String address;
    private final String name;
    private final Handler air = new Handler(Looper.getMainLooper());
    private WatchGattShadow link;
    private final Set<UUID> subscribed = new HashSet<>();
    private String model = "", software = "", hardware = "", manufacturer = "", serial = "";
    private int rssi = -60, alertLevel, battery, functionFlag, stateFlags, stepsToday, secondsToday, spo2, tempParam;
    private long timeY2k = -1;
    private final byte[][] pages = new byte[4][];
    private int nextPageRead;
    private int[] hourSteps;
    private int hourStepsStart;
    private final ByteArrayOutputStream offline = new ByteArrayOutputStream();
    private final List<int[][]> interval = new ArrayList<>(), dynamic = new ArrayList<>(), thermo = new ArrayList<>();
    private final Map<Integer, byte[]> rawHistory = new HashMap<>();
    private int[] hrReadings = {}, spo2Readings = {}, thermoReadings = {};
    private int[][] bpReadings = {};
    private byte[][] ecgFrames = {};
    private Runnable test;
    private boolean cameraMode, outOfOrder;
    private int loseOnce, ignoreRequests;
    private final List<String> log = new ArrayList<>(), messages = new ArrayList<>();
    private final List<Integer> requests = new ArrayList<>();
    private final List<byte[]> commands = new ArrayList<>();
    private StringBuilder message;

    public Watch(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Starts advertising: running scans see it, and the phone can connect. */
    public Watch advertise() {
        Watch other = find(address);
        if (other != this) {
            if (other != null) other.stopAdvertising();
            advertising.add(this);
        }
        for (Map.Entry<ScanCallback, List<ScanFilter>> e : scans.entrySet()) showTo(e.getKey(), e.getValue());
        return this;
    }

    /** Out of range: stops advertising and drops a link (supervision timeout). */
    public void stopAdvertising() {
        advertising.remove(this);
        if (link != null) link.lost(8);
    }

    public String name() {
        return name;
    }

    /** The advertising record: flags, the complete 16-bit UUID list with FFC0, the complete local name. */
    public byte[] scanRecord() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(9 + n.length);
        b.put(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xC0, (byte) 0xFF, (byte) (n.length + 1), 0x09}).put(n);
        return b.array();
    }

    private void showTo(final ScanCallback callback, List<ScanFilter> filters) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), rssi, SystemClock.elapsedRealtimeNanos());
        boolean match = filters == null || filters.isEmpty();
        for (int i = 0; !match && i < filters.size(); i++) match = filters.get(i).matches(result);
        if (match) air.post(new Runnable() {
            public void run() {
                // a connected watch does not advertise
                if (scans.containsKey(callback) && link == null) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        });
    }

    // ---- data given by a test (or the start command)
    public Watch deviceInfo(String model, String software, String hardware, String manufacturer, String serial) {
        this.model = model;
        this.software = software;
        this.hardware = hardware;
        this.manufacturer = manufacturer;
        this.serial = serial;
        return this;
    }

    public Watch rssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public Watch battery(int percent) {
        battery = percent;
        emit(BATTERY, new byte[]{(byte) percent}, 0);
        return this;
    }

    /** Function flag bits: 0 HR, 1 sleep, 2 SpO2, 3 thermometer, 4 BP (HR history samples carry BP), 5 GPS, 6 run, 7 ECG. */
    public Watch functionFlag(int flag) {
        functionFlag = flag;
        return this;
    }

    /** Today's steps and active seconds, and the state bits (0 pedometer on, 4 sleeping, 5 HR on); notified live. */
    public Watch today(int steps, int activeSeconds, int stateFlags) {
        stepsToday = steps;
        secondsToday = activeSeconds;
        this.stateFlags = stateFlags;
        emit(TRANSPARENT, transparent(), 0);
        return this;
    }

    /** Today's 24 hourly step counts, served on FF13 as one 64-byte record starting at startUnix. */
    public Watch hourSteps(int startUnix, int... hourly) {
        hourStepsStart = startUnix;
        hourSteps = hourly;
        return this;
    }

    /**
     * An offline step record (request 32). Times are Unix seconds; the watch stamps its records (as every record
     * below) with its clock, which the app sets to local time: see stamp.
     */
    public Watch stepRecord(int startUnix, int endUnix, int steps, int... hourly) {
        offline.write(record64(startUnix, endUnix, steps, hourly, 0x34567890), 0, 64);
        return this;
    }

    /** An offline sleep record (request 32): start/end minute of day, hourly sleep values. */
    public Watch sleepRecord(int startUnix, int endUnix, int startMinute, int endMinute, int... hourly) {
        offline.write(record64(startUnix, endUnix, (endMinute << 16) | startMinute, hourly, 0x45678901), 0, 64);
        return this;
    }

    /**
     * A timed HR (or HR+BP) record (request 34): samples {hour, minute, hr} or, on a watch with BP,
     * {hour, minute, hr, sys, dia} or {hour, minute, hr, sys, dia, spo2}. Up to 7.
     */
    public Watch intervalRecord(int startUnix, int[]... samples) {
        interval.add(withStart(startUnix, samples));
        return this;
    }

    /** A dynamic HR record (request 33), in the timed records' scheme. Up to 7. */
    public Watch dynamicRecord(int startUnix, int[]... samples) {
        dynamic.add(withStart(startUnix, samples));
        return this;
    }

    /** A temperature record (request 42): samples {hour, minute, parameter}. Up to 7. */
    public Watch thermoRecord(int startUnix, int[]... samples) {
        thermo.add(withStart(startUnix, samples));
        return this;
    }

    /** History for any other request id (37 ECG), as the work bytes the app's parser reads. */
    public Watch history(int requestId, byte[] work) {
        rawHistory.put(requestId, work);
        return this;
    }

    /** Readings sent while a spot test runs, one a second, in turn. BP readings are {sys, dia, pulse}. */
    public Watch hrReadings(int... bpm) {
        hrReadings = bpm;
        return this;
    }

    public Watch bpReadings(int[]... sysDiaPulse) {
        bpReadings = sysDiaPulse;
        return this;
    }

    public Watch spo2Readings(int... percent) {
        spo2Readings = percent;
        return this;
    }

    /** ECG frames streamed on FFB1 every 20 ms, in turn, between the app's start and stop on FFB2. */
    public Watch ecgFrames(byte[]... frames) {
        ecgFrames = frames;
        return this;
    }

    /** Thermometer parameters (the app shows (250 + p) / 10 °C). */
    public Watch thermoReadings(int... params) {
        thermoReadings = params;
        return this;
    }

    // ---- events the watch sends (FF21 event packets: work byte 2 command, byte 8 value)
    public void event(int cmd, int value) {
        byte[] work = new byte[16];
        work[2] = (byte) cmd;
        work[8] = (byte) value;
        sendPackets(DATA, work);
    }

    public void findPhone(int alertLevel) {
        event(0x04, alertLevel);
    }

    /** The camera key: sent only while the app has the watch in camera mode. */
    public boolean pressCameraKey() {
        if (cameraMode) event(0x05, 1);
        return cameraMode;
    }

    public void answerCall() {
        event(0x06, 1);
    }

    public void rejectCall() {
        event(0x06, 0);
    }

    /** 1 play/pause, 2 next, 3 previous. */
    public void mediaKey(int key) {
        event(0x09, key);
    }

    /** Writes the Alert Level of the phone's Immediate Alert (no response) or Link Loss (with response) service. */
    public boolean alertPhone(UUID service, int level) {
        BluetoothGattService s = phoneServer == null ? null : phoneServer.getService(service);
        BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(ALERT_LEVEL);
        if (c == null || link == null) return false;
        ShadowBluetoothGattServer server = Shadow.extract(phoneServer);
        BluetoothDevice me = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return server.notifyOnCharacteristicWriteRequest(me, 1, c, false, LINK_LOSS.equals(service), 0, new byte[]{(byte) level});
    }

    // ---- faults, for tests of the app's paging
    /** Sends each pair of packets swapped (2,1,4,3,...), the last packet last. */
    public Watch outOfOrder(boolean on) {
        outOfOrder = on;
        return this;
    }

    /** The next transfer loses the packet with this index. */
    public Watch loseOnce(int packetIndex) {
        loseOnce = packetIndex;
        return this;
    }

    /** The next n history requests get no answer. */
    public Watch ignoreRequests(int n) {
        ignoreRequests = n;
        return this;
    }

    // ---- what the app did
    /** GATT operations in arrival order, e.g. "write FF15", "read 2A28", "ccc FF21 01". */
    public List<String> log() {
        return log;
    }

    public List<Integer> requests() {
        return requests;
    }

    /** Phone alerts as received: "SMS: text", "call: text", "offhook". */
    public List<String> messages() {
        return messages;
    }

    /** Raw command frames written to FF12. */
    public List<byte[]> commands() {
        return commands;
    }

    public long timeY2k() {
        return timeY2k;
    }

    /** Parameter page 1..4 as written by the app, or null. */
    public byte[] page(int page) {
        return pages[page - 1];
    }

    public boolean isConnected() {
        return link != null;
    }

    /** Immediate Alert level the phone wrote (find the watch): 0 none, 1 mild, 2 high. */
    public int alertLevel() {
        return alertLevel;
    }

    public boolean isCameraMode() {
        return cameraMode;
    }

    /** The version the watch reports after a firmware update. */
    void software(String version) {
        software = version;
    }

    // ---- the link, called by WatchGattShadow
    void connected(WatchGattShadow gatt) {
        link = gatt;
        subscribed.clear();
    }

    void disconnected() {
        link = null;
        stopTest();
        if (advertising.contains(this)) advertise();
    }

    int rssi() {
        return rssi;
    }

    byte[] onRead(UUID c) {
        log.add("read " + shortName(c));
        if (c.equals(TRANSPARENT)) return transparent();
        if (c.equals(PARAM)) {
            for (int i = 0; i < 4; i++) {
                byte[] p = pages[(nextPageRead + i) % 4];
                if (p != null) {
                    nextPageRead = (nextPageRead + i + 1) % 4;
                    return p.clone();
                }
            }
            return new byte[20];
        }
        if (c.equals(HOUR_STEP)) {
            List<byte[]> packets = packets(record64(hourStepsStart, hourStepsStart + 86399, sum(hourSteps), hourSteps, 0x34567890));
            send(HOUR_STEP, packets.subList(1, packets.size()));
            return packets.get(0);
        }
        if (c.equals(TIME)) return le(timeY2k, 4);
        if (c.equals(BATTERY)) return new byte[]{(byte) battery};
        String s = c.equals(MODEL) ? model : c.equals(SOFTWARE) ? software : c.equals(HARDWARE) ? hardware
                : c.equals(MANUFACTURER) ? manufacturer : c.equals(SERIAL) ? serial : "";
        return s.getBytes(StandardCharsets.UTF_8);
    }

    void onDescriptorWrite(UUID c, byte[] value) {
        log.add("ccc " + shortName(c) + " " + String.format("%02x", value[0]));
        if (value[0] != 0) subscribed.add(c);
        else subscribed.remove(c);
    }

    void onWrite(UUID c, byte[] v) {
        log.add("write " + shortName(c));
        if (c.equals(TIME)) timeY2k = u(v, 0, 4);
        else if (c.equals(PARAM)) pages[(v[0] >> 1) & 3] = v.clone();
        else if (c.equals(CMD)) command(v);
        else if (c.equals(ALERT_LEVEL)) alertLevel = v[0];
        else if (c.equals(ECG_CTRL) && v.length > 2 && v[0] == 2 && v[1] == 1) {
            if (v[2] == 0x0A) startTest(ecgFrames.length, 4, 20);
            else stopTest();
        }
    }

    private void command(byte[] f) {
        commands.add(f.clone());
        int group = f[0] & 0xFF, type = f[1] & 0xFF, cmd = f[2] & 0xFF;
        if (group == 3 && type == 1) phoneAlert(Arrays.copyOfRange(f, 2, 20));
        if (group == 2 && type == 2 && cmd == 1 && f[3] == 23) WatchBootloader.enter(this);
        if (group != 1 || type != 2) return;
        if (cmd == 32 || cmd == 33 || cmd == 34 || cmd == 37 || cmd == 42) {
            requests.add(cmd);
            if (ignoreRequests > 0) ignoreRequests--;
            else sendPackets(DATA, historyOf(cmd));
        } else if (cmd == 1) {
            int kind = f[3];
            startTest(kind == 0 ? hrReadings.length : kind == 1 ? bpReadings.length : spo2Readings.length, kind, 1000);
        } else if (cmd == 3 || cmd == 0x71) {
            stopTest();
        } else if (cmd == 0x70) {
            startTest(thermoReadings.length, 3, 1000);
        } else if (cmd == 48 || cmd == 49) {
            cameraMode = cmd == 48;
        }
    }

    /** Phone alerts: header [1, type...], control [2|3, 0] (ringing, off-hook), body [total, seq, 16 bytes UTF-16LE]. */
    private void phoneAlert(byte[] p) {
        if (p[0] == 1 && (p[1] & 0xFF) >= 0x20) {
            message = new StringBuilder(new String(p, 1, 17, StandardCharsets.US_ASCII).trim()).append(": ");
        } else if (p[1] == 0 && (p[0] == 2 || p[0] == 3)) {
            if (p[0] == 3) messages.add("offhook");
            message = p[0] == 2 ? new StringBuilder("call: ") : null;
        } else if (message != null) {
            message.append(new String(p, 2, 16, StandardCharsets.UTF_16LE));
            if (p[1] == p[0]) {
                messages.add(message.toString().replace("\u0000", ""));
                message = null;
            }
        }
    }

    // ---- spot tests (kind 0 HR, 1 BP, 2 SpO2, 3 thermometer, 4 ECG): one reading a period, until stopped
    private void startTest(final int count, final int kind, final int periodMillis) {
        stopTest();
        if (count == 0) return;
        test = new Runnable() {
            int i;

            public void run() {
                int k = i++ % count;
                if (kind == 0) emit(HR, new byte[]{0, (byte) hrReadings[k]}, 0);
                else if (kind == 1) {
                    int[] r = bpReadings[k];
                    ByteBuffer b = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
                    b.put((byte) 0x04).putShort((short) r[0]).putShort((short) r[1]).putShort((short) ((r[0] + 2 * r[1]) / 3)).putShort((short) r[2]);
                    emit(BP, b.array(), 0);
                    if (spo2Readings.length > 0) { // with the SpO2 readings it was given, on FF11
                        spo2 = spo2Readings[(i - 1) % spo2Readings.length];
                        emit(TRANSPARENT, transparent(), 0);
                    }
                } else if (kind == 4) {
                    emit(ECG_DATA, ecgFrames[k], 0);
                } else {
                    if (kind == 2) spo2 = spo2Readings[k];
                    else tempParam = thermoReadings[k];
                    emit(TRANSPARENT, transparent(), 0);
                }
                air.postDelayed(this, periodMillis);
            }
        };
        air.postDelayed(test, periodMillis);
    }

    private void stopTest() {
        if (test != null) air.removeCallbacks(test);
        test = null;
    }

    // ---- frames and packets
    private byte[] transparent() {
        byte[] t = new byte[20];
        t[4] = (byte) spo2;
        t[5] = (byte) stateFlags;
        System.arraycopy(le(stepsToday, 4), 0, t, 10, 4);
        System.arraycopy(le(secondsToday, 4), 0, t, 14, 4);
        t[18] = (byte) tempParam;
        t[19] = (byte) functionFlag;
        return t;
    }

    private byte[] historyOf(int cmd) {
        if (cmd == 32) return offline.toByteArray();
        if (cmd == 34 || cmd == 33) return headed(cmd == 34 ? interval : dynamic, 0x9012, (functionFlag & 0x10) != 0 ? 8 : 4);
        if (cmd == 42) return headed(thermo, 0x3456, 4);
        byte[] raw = rawHistory.get(cmd);
        return raw == null ? new byte[0] : raw;
    }

    /** Seven 16-byte headers (start, count, magic; unused ones erased to 0xFF), then every sample back to back. */
    private static byte[] headed(List<int[][]> records, int magic, int sampleLength) {
        if (records.isEmpty()) return new byte[0];
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        byte[] heads = new byte[7 * 16];
        Arrays.fill(heads, (byte) 0xFF);
        for (int r = 0; r < records.size() && r < 7; r++) {
            int[][] rec = records.get(r);
            ByteBuffer h = ByteBuffer.wrap(heads, r * 16, 16).order(ByteOrder.LITTLE_ENDIAN);
            h.putInt(rec[0][0]).putShort((short) (rec.length - 1)).putShort((short) magic);
            for (int s = 1; s < rec.length; s++) {
                byte[] sample = new byte[sampleLength];
                for (int i = 0; i < rec[s].length && i < sampleLength; i++) sample[i] = (byte) rec[s][i];
                samples.write(sample, 0, sampleLength);
            }
        }
        ByteBuffer all = ByteBuffer.allocate(heads.length + samples.size());
        return all.put(heads).put(samples.toByteArray()).array();
    }

    private static byte[] record64(int start, int end, int value, int[] hourly, int magic) {
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(stamp(start)).putInt(stamp(end)).putInt(value);
        for (int h = 0; h < 24; h++) b.putShort((short) (hourly != null && h < hourly.length ? hourly[h] : 0));
        return b.putInt(magic).array();
    }

    /** 20-byte packets: index u16 LE from 1, amount u16 LE, 16 work bytes. No data is one blank packet. */
    private static List<byte[]> packets(byte[] work) {
        int amount = Math.max(1, (work.length + 15) / 16);
        List<byte[]> list = new ArrayList<>();
        for (int i = 1; i <= amount; i++) {
            ByteBuffer p = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putShort((short) i).putShort((short) amount);
            p.put(Arrays.copyOfRange(work, Math.min((i - 1) * 16, work.length), Math.min((i - 1) * 16, work.length) + 16));
            list.add(p.array());
        }
        return list;
    }

    private void sendPackets(UUID c, byte[] work) {
        send(c, packets(work));
    }

    private void send(UUID c, List<byte[]> packets) {
        List<byte[]> order = new ArrayList<>(packets);
        if (outOfOrder)
            for (int i = 0; i + 1 < order.size() - 1; i += 2) order.add(i, order.remove(i + 1));
        int delay = 0;
        for (byte[] p : order) {
            if (loseOnce != 0 && u(p, 0, 2) == loseOnce) continue;
            emit(c, p, delay += 10);
        }
        loseOnce = 0;
    }

    void emit(final UUID c, final byte[] value, int delayMillis) {
        if (link == null || !subscribed.contains(c)) return;
        final WatchGattShadow to = link;
        air.postDelayed(new Runnable() {
            public void run() {
                if (to == link) to.changed(c, value);
            }
        }, delayMillis);
    }

    // ---- helpers
    private static int[][] withStart(int startUnix, int[][] samples) {
        int[][] rec = new int[samples.length + 1][];
        rec[0] = new int[]{stamp(startUnix)};
        System.arraycopy(samples, 0, rec, 1, samples.length);
        return rec;
    }

    /** A record's stamp: the watch's clock, set by the app to local time, counts local wall-clock seconds. */
    public static int stamp(int unix) {
        return unix + TimeZone.getDefault().getOffset(unix * 1000L) / 1000;
    }

    private static int sum(int[] values) {
        int s = 0;
        for (int i = 0; values != null && i < values.length; i++) s += values[i];
        return s;
    }

    private static byte[] le(long value, int bytes) {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) b[i] = (byte) (value >> (8 * i));
        return b;
    }

    private static long u(byte[] b, int offset, int bytes) {
        long v = 0;
        for (int i = bytes - 1; i >= 0; i--) v = (v << 8) | (b[offset + i] & 0xFF);
        return v;
    }

    static String shortName(UUID uuid) {
        return String.format("%04X", (int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF);
    }
}
