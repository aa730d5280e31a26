/*
 * Debug logging that writes to logcat or stdout and appends each message to a text file through a
 * background HandlerThread. Output is on when AdHostConfig.forceLogging is set, or when an
 * ad_debug file exists in external storage at class load; logDebug follows its own flags. Tags
 * carry the calling file and line, found from the stack trace. The single LogWriter is created
 * lazily, and a queued size check before each write deletes the log file once it reaches 10 MiB.
 */
package com.bridetra.alone.ssp.ad;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    public static final String TAG = "AD_";
    /**
     * Set once in the static block, so creating or deleting the ad_debug file changes nothing
     * until the process restarts.
     */
    private static boolean debugEnabled; // 日志调试开关

    static {
        File file=new File(Environment.getExternalStorageDirectory(), "ad_debug");
        debugEnabled=file.exists();
    }

    public static void logInfo(String tag, String value) {
        // Logs when either forceLogging or the debug file is set. The message also goes to the
        // log file.
        if (AdHostConfig.forceLogging || debugEnabled) {
            Log.i(buildTag(tag), value);
            writeToWriter(tag, value);
        }
    }

    private static synchronized void writeToWriter(String tag, String value) {
        // The writer is created and started on first use, by one thread at a time. enqueue
        // depends on the handler that start creates.
        if (writer == null) {
            writer = new LogWriter();
            writer.start();
        }
        writer.enqueue(buildTag(tag), value);
    }

    /**
     * A null cls logs nothing. Logcat gets the class's simple name run through buildTag, and
     * writeToWriter applies buildTag itself, so the file gets the same tag format.
     */
    public static void logClassInfo(Class<?> cls, String value) {
        if ((AdHostConfig.forceLogging || debugEnabled) && cls != null) {
            logLongResponse(buildTag(cls.getSimpleName()), value);
            writeToWriter(cls.getSimpleName(), value);
        }
    }

    /**
     * Splits long values into 1000-character pieces. A 2500-character value prints [0,1000) and
     * [1000,2000) with "response1" and [2000,2500) with "response2". A value of 1000 characters or
     * fewer prints once with "response===".
     */
    public static void logLongResponse(String tag, String value) {
        // 超过1000字符时分段打印
        if (value.length() > 1000) {
            int start = 0;
            while (start < value.length()) {
                int end = start + 1000;
                if (end < value.length()) {
                    Log.i(tag, "response1" + value.substring(start, end));
                } else {
                    Log.i(tag, "response2" + value.substring(start, value.length()));
                }
                start = end;
            }
        } else {
            Log.i(tag, "response===" + value);
        }
    }


    public static void logError(String tag, String value) {
        if (AdHostConfig.forceLogging || debugEnabled) {
            Log.e(buildTag(tag), value);
            writeToWriter(tag, value);
        }
    }

    /**
     * verboseLog controls only the stdout line. File output depends on forceLogging alone;
     * debugEnabled plays no part here.
     */
    public static void logDebug(String tag, String value) {
        if (AdHostConfig.verboseLog) {
            System.out.println(buildTag(tag) + value);
        }
        if (!AdHostConfig.forceLogging) {
            return;
        }
        writeToWriter(tag, value);
    }

    // 简写名，委托给上面的方法
    public static void info(String tag, String value) {
        logInfo(tag, value);
    }

    public static void info(Class<?> cls, String value) {
        logClassInfo(cls, value);
    }

    public static void i(String tag, String value) {
        logInfo(tag, value);
    }

    public static void d(String tag, String value) {
        logDebug(tag, value);
    }

    public static void e(String tag, String value) {
        logError(tag, value);
    }

    public static void error(String tag, String value) {
        logError(tag, value);
    }

    public static void warn(String tag, String value) {
        logInfo(tag, value);
    }

    public static void log(String tag, String value) {
        logInfo(tag, value);
    }

    public static void log(Class<?> cls, String value) {
        logClassInfo(cls, value);
    }

    private static String buildTag(String tag) {
        // Frame 0 is buildTag and frame 1 its caller; the first frame after them outside Logger
        // (past the short-name wrappers) is the code that logged.
        StackTraceElement[] stackArray = new Throwable().getStackTrace();
        int i = 2;
        while (i < stackArray.length - 1 && Logger.class.getName().equals(stackArray[i].getClassName())) {
            i++;
        }
        // The loop cannot pass the last frame, so this index stays inside the array even when
        // every later frame belongs to Logger.
        StackTraceElement cur = stackArray[i];
        return TAG + tag + "(" + cur.getFileName() + ":" + cur.getLineNumber() + ")";
    }

    /**
     * One writer for the whole process, created under writeToWriter's class-level lock.
     */
    private static LogWriter writer;

    /**
     * Every file operation runs on one HandlerThread, so lines queued from different threads reach
     * the file one at a time, in queue order.
     */
    static class LogWriter {
        static class LogEntry {
            public long timestamp;

            public String tag;

            public String message;

        }

        private static final String LOG_FILE_NAME = "ha_log.txt";

        private static final int WHAT_WRITE = 0;

        private static final int WHAT_CLEAR = 1;

        /**
         * 日志大小最大(单位byte)
         */
        private static final long MAX_LOG_SIZE = 10 * 1024 * 1024l;
        private HandlerThread handlerThread;

        private Handler handler;

        /**
         * SimpleDateFormat is not thread-safe; this instance is used only inside handleMessage, on
         * the handler thread.
         */
        private SimpleDateFormat dateFormat;

        public LogWriter() {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }

        public synchronized void start() {
            handlerThread = new HandlerThread("HahaLottery Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Thread.interrupted also clears the interrupt flag, so only the message being
                    // handled is dropped and later ones proceed.
                    if (Thread.interrupted()) {
                        return;
                    }
                    // Storage is checked again here because it can become unavailable between
                    // enqueue and handling.
                    if (!SdkState.isStorageAvailable()) {
                        return;
                    }
                    if (msg.what == WHAT_WRITE) {
                        LogEntry entry = (LogEntry) msg.obj;
                        writeLine(formatLogLine(dateFormat, entry.timestamp, entry.tag, entry.message));
                    } else if (msg.what == WHAT_CLEAR) {
                        deleteOversizedLog();
                    }
                }

            };
        }

        /**
         * The time is taken here, so each line carries the time of the log call rather than the
         * time of the write. Each write is preceded by the size check that deletes an oversized log.
         */
        public synchronized void enqueue(String tag, String message) {
            if (!SdkState.isStorageAvailable()) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = WHAT_WRITE;
            LogEntry entry = new LogEntry();
            entry.timestamp = System.currentTimeMillis();
            entry.tag = tag;
            entry.message = message;
            msg.obj = entry;
            handler.sendEmptyMessage(WHAT_CLEAR);
            handler.sendMessage(msg);
        }

        private static String getLogDirectory() {
            return SdkState.getStorageRoot() + File.separator + "BrideTraAd";
        }

        /**
         * 超过指定大小删除日志
         */
        private static boolean deleteOversizedLog() {
            File dir = new File(getLogDirectory());
            if (!dir.exists()) {
                return false;
            }
            File file = new File(dir, LOG_FILE_NAME);
            if (!file.exists()) {
                return false;
            }
            // The check is >=, so a file of exactly 10485760 bytes is already deleted.
            if (file.length() >= MAX_LOG_SIZE) {
                return file.delete();
            }
            return false;
        }

        /**
         * Opens the file in append mode for each line, creating it if absent, so the first line
         * after a deletion starts a new file. I/O errors are ignored, which loses only that line.
         */
        private void writeLine(String msg) {
            File dir = new File(getLogDirectory());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, LOG_FILE_NAME);
            BufferedOutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(file, true));
                out.write(msg.getBytes("utf-8"));
            } catch (FileNotFoundException e) {
            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }

        /**
         * Each entry takes two lines: the time as yyyy-MM-dd HH:mm:ss, a tab and the tag on the
         * first, and the message on the second.
         */
        private static String formatLogLine(SimpleDateFormat dateFormat, long timestamp, String tag, String message) {
            StringBuilder sb = new StringBuilder();
            Date date = new Date(timestamp);
            sb.append(dateFormat.format(date));
            sb.append("\t");
            sb.append(tag);
            sb.append("\n");
            sb.append(message);
            sb.append("\n");
            return sb.toString();
        }
    }
}
