package com.cmcm.osvideo.gcm;

/**
 * Stand-in for the push messaging helper (outside code: it refreshes the device's push
 * registration and tells the push server what became of a message). There is no push server here,
 * so both calls do nothing.
 */
public final class GcmHelper {

    public static void refresh() {
    }

    public static void reportPush(String pushId, String action) {
    }
}
