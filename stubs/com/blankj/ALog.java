/*
 * Stand-in for the com.blankj:alog logger, which no registry serves, under the shrunk member
 * names the app calls. Written from its callers: a Builder that sets the switches, and b(String),
 * which prints one message through android.util.Log.
 */
package com.blankj;

import android.content.Context;
import android.util.Log;

public final class ALog {

    private static final int LEVEL = Log.DEBUG;
    private static final String LINE = "────────────────────────────────────────";

    private static boolean logSwitch = true;
    private static String tag = "ALog";
    private static boolean logHead = true;
    private static boolean logBorder = true;
    private static int filter = Log.VERBOSE;

    private ALog() {
    }

    /** Prints the message under the tag, while the switch is on and the level passes the filter. */
    public static void b(String msg) {
        if (!logSwitch || LEVEL < filter) {
            return;
        }
        String edge = logBorder ? "│ " : "";
        StringBuilder text = new StringBuilder();
        if (logBorder) {
            text.append('┌').append(LINE).append('\n');
        }
        if (logHead) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            text.append(edge).append(caller).append('\n');
        }
        text.append(edge).append(msg);
        if (logBorder) {
            text.append('\n').append('└').append(LINE);
        }
        Log.println(LEVEL, tag, text.toString());
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** The log switch. */
        public Builder a(boolean on) {
            logSwitch = on;
            return this;
        }

        /** The tag. */
        public Builder a(String t) {
            tag = t;
            return this;
        }

        /** The head line naming where the call came from. */
        public Builder b(boolean on) {
            logHead = on;
            return this;
        }

        /** The file switch: the app only turns it off, so there is no file writer. */
        public Builder c(boolean on) {
            // The argument is ignored in this stub, so nothing is ever written to a file; in
            // blankj's ALog this switch turns writing logs to a file on or off.
            return this;
        }

        /** The border around the message. */
        public Builder d(boolean on) {
            logBorder = on;
            return this;
        }

        /** The lowest level printed, one of Log's levels. */
        public Builder a(int level) {
            filter = level;
            return this;
        }
    }
}
