/*
 * Keeps one Bluetooth serial-port (RFCOMM) client connection in static fields that every
 * synchronized method shares, so only one call runs at a time. zzInit must run first, because it
 * fetches the default adapter and sets the service UUID. zzConn opens a socket to an address and
 * keeps its input and output streams. zzWrite and zzRead use those streams, and zzDisConn closes
 * them. zzInit returns "on", "off" or null. Every other method that returns a String gives null on
 * success and an error text on failure.
 */
package io.dcloud.H51E9822F;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class CzzSppUtil {
    /**
     * Set by zzConn before its adapter checks, so it holds the requested id even when connecting
     * failed. Only zzDisConn clears it.
     */
    private static String mCurBpId;
    private static BluetoothAdapter mAdapter;
    /**
     * Once zzConn returns, a non-null socket means connect succeeded and both streams were
     * obtained, because each failing step nulls it again.
     */
    private static BluetoothSocket mSocket;
    private static InputStream mInStream;
    private static OutputStream mOutStream;
    private static UUID mSPPUUID;

    public synchronized static String zzCurBpId() {
        return mCurBpId;
    }

    /**
     * Later calls do not fetch the adapter again and only report its state. With no adapter it
     * returns null and leaves mAdapter null, so the next call tries again.
     */
    public synchronized static String zzInit() { //初始化适配器.
        if (mAdapter != null) {
            return mAdapter.isEnabled() ? "on" : "off";
        }

        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mAdapter == null) return null;

        // Serial Port Profile service UUID, used for every socket this class creates.
        mSPPUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        return mAdapter.isEnabled() ? "on" : "off";
    }

    /**
     * Only starts the adapter's asynchronous scan. Devices it finds are not collected here.
     */
    public synchronized static String zzStartDiscovery() { //搜索蓝牙
        if (mAdapter == null) return "设备不支持蓝牙";
        if (! mAdapter.isEnabled()) return "蓝牙未打开";

        try {
            if (! mAdapter.startDiscovery()) return "调用api错误";
        } catch (Exception e) {
            return e.getMessage();
        }

        return null;
    }

    public synchronized static String zzConn(String bpid) { //连接蓝牙.
        if (bpid == null) return "蓝牙id不能为null";
        if (bpid.isEmpty()) return "蓝牙id不能为空";
        // The same id keeps the open socket. A different id closes the old one first, which also
        // clears mCurBpId until the next line sets it.
        if (mSocket != null && ! bpid.equals(mCurBpId)) zzDisConn(); //换了设备, 先断开旧的.
        mCurBpId = bpid;

        if (mAdapter == null) return "设备不支持蓝牙";
        if (! mAdapter.isEnabled()) return "蓝牙未打开";

        // Returns success without reconnecting while the socket to this bpid is open.
        if (mSocket != null) return null; //已连接.

        BluetoothDevice dev;

        try {
            dev = mAdapter.getRemoteDevice(bpid);
        } catch (Exception e) {
            return e.getMessage();
        }

        try {
            mSocket = dev.createInsecureRfcommSocketToServiceRecord(mSPPUUID);
        } catch (Exception e) {
            mSocket = null;
            return e.getMessage();
        }

        try {
            // The method is synchronized, so every other call on this class waits until connect
            // returns.
            mSocket.connect();  //会一直堵塞, 直至连接上或超时.
        } catch(Exception e) {
            try { mSocket.close(); }catch(Exception ee){}
            mSocket = null;
            return e.getMessage();
        }

        // Each failure from here on closes what earlier steps opened, so a failed call leaves the
        // socket and both streams null.
        try {
            mInStream = mSocket.getInputStream();
        } catch (Exception e) {
            mInStream = null;
            try { mSocket.close(); }catch(Exception ee){}
            mSocket = null;
            return e.getMessage();
        }

        try {
            mOutStream = mSocket.getOutputStream();
        } catch (Exception e) {
            mOutStream = null;
            try { mInStream.close(); }catch(Exception ee){}
            mInStream = null;
            try { mSocket.close(); }catch(Exception ee){}
            mSocket = null;
            return e.getMessage();
        }

        return null;
    }

    /**
     * Closes the streams before their socket, and does nothing when nothing is open.
     */
    public synchronized static void zzDisConn() {
        if (mOutStream != null) {
            try { mOutStream.close(); } catch (Exception e) {}
            mOutStream = null;
        }

        if (mInStream != null) {
            try { mInStream.close(); } catch (Exception e) {}
            mInStream = null;
        }

        if (mSocket != null) {
            try { mSocket.close(); } catch (Exception e) {}
            mSocket = null;
        }

        mCurBpId = null;
    }

    public synchronized static String zzWrite(byte[] buf) { //发送数据.
        if (mOutStream == null) return "蓝牙未连接";

        // A null buf is not checked. An empty one succeeds without writing.
        int total = buf.length;
        if (total == 0) return null;

        int cnt = 100;
        // Rounds up to whole 100-byte chunks. For 250 bytes: needs = (250 + 99) / 100 = 3, giving
        // [0,100), [100,200) and [200,250).
        int needs = (total + cnt - 1) / cnt;

        int l, r;

        for (int i = 0; i < needs; ++ i) {
            l = i * cnt;
            r = (i + 1) * cnt;

            // Clamps the last chunk to the end of buf.
            if (r > total) r = total;

            try {
                mOutStream.write(buf, l, r - l);
                mOutStream.flush();
            } catch (Exception e) {
                zzDisConn(); //发送失败, 马上断开.
                return e.getMessage();
            }
        }

        return null;
    }

    public synchronized static boolean zzIsConnOk() { //是否连接上有效.
        if (mSocket == null) return false;
        return mSocket.isConnected();
    }

    /**
     * Drains only the bytes already buffered, one byte per read, and stops at 1024. With 1500
     * bytes waiting, it returns the first 1024 and leaves the rest for the next call. Returns null
     * when nothing is waiting or when reading throws.
     */
    public synchronized static byte[] zzRead() { //看是否有收到数据.
        if (mInStream == null) return null;

        byte[] buf = new byte[1024];
        int cur = 0;

        try {
            while (true) {
                // Checking available first keeps the read from blocking when no data has arrived.
                if (mInStream.available() <= 0) break;
                mInStream.read(buf, cur, 1);
                ++ cur;
                if (cur >= 1024) break;
            }
        } catch (Exception e) {
            return null;
        }

        if (cur > 0) {
            return Arrays.copyOfRange(buf, 0, cur);
        }

        return null;
    }
}
