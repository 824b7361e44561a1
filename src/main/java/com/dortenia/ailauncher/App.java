/*
 * Starts the floating-ball service when the application process is created, but only if the
 * persist.sys.rkai.launcher property reads exactly "1".
 */
package com.dortenia.ailauncher;

import android.app.Application;
import android.content.Intent;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        if (SystemPropUtils.getProp("persist.sys.rkai.launcher").equals("1")) {
            Intent intent = new Intent(this, FloatballService.class);
            startService(intent);
        }
    }
}
