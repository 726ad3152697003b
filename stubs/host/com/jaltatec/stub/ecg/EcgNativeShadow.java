// Stand-in for the native ECG frame library (libEcgSDK, ECG.decry_calc) on the host, where no such library can be
// loaded: a frame is handed back as it came.
package com.jaltatec.stub.ecg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.selrotix.ecgsdk.ECG")
public class EcgNativeShadow {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static byte[] decry_calc(byte[] input) {
        return input.clone();
    }
}
