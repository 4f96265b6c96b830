/*
 * Keeps a static handle to the running application object and sets up the ALog logger, tagged
 * "TDS", when the process starts.
 */
package com.client.tds.app.tdsandroid.app;

import android.app.Application;

import com.blankj.ALog;
import com.client.tds.app.tdsandroid.util.StringUtils;

public class TdsApplication extends Application {

    public static TdsApplication instance;

    private void initLogger() {
        // 日志开关
        boolean isPrintLog = !StringUtils.equalsNullSafe("release", "release");
        new ALog.Builder(this)
                .a(isPrintLog)
                .a("TDS")
                .b(true)
                .c(false)
                .d(true)
                .a(1);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned during onCreate, so the static field stays null until Android creates the
        // application.
        instance = this;

        // 初始化日志
        initLogger();

    }
}
