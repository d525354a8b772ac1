/*
 * Holds push-messaging string keys; three of them equal their own constant names.
 */
package com.quaratix.jdf.constants;

public interface IGCM {

    String DEVICE_OS = "DEVICE_OS";
    String GCM_ID = "GCM_ID";
    String GCM_MESSAGE = "GCM_MESSAGE";
    String GOOGLE_MSG = "message";
    String GCM_SENDER_ID = "";
}
