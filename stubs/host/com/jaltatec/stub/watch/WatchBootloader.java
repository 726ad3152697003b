// A stand-in for the watch in DFU mode (its bootloader) under Robolectric: on the app's DFU command the watch drops
// the link and advertises as "DfuTarg" with the legacy DFU service, which takes a firmware image the way the served
// Nordic DFU library sends it (written from the library's behaviour and the protocol's public description: start
// with the image sizes, optional init packet, receipt notifications, the image, validate, activate and reset). Then
// it reboots as the watch, which reports the version the image carries: its text up to the first zero byte.
package com.jaltatec.stub.watch;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class WatchBootloader extends Watch {
    static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123"),
            CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123"),
            PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private static final int START = 1, INIT = 2, RECEIVE = 3, VALIDATE = 4, ACTIVATE = 5, RESET = 6, RECEIPT_REQUEST = 8,
            RESPONSE = 16, RECEIPT = 17, SUCCESS = 1, INVALID_STATE = 2, NOT_SUPPORTED = 3;
    private final Watch app;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int expect, imageSize, receiptEvery, sinceReceipt;
    private byte[] received;

    /** The bootloader of this watch (same address); advertise() puts the watch in DFU mode. */
    public WatchBootloader(Watch app) {
        super("DfuTarg", app.address);
        this.app = app;
    }

    /** The DFU command: the watch resets into its bootloader, which advertises once the watch has gone. */
    static void enter(final Watch app) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                app.stopAdvertising();
                new WatchBootloader(app).advertise();
            }
        }, 100);
    }

    /** The image of the last completed transfer, or null. */
    public byte[] received() {
        return received;
    }

    /** Flags, the complete 128-bit UUID list with the DFU service, the complete local name. */
    @Override
    public byte[] scanRecord() {
        byte[] n = name().getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(3 + 18 + 2 + n.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{2, 0x01, 0x06, 17, 0x07}).putLong(DFU.getLeastSignificantBits()).putLong(DFU.getMostSignificantBits());
        return b.put((byte) (n.length + 1)).put((byte) 0x09).put(n).array();
    }

    @Override
    List<BluetoothGattService> services() {
        BluetoothGattService s = new BluetoothGattService(DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic cp = new BluetoothGattCharacteristic(CONTROL_POINT,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        cp.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(cp);
        s.addCharacteristic(new BluetoothGattCharacteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        return new ArrayList<>(Collections.singletonList(s));
    }

    @Override
    void onWrite(UUID c, byte[] v) {
        log().add("write " + shortName(c));
        if (c.equals(PACKET)) packet(v);
        else if (c.equals(CONTROL_POINT)) controlPoint(v);
    }

    private void controlPoint(byte[] v) {
        int op = v[0] & 0xFF;
        if (op == START) {
            expect = START;
        } else if (op == INIT) {
            expect = v.length > 1 && v[1] == 1 ? 0 : INIT;
            if (expect == 0) respond(INIT, SUCCESS);
        } else if (op == RECEIPT_REQUEST) {
            receiptEvery = (v[1] & 0xFF) | (v[2] & 0xFF) << 8;
        } else if (op == RECEIVE) {
            image.reset();
            sinceReceipt = 0;
            expect = RECEIVE;
        } else if (op == VALIDATE) {
            respond(VALIDATE, image.size() == imageSize ? SUCCESS : INVALID_STATE);
        } else if (op == ACTIVATE || op == RESET) {
            if (op == ACTIVATE) received = image.toByteArray();
            reboot(op == ACTIVATE ? received : null);
        } else {
            respond(op, NOT_SUPPORTED);
        }
    }

    /** Packets: the image sizes (soft device, bootloader, application; or one size), the init packet (taken as it
     *  comes), the image. */
    private void packet(byte[] v) {
        if (expect == START) {
            ByteBuffer b = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
            imageSize = v.length == 12 ? b.getInt(0) + b.getInt(4) + b.getInt(8) : b.getInt(0);
            expect = 0;
            respond(START, SUCCESS);
        } else if (expect == RECEIVE) {
            image.write(v, 0, v.length);
            if (receiptEvery > 0 && ++sinceReceipt == receiptEvery) {
                sinceReceipt = 0;
                emit(CONTROL_POINT, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) RECEIPT).putInt(image.size()).array(), 0);
            }
            if (image.size() >= imageSize) {
                expect = 0;
                respond(RECEIVE, image.size() == imageSize ? SUCCESS : INVALID_STATE);
            }
        }
    }

    private void respond(int op, int status) {
        emit(CONTROL_POINT, new byte[]{RESPONSE, (byte) op, (byte) status}, 0);
    }

    /** Once the write is answered the bootloader resets, dropping the link; the watch starts again a few seconds
     *  later, on the new image if there is one. */
    private void reboot(final byte[] newImage) {
        air.post(new Runnable() {
            public void run() {
                stopAdvertising();
                air.postDelayed(new Runnable() {
                    public void run() {
                        if (newImage != null) app.software(version(newImage));
                        app.advertise();
                    }
                }, 5000);
            }
        });
    }

    private static String version(byte[] image) {
        int end = 0;
        while (end < image.length && image[end] != 0) end++;
        return new String(image, 0, end, StandardCharsets.UTF_8);
    }
}
