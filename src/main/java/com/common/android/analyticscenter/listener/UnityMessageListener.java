/*
 * A single-method interface, so it can be given as a lambda.
 */
package com.common.android.analyticscenter.listener;

/**
 * Sends a message to a Unity game object: UnityPlayer.UnitySendMessage(object, method, message).
 */
public interface UnityMessageListener {
    void sendMessage(String objectName, String methodName, String message);
}
