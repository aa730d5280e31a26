/*
 * A logging facade whose four base methods have empty bodies, so every call, including the warn,
 * log and error aliases that forward to them, produces no output.
 */
package com.bridetra.alone.ssp.ad;

/**
 * 日志处理工具
 */
public class AdLog {

    public static void logInfo(String tag, String info) {
    }

    public static void logDebug(String tag, String info) {
    }

    public static void logError(String tag, String info) {
    }

    public static void logException(Exception ex) {
    }

    public static void warn(String tag, String info) {
        logInfo(tag, info);
    }

    public static void log(String tag, String info) {
        logDebug(tag, info);
    }

    public static void error(String tag, String info) {
        logError(tag, info);
    }
}
