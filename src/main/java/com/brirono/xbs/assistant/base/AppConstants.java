package com.brirono.xbs.assistant.base;

/**
 * The device id, the signed-in account and its token, shared app-wide; each stays null until set.
 */
public class AppConstants {
    public static String deviceId;
    public static String account;
    public static String userToken;
}
