/*
 * One callback that passes a message string to a named method of a named Unity object.
 */
package com.common.android.listener;

/**
 * Sends the SDK's internal results (such as the share result) to a Unity game object.
 */
public interface InternalUnityMsgListener {
    void sendMessage(String objectName, String methodName, String message);
}
