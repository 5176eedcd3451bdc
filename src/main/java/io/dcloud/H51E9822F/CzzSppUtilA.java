/*
 * Runs CzzSppUtil's blocking calls on background threads and reports their results through
 * callbacks. zzInit starts one poller thread that wakes every 500 ms, reads any data received on
 * the current connection and passes it to the stored read callback. Discovery, connect, disconnect
 * and write each start a worker thread guarded by mBuzy. While one of them is in flight, further
 * commands fail at once with false and the poller skips its reads. Each worker first waits until a
 * poll read in progress ends, then calls CzzSppUtil. It clears mBuzy before invoking its callback.
 */
package io.dcloud.H51E9822F;

public class CzzSppUtilA {
    /**
     * Set under the class lock by the command methods and cleared by their workers. The poller
     * reads it without the lock.
     */
    private static volatile boolean mBuzy = false;
    /**
     * True only while the poller is inside CzzSppUtil.zzRead. Workers spin on it in 10 ms sleeps.
     */
    private static volatile boolean mReading = false;
    private static volatile IzzJsReadInfoCallbacker mOnRead;
    private static Thread mPoller;

    public static boolean zzBuzy() {
        return mBuzy;
    }

    /**
     * Starts the polling thread, which never ends, unless it already runs; each call hands it its
     * onread, so a repeat call (a page reload) replaces the callback.
     */
    public synchronized static String zzInit(final IzzJsReadInfoCallbacker onread) { //初始化适配器.
        mOnRead = onread;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    //做个500毫秒的轮询.
                    try {
                        Thread.sleep(500);
                    } catch(Exception e) {}

                    // Skips this tick while a command worker holds mBuzy.
                    if (mBuzy) continue;

                    String bpid = CzzSppUtil.zzCurBpId();
                    // A non-null id can remain after a failed connect. zzRead then returns null
                    // because no stream is open.
                    if (bpid == null || bpid.isEmpty()) continue; //没有连接上蓝牙.

                    mReading = true;
                    byte[] buf = CzzSppUtil.zzRead();
                    mReading = false;

                    if (buf == null || buf.length == 0) continue; //没有收到数据.

                    // Runs on the poller thread, so a slow callback delays the next poll. mOnRead
                    // is read on each tick, so data goes to the callback from the latest zzInit.
                    mOnRead.zzCallback(bpid, buf); //回传收到数据.
                }
            }
        });
        if (mPoller == null || ! mPoller.isAlive()) {
            mPoller = t;
            t.start();
        }

        // Passes on "on", "off", or null when the device has no adapter.
        return CzzSppUtil.zzInit();
    }

    public synchronized static void zzStartDiscovery(final IzzJsBoolCallbacker onok) { //搜索蓝牙.
        // mBuzy is tested and set inside this synchronized method, so two callers cannot both
        // pass. The loser gets false on its own thread.
        if (mBuzy) {
            onok.zzCallback(false);
            return;
        }

        mBuzy = true;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mReading) {
                    //等着结束.
                    try {
                        Thread.sleep(10);
                    } catch(Exception e) {}
                }

                String err = CzzSppUtil.zzStartDiscovery();

                // Cleared before the callback, so the callback can issue the next command without
                // being refused.
                mBuzy = false;
                onok.zzCallback(err == null);
            }
        });
        t.start();
    }

    public synchronized static void zzConn(final String bpid, final IzzJsBoolCallbacker onok) { //连接蓝牙.
        if (mBuzy) {
            onok.zzCallback(false);
            return;
        }

        mBuzy = true;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mReading) {
                    //等着结束.
                    try {
                        Thread.sleep(10);
                    } catch(Exception e) {}
                }

                String err = CzzSppUtil.zzConn(bpid);

                mBuzy = false;
                onok.zzCallback(err == null);
            }
        });
        t.start();
    }

    public synchronized static void zzDisConn(final IzzJsBoolCallbacker onok) { //断开连接.
        if (mBuzy) {
            onok.zzCallback(false);
            return;
        }

        mBuzy = true;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mReading) {
                    //等着结束.
                    try {
                        Thread.sleep(10);
                    } catch(Exception e) {}
                }

                CzzSppUtil.zzDisConn();

                mBuzy = false;
                // Reports true whatever closing does, since CzzSppUtil.zzDisConn swallows close
                // errors.
                onok.zzCallback(true);
            }
        });
        t.start();
    }

    public synchronized static void zzWrite(final byte[] buf, final IzzJsBoolCallbacker onok) { //发送数据.
        if (mBuzy) {
            onok.zzCallback(false);
            return;
        }

        mBuzy = true;

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mReading) {
                    //等着读数据结束.
                    try {
                        Thread.sleep(10);
                    } catch(Exception e) {}
                }

                // A failed write has already disconnected inside CzzSppUtil, so the poller's next
                // tick finds no id.
                String err = CzzSppUtil.zzWrite(buf);
                mBuzy = false;

                onok.zzCallback(err == null);
            }
        });
        t.start();
    }
}
