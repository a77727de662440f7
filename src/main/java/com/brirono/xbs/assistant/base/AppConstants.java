package com.brirono.xbs.assistant.base;

/**
 * Three mutable static strings shared app-wide; each stays null until some code assigns it.
 */
public class AppConstants {
    public static String firstValue;
    public static String account;
    public static String userToken;
}
