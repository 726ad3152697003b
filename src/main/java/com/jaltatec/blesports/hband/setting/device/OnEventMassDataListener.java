/*
 * Handles event packets that the band sends on its own and turns them into phone actions. Every
 * packet counts as a valid, finished transfer with no tight timeout, so allPacketsReceived runs
 * once per packet. It reads a command from byte 2 and a value from byte 8. It then hands the value
 * to the anti-lost, pedometer or phone singleton that matches the command.
 */
package com.jaltatec.blesports.hband.setting.device;

import android.util.SparseArray;

import com.jaltatec.blesports.antilost.BleAntiLostOperation;
import com.jaltatec.blesports.pedometer.BlePedoOperation;
import com.jaltatec.blesports.phone.BlePhoneOperation;
import com.jaltatec.library.ble.operation.BleSportsOperation;
import com.jaltatec.library.utils.ByteUtil;
import com.jaltatec.library.utils.zhy.L;

public class OnEventMassDataListener extends BleSportsOperation.OnSportsMassDataListener {

  @Override
  protected boolean validateData(byte[] data) {
    return true;
  }

  @Override
  protected boolean shouldSetAccurateTimeout() {
    return false;
  }

  private static final int FIND_PHONE = 0x04;
  private static final int MEDIA_CONTROL_PLAY = 0x01;
  private static final int MEDIA_CONTROL_NEXT = 0x02;
  private static final int MEDIA_CONTROL_PREV = 0x03;
  private static final int MEDIA_CONTROL = 0x09;
  private static final int PRESS_KEY = 0x05;
  private static final int INCOMING_CALL_HANDLE = 0x06;//接听来电，cmd=0x06

  @Override
  protected void allPacketsReceived(SparseArray<byte[]> data) {
    // Only the first stored packet is used, which is enough because isTransferFinished ends each
    // transfer after one packet.
    byte[] eventData = data.valueAt(0);
    if (L.isDebug) {
      L.d("event data=%s", ByteUtil.toHexString(eventData));
    }

    // Read unsigned, so the byte compares correctly with the positive constants. A command not
    // listed in the switch is ignored.
    int cmd = ByteUtil.getUInt(eventData[2]);

    byte value = ByteUtil.getUINT8Byte(eventData[8]);
    switch (cmd) {
      case FIND_PHONE:
        BleAntiLostOperation.getInstance().onImmediateAlert(value);
        break;
      case PRESS_KEY:
        BlePedoOperation.getInstance().sendTakePictureBroadcast();
        break;
      case MEDIA_CONTROL:
        BlePhoneOperation.getInstance().handleMediaControl(value);
        break;
      case INCOMING_CALL_HANDLE:
        BlePhoneOperation.getInstance().handleIncomingCall(value);
        break;
    }

  }

  @Override
  protected boolean isTransferFinished(byte[] pkt) {
    return true;
  }
}
