package cn.galvitro.util;

import android.util.Log;

/**
 * This class is used for logging.
 * You can use this class almost the same as Android Log class.
 * However, For exception, you can pass Throwable directly to the Logger method.
 */
public class Logger {
    /**
     * Fixed at construction; every instance method logs under this tag.
     */
    private final String tag;

    /**
     * Constructor.
     * @param tag String to use as tag.
     */
    public Logger(String tag){
        this.tag = tag;
    }

    /**
     * Output error log.
     * @param tag String to use as tag.
     * @param t Throwable to output
     * @param message The string to output with exception
     * @param <T> Exception inherited from Throwable
     * @return Same object as t
     */
    public static<T extends Throwable> T e(String tag, T t, String message)  {
        Log.e(tag, message, t);
        return t;
    }

    /**
     * Output warning log.
     * @param tag String to use as tag.
     * @param t Throwable to output
     * @param message The string to output with exception
     * @param <T> Exception inherited from Throwable
     * @return Same object as t
     */
    public static <T extends Throwable> T w(String tag, String message, T t){
        Log.w(tag, message, t);
        return t;
    }

    /**
     * Output information.
     * @param tag String to use as tag.
     * @param t Throwable to output
     * @param message The string to output with exception
     * @param <T> Exception inherited from Throwable
     * @return Same object as t
     */
    public static <T extends Throwable> T i(String tag, String message, T t){
        Log.i(tag, message, t);
        return t;
    }

    /**
     * Output error log.
     * @param message Message to be output
     */
    public void e(String message){
        Log.e(tag, message);
    }

    /**
     * Output error log.
     * @param message Message to be output
     * @param t Throwable object
     */
    public void e(String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /**
     * Output warning log.
     * @param message Message to be output
     */
    public void w(String message){
        Log.w(tag, message);
    }

    /**
     * Output warning log.
     * @param message Message to be output
     * @param t Throwable object
     */
    public void w(String message, Throwable t){
        Log.w(tag, message, t);
    }

    /**
     * Output information log.
     * @param message Message to be output
     */
    public void i(String message){
        Log.i(tag, message);
    }

    /**
     * Output information log.
     * @param message Message to be output
     * @param t Throwable object
     * @param <T> Exception inherited from Throwable
     * @return Same object as t
     */
    public <T extends Throwable> T i(String message, T t){
        Log.i(tag, message, t);
        return t;
    }

    /**
     * Output debug log.
     * @param message Message to be output
     */
    public void d(String message) {
        Log.d(tag, message);
    }

    /**
     * Output debug log.
     * @param message Message to be output
     * @param t Throwable object
     */
    public <T extends Throwable> T d(String message, T t){
        Log.d(tag, message, t);
        return t;
    }

    /**
     * Output formatted debug log with arguments
     * @param format Message definition to format
     * @param args Value to insert into the format
     */
    public void cd(String format, Object... args) {
        // The check avoids the cost of String.format when debug output for this tag would be
        // dropped.
        if(isLoggable(Log.DEBUG)){
            Log.d(tag, String.format(format, args));
        }
    }

    /**
     * Output an verbose message.
     * @param message Message to be output
     */
    public void v(String message) {
        Log.v(tag, message);
    }

    /**
     * Output an verbose message.
     * @param message Message to be output
     * @param t Throwable object
     */
    public <T extends Throwable> T v(String message, T t){
        Log.v(tag, message, t);
        return t;
    }

    /**
     * Output formatted verbose message with arguments
     * @param format Message definition to format
     * @param args Value to insert into the format
     */
    public void cv(String format, Object... args) {
        // As in cd, formatting is skipped unless verbose output for this tag is enabled.
        if(isLoggable(Log.VERBOSE)) {
            Log.v(tag, String.format(format, args));
        }
    }

    /**
     * Log a message with level INFO.
     * @param msg The Message you would like logged.
     * @param tr An exception to log
     */
    public void log(String msg, Throwable tr) {
        // Logs at info level, using the same tag as the other instance methods.
        i(msg, tr);
    }

    /**
     * Checks to see whether or not a log for the specified tag is loggable at the specified level.
     * @param level The level
     * @return boolean true if a log call would be processed for the specified tag at the specified level. Otherwise false is returned.
     */
    public boolean isLoggable(int level){
        // The result depends on the tag's configured level on the device, not on this class.
        return Log.isLoggable(tag, level);
    }
}
