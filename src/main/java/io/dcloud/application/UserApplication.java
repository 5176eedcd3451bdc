/*
 * Keeps one process-wide string in a volatile static, so a value set on one thread is seen by
 * reads on any other without locking.
 */
package io.dcloud.application;

import android.app.Application;

/**
 * The app's Application; it keeps the status text that TestClass.publish writes and
 * TestClass.getStates reads.
 */
public class UserApplication extends Application {
    private static volatile String name;

    public static void setname(String text) {
        name = text;
    }

    public static String getname() {
        return name;
    }
}
