/*
 * Filters log calls by a minimum priority and passes the ones that qualify to a single shared
 * printer. Static methods exist for the five Android priorities, each with String, Object and
 * Throwable forms. The instance methods attach the tag given to the constructor. mLevel is static,
 * so setLevel affects every caller and every instance. The Throwable forms return their argument,
 * so a caller can write "throw log.e(msg, ex)".
 */
package com.welnetec.theta.util;

import android.util.Log;

/**
 * Application's Logger.
 */
public class Logger {

    /**
     * Every priority method that passes its level check ends at this printer's println.
     * CrashlyticsPrinter is the only implementation.
     */
    private final static LogPrinter mPrinter = new CrashlyticsPrinter();

    /**
     * The minimum loggable level. The level that is lower than this will not be shown to the console.
     */
    private static int mLevel = Log.DEBUG;

    /**
     * Gets the minimum loggable level.
     */
    public static int getLevel() {
        return mLevel;
    }

    /**
     * Sets the minimum loggable level.
     */
    public static void setLevel(int level) {
        // Android priorities rise from VERBOSE (2) to ERROR (6). Setting WARN keeps only w and e,
        // and the default DEBUG drops v.
        mLevel = level;
    }

    /**
     * @see {@link android.util.Log#e(String, String)}
     */
    public static void e(String tag, String msg) {
        if (mLevel <= Log.ERROR) {
            mPrinter.println(Log.ERROR, tag, msg);
        }
    }

    /**
     * logs error in the shorter format.
     */
    public static void e(String tag, Object msg) {
        if (mLevel <= Log.ERROR) {
            // The outer check skips the toString call when the level is filtered out. The String
            // overload then checks the level again.
            e(tag, msg == null ? "(null)" : msg.toString());
        }
    }

    /**
     * logs error in the shorter format, returns throwable
     */
    public static <T extends Throwable> T e(String tag, String msg, T throwable) {
        if (mLevel <= Log.ERROR) {
            // The stack trace is appended after a newline, and the throwable is returned even when
            // nothing is logged.
            e(tag, msg + '\n' + Log.getStackTraceString(throwable));
        }
        return throwable;
    }

    public static void w(String tag, String msg) {
        if (mLevel <= Log.WARN) {
            mPrinter.println(Log.WARN, tag, msg);
        }
    }

    public static void w(String tag, Object msg) {
        if (mLevel <= Log.WARN) {
            w(tag, msg == null ? "(null)" : msg.toString());
        }
    }

    /**
     * logs warning in the shorter format, returns throwable.
     */
    public static <T extends Throwable> T w(String tag, String msg, T throwable) {
        if (mLevel <= Log.WARN) {
            w(tag, msg + '\n' + Log.getStackTraceString(throwable));
        }
        return throwable;
    }

    public static void i(String tag, String msg) {
        if (mLevel <= Log.INFO) {
            mPrinter.println(Log.INFO, tag, msg);
        }
    }

    public static void i(String tag, Object msg) {
        if (mLevel <= Log.INFO) {
            i(tag, msg == null ? "(null)" : msg.toString());
        }
    }

    public static <T extends Throwable> T i(String tag, String msg, T throwable) {
        if (mLevel <= Log.INFO) {
            i(tag, msg + '\n' + Log.getStackTraceString(throwable));
        }
        return throwable;
    }

    public static void d(String tag, String msg) {
        if (mLevel <= Log.DEBUG) {
            mPrinter.println(Log.DEBUG, tag, msg);
        }
    }

    public static void d(String tag, Object msg) {
        if (mLevel <= Log.DEBUG) {
            d(tag, msg == null ? "(null)" : msg.toString());
        }
    }

    public static <T extends Throwable> T d(String tag, String msg, T throwable) {
        if (mLevel <= Log.DEBUG) {
            d(tag, msg + '\n' + Log.getStackTraceString(throwable));
        }
        return throwable;
    }

    public static void v(String tag, String msg) {
        if (mLevel <= Log.VERBOSE) {
            mPrinter.println(Log.VERBOSE, tag, msg);
        }
    }

    public static void v(String tag, Object msg) {
        if (mLevel <= Log.VERBOSE) {
            v(tag, msg == null ? "(null)" : msg.toString());
        }
    }

    public static <T extends Throwable> T v(String tag, String msg, T throwable) {
        if (mLevel <= Log.VERBOSE) {
            v(tag, msg + '\n' + Log.getStackTraceString(throwable));
        }
        return throwable;
    }

    /**
     * This tag is used by all instance methods.
     */
    private final String mTag;

    public Logger(String tag) {
        mTag = tag;
    }

    public void e(String msg) {
        e(mTag, msg);
    }

    public void e(Object msg) {
        e(mTag, msg);
    }

    public <T extends Throwable> T e(String msg, T throwable) {
        return e(mTag, msg, throwable);
    }

    public void w(String msg) {
        w(mTag, msg);
    }

    public void w(Object msg) {
        w(mTag, msg);
    }

    public <T extends Throwable> T w(String msg, T throwable) {
        return w(mTag, msg, throwable);
    }

    public void i(String msg) {
        i(mTag, msg);
    }

    public void i(Object msg) {
        i(mTag, msg);
    }

    public <T extends Throwable> T i(String msg, T throwable) {
        return i(mTag, msg, throwable);
    }

    public void d(String msg) {
        d(mTag, msg);
    }

    public void d(Object msg) {
        d(mTag, msg);
    }

    public <T extends Throwable> T d(String msg, T throwable) {
        return d(mTag, msg, throwable);
    }

    public void v(String msg) {
        v(mTag, msg);
    }

    public void v(Object msg) {
        v(mTag, msg);
    }

    public <T extends Throwable> T v(String msg, T throwable) {
        return v(mTag, msg, throwable);
    }

    /**
     * Two gates must both pass here: Android's per-tag Log.isLoggable and then mLevel inside d.
     * Android's default per-tag threshold is INFO, so by default neither gate-passing message nor
     * the String.format work happens.
     */
    public void cd(String format, Object... args) {
        if (Log.isLoggable(mTag, Log.DEBUG)) {
            d(mTag, String.format(format, args));
        }
    }

    public void cv(String format, Object... args) {
        if (Log.isLoggable(mTag, Log.VERBOSE)) {
            v(mTag, String.format(format, args));
        }
    }

    /**
     * Uses the same comparison as the static checks, so a level equal to mLevel counts as
     * loggable. Note that it reads the shared static level, not a level for this instance's tag.
     */
    public boolean isLoggable(int level) {
        return level >= mLevel;
    }

    private interface LogPrinter {
        void println(int priority, String tag, String msg);
    }

    private static class CrashlyticsPrinter implements LogPrinter {
        @Override
        public void println(int priority, String tag, String msg) {
            // output is discarded
        }
    }
}
