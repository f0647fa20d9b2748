/*
 * Filters and writes formatted messages to the Android log. The level methods (d, v, i, w, e) each
 * compare the static LOG_LEVEL with an Android Log priority and pass the message, with varargs or
 * a Throwable, to the central log method. That method formats the message with the "Log->>"
 * prefix, checks LOG_LEVEL again, and then writes through the matching android.util.Log call.
 * LOG_LEVEL is shared mutable static state set to 4, which equals Log.INFO, so debug and verbose
 * calls write nothing unless it is lowered.
 */
package com.tt.love_agriculture.Util;

import android.util.Log;

public class LogUtilLwq {
    private static final String TAG = "Log";
    public static final String PREFIX = "Log->>";
    public static final String CONNECTOR = "->";
    public static boolean WRITE_LOG_TO_FILE = true;

    /**
     * Compared with Android Log priorities (VERBOSE 2 up to ASSERT 7), not with TangLogLevel; a
     * message is written only when its priority is at least this value.
     */
    public static int LOG_LEVEL = 4;
    public static int LOG_FILE_LEVEL = 4;

    static {
        Log.d(TAG,"BuildConfig.Debug = false");
        // Runs once at class load, after the field initializer, so LOG_LEVEL starts at 4; a caller
        // can still assign another value afterwards.
        LOG_LEVEL = 4;
    }

    /**
     * Numbers levels from 0 (none) to 6 (all), a scale that differs from Android's priorities; the
     * switch in log maps each Android priority to one of these values.
     */
    enum TangLogLevel {
        LEVEL_NONE(0),
        LEVEL_EMERG(1),
        LEVEL_ERR(2),
        LEVEL_WARNING(3),
        LEVEL_INFO(4),
        LEVEL_DEBUG(5),
        LEVEL_ALL(6);

        private int level;

        TangLogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    public static void d(String tag, String message, Object... args) {
        if (LOG_LEVEL <= Log.DEBUG) {
            log(tag, Log.DEBUG, message, args);
        }
    }

    /**
     * Java prefers this non-varargs overload whenever the third argument is a Throwable, so the
     * message is then formatted with no arguments.
     */
    public static void d(String tag, String message, Throwable e) {
        if (LOG_LEVEL <= Log.DEBUG) {
            log(tag, e, Log.DEBUG, message);
        }
    }

    public static void v(String tag, String message, Object... args) {
        if (LOG_LEVEL <= Log.VERBOSE) {
            log(tag, null, Log.VERBOSE, message, args);
        }
    }

    public static void v(String tag, String message, Throwable e) {
        if (LOG_LEVEL <= Log.VERBOSE) {
            log(tag, e, Log.VERBOSE, message);
        }
    }

    public static void i(String tag, String message, Object... args) {
        if (LOG_LEVEL <= Log.INFO) {
            log(tag, null, Log.INFO, message, args);
        }
    }

    public static void i(String tag, String message, Throwable e) {
        if (LOG_LEVEL <= Log.INFO) {
            log(tag, e, Log.INFO, message);
        }
    }

    public static void w(String tag, String message, Object... args) {
        if (LOG_LEVEL <= Log.WARN) {
            log(tag, null, Log.WARN, message, args);
        }
    }

    public static void w(String tag, String message, Throwable e) {
        if (LOG_LEVEL <= Log.WARN) {
            log(tag, e, Log.WARN, message);
        }
    }

    public static void e(String tag, String message, Object... args) {
        if (LOG_LEVEL <= Log.ERROR) {
            log(tag, null, Log.ERROR, message, args);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (LOG_LEVEL <= Log.ERROR) {
            log(tag, e, Log.ERROR, message);
        }
    }

    /**
     * Shorthand for the full log method without a Throwable.
     */
    public static void log(String tag, int level, String message, Object... args) {
        log(tag, null, level, message, args);
    }


    /**
     * Formats first, then writes through the Android method matching level, attaching e only when
     * it is non-null; a level outside VERBOSE to ASSERT hits the default branch and writes
     * nothing.
     */
    public static void log(String tag, Throwable e, int level, String message, Object... args) {
        String content = "";

        // If the message's format specifiers don't fit the arguments, e.g. "%d items" with no
        // args, String.format throws MissingFormatArgumentException; the catch logs that under TAG
        // and falls back to the unformatted prefixed text.
        try {
            content = String.format(PREFIX + message, args);
        } catch (Exception formatException) {
            Log.e(TAG, "log->exception:" + formatException.getMessage() + "\n tag = " + tag + ", level = " + level + ", message = " + message + ", args = " + args);
            content = PREFIX + message;
        }

        // matching file log level; not used further
        int fileLevel = TangLogLevel.LEVEL_DEBUG.level;

        switch (level) {
            case Log.VERBOSE:
                // Repeats the threshold test so direct calls to log are filtered too; with
                // LOG_LEVEL 4, VERBOSE (2) fails and nothing is written.
                if (level >= LOG_LEVEL) {
                    if (e == null) {
                        Log.v(tag, content);
                    } else {
                        Log.v(tag, content, e);
                    }
                }

                fileLevel = TangLogLevel.LEVEL_ALL.level;
                break;
            case Log.DEBUG:
                if (level >= LOG_LEVEL) {
                    if (e == null) {
                        Log.d(tag, content);
                    } else {
                        Log.d(tag, content, e);
                    }
                }

                fileLevel = TangLogLevel.LEVEL_DEBUG.level;
                break;
            case Log.INFO:
                if (level >= LOG_LEVEL) {
                    if (e == null) {
                        Log.i(tag, content);
                    } else {
                        Log.i(tag, content, e);
                    }
                }

                fileLevel = TangLogLevel.LEVEL_INFO.level;
                break;
            case Log.WARN:
                if (level >= LOG_LEVEL) {
                    if (e == null) {
                        Log.w(tag, content);
                    } else {
                        Log.w(tag, content, e);
                    }
                }

                fileLevel = TangLogLevel.LEVEL_WARNING.level;
                break;
            case Log.ERROR:
                if (level >= LOG_LEVEL) {
                    if (e == null) {
                        Log.e(tag, content);
                    } else {
                        Log.e(tag, content, e);
                    }
                }

                fileLevel = TangLogLevel.LEVEL_ERR.level;
                break;
            // ASSERT (7) messages are written with Log.e, i.e. at error priority.
            case Log.ASSERT:
                if (level >= LOG_LEVEL) {
                    if (e == null) {
                        Log.e(tag, content);
                    } else {
                        Log.e(tag, content, e);
                    }
                }

                fileLevel = TangLogLevel.LEVEL_EMERG.level;
                break;
            default:
                break;
        }

    }

    /**
     * Returns the line number of the top frame of e's stack trace, or -1 when e is null or its
     * trace is empty.
     */
    private static int getLineNumber(Throwable e) {
        int lineNum = -1;
        if (e != null) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace != null && trace.length > 0) {
                StackTraceElement traceElement = trace[0];
                lineNum = traceElement.getLineNumber();
            }
        }

        return lineNum;
    }

    private static long getThreadID() {
        return Thread.currentThread().getId();
    }
}
