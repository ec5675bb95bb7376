/*
 * Forwards i, d, e, v and w calls to android.util.Log, first cutting messages into pieces of at
 * most maxLogSize (2000) characters so each piece is logged as its own entry. divideMsg does the
 * chunking, and printType maps the internal level code to the matching android.util.Log method.
 */
package common;

public class Log {

    /**
     * A compile-time switch; when false, every public method returns without logging.
     */
    private static final boolean PRINT = true;
    private static final int INFO = 1;
    private static final int DEBUG = 2;
    private static final int ERROR = 3;
    private static final int VERBOSE = 4;
    private static final int WARN = 5;
    static int maxLogSize = 2000;

    public static void i(String tag, String message) {
        if (PRINT) divideMsg(tag, message, INFO);
    }

    public static void d(String tag, String message) {
        if (PRINT) divideMsg(tag, message, DEBUG);
    }

    public static void e(String tag, String message) {
        if (PRINT) divideMsg(tag, message, ERROR);
    }

    public static void v(String tag, String message) {
        if (PRINT) divideMsg(tag, message, VERBOSE);
    }

    public static void w(String tag, String message) {
        if (PRINT) divideMsg(tag, message, WARN);
    }

    /**
     * Example: a 4500-character message gives 4500 / 2000 = 2, so passes 0 to 2 log 0–2000,
     * 2000–4000 and 4000–4500. When the length is an exact multiple, the last pass logs an empty
     * substring. A null msg throws here, and the exception is caught and printed.
     */
    public static void divideMsg(String tag, String msg, int type) {
        try {
            if (msg.length() / maxLogSize > 0) {
                for (int i = 0; i <= msg.length() / maxLogSize; i++) {
                    int start = i * maxLogSize;
                    int end = (i + 1) * maxLogSize;
                    end = end > msg.length() ? msg.length() : end;
                    printType(tag, msg.substring(start, end), type);
                }
            } else {
                printType(tag, msg, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A type outside 1–5 matches no case, and nothing is logged.
     */
    public static void printType(String tag, String message, int type) {
        switch (type) {
            case INFO:
                android.util.Log.i(tag, message);
                break;

            case DEBUG:
                android.util.Log.d(tag, message);
                break;

            case ERROR:
                android.util.Log.e(tag, message);
                break;

            case VERBOSE:
                android.util.Log.v(tag, message);
                break;

            case WARN:
                android.util.Log.w(tag, message);
                break;
        }
    }
}
