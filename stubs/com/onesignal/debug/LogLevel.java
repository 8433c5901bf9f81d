/*
 * Stand-in for the OneSignal SDK's log levels.
 */
package com.onesignal.debug;

public enum LogLevel {
    NONE, VERBOSE
}
