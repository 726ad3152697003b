/*
 * Holds a response with a code, a message, and a data object carrying a public key string.
 */
package com.jaltatec.blesports.hband.dashboard.ecg;

public class EcgPublicKey {
    public String code;
    public String msg;
    public PublicKey data;

    public static class PublicKey {
        public String publickey;
    }


}
