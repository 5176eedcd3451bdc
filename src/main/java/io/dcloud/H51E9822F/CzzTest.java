/*
 * zzStart fetches the default adapter. zzConn stores the caller's callback, reports "zzstart" on
 * the calling thread, then starts a thread that sends "zzgoon 0" through "zzgoon 99", one second
 * apart.
 */
package io.dcloud.H51E9822F;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

public class CzzTest {
    static int mIsConn = 0;
    static int mInJob = 0;
    static boolean mBuzy = false; //忙碌中.

    public static int zzIsConn() {
        return mIsConn;
    }

    static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Shared with the job thread. A later zzConn replaces it, so a job already running sends to
     * the new callback.
     */
    static IzzJsCallbacker mCallbacker = null;

    public static void zzStart() {
        Log.d("(http://zza)", "123 abc");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static void zzConn(String addr, IzzJsCallbacker callbacker) {
        mCallbacker = callbacker;

        mCallbacker.zzCallback("zzstart");

        CzzConnJob job = new CzzConnJob();
        Thread testThread = new Thread(job);
        testThread.start();
    }

    static class CzzConnJob implements Runnable {
        @Override
        public void run() {
            for (int i = 0; i < 100; ++ i) {
                mCallbacker.zzCallback("zzgoon " + i);
                try {
                    Thread.sleep(1000);
                } catch(Exception e) {}
            }
        }
    }
}
