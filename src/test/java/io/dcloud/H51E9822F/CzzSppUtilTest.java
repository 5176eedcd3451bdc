/*
 * Runs the Bluetooth serial helpers under Robolectric. Its shadow adapter stands for the radio,
 * and its shadow socket gives an output sink and an input feeder, so each test can play the remote
 * device. CzzSppUtil holds the adapter, socket, streams and current id in static fields.
 * CzzSppUtilA's async calls share that state, and its polling thread passes incoming bytes to the
 * callback given to zzInit. Each test therefore starts with those fields cleared and the async
 * side marked busy, and ends by disconnecting.
 */
package io.dcloud.H51E9822F;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CzzSppUtilTest {
    static final String ADDR = "00:11:22:33:44:55";

    @Before
    public void clearState() {
        // Static state can carry over from one test to the next, so each connection field is set
        // to null by name. ReflectionHelpers throws if CzzSppUtil no longer has a field of that
        // name.
        for (String f : new String[] {"mCurBpId", "mAdapter", "mSocket", "mInStream", "mOutStream", "mSPPUUID"}) {
            ReflectionHelpers.setStaticField(CzzSppUtil.class, f, null);
        }
        // Busy keeps the polling thread that an earlier test started away from this test's streams.
        ReflectionHelpers.setStaticField(CzzSppUtilA.class, "mBuzy", true);
    }

    @After
    public void disconnect() {
        // Runs after every test, failed ones too, so no open socket reaches the next test.
        CzzSppUtil.zzDisConn();
    }

    static void adapterOn() {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static BluetoothSocket socket() {
        return ReflectionHelpers.getStaticField(CzzSppUtil.class, "mSocket");
    }

    static ShadowBluetoothSocket robot() {
        return Shadows.shadowOf(socket());
    }

    static byte[] take(InputStream in, int n) throws IOException {
        byte[] got = new byte[n];
        // One read may return fewer bytes than asked, so this loops until n bytes are gathered and
        // blocks while the sink is still short.
        for (int off = 0; off < n; ) off += in.read(got, off, n - off);
        return got;
    }

    @Test
    public void initReportsAdapterStateAndKeepsFirstAdapter() {
        assertEquals("off", CzzSppUtil.zzInit());
        Object first = ReflectionHelpers.getStaticField(CzzSppUtil.class, "mAdapter");
        adapterOn();
        assertEquals("on", CzzSppUtil.zzInit());
        // A second zzInit keeps the adapter it already holds and reports only whether it is now
        // enabled.
        assertSame(first, ReflectionHelpers.getStaticField(CzzSppUtil.class, "mAdapter"));
    }

    @Test
    public void noAdapter() {
        // With Bluetooth unsupported the shadow default adapter is null. zzInit then returns null,
        // and the other calls return the not-supported message as text.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertNull(CzzSppUtil.zzInit());
        assertEquals("设备不支持蓝牙", CzzSppUtil.zzStartDiscovery());
        assertEquals("设备不支持蓝牙", CzzSppUtil.zzConn(ADDR));
    }

    @Test
    public void adapterOffRefusesDiscoveryAndConnect() {
        CzzSppUtil.zzInit();
        // The adapter stays disabled here, so after zzInit both discovery and connect are refused
        // with the Bluetooth-off message.
        assertEquals("蓝牙未打开", CzzSppUtil.zzStartDiscovery());
        assertEquals("蓝牙未打开", CzzSppUtil.zzConn(ADDR));
    }

    @Test
    public void discoveryStarts() {
        adapterOn();
        CzzSppUtil.zzInit();
        // A null return means success, as it does for zzConn and zzWrite.
        assertNull(CzzSppUtil.zzStartDiscovery());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void connectWriteReadDisconnect() throws Exception {
        adapterOn();
        CzzSppUtil.zzInit();
        assertNull(CzzSppUtil.zzConn(ADDR));
        assertTrue(CzzSppUtil.zzIsConnOk());
        assertEquals(ADDR, CzzSppUtil.zzCurBpId());

        byte[] sent = new byte[250];
        // The cast wraps values above 127 to negative bytes, so the 250-byte pattern also shows
        // that sign and chunk boundaries leave the data intact.
        for (int i = 0; i < sent.length; ++ i) sent[i] = (byte) i;
        assertNull(CzzSppUtil.zzWrite(sent));
        assertArrayEquals(sent, take(robot().getOutputStreamSink(), sent.length));

        robot().getInputStreamFeeder().write("pong".getBytes());
        // The four fed bytes come back from one zzRead, and a second call returns null when
        // nothing is waiting.
        assertEquals("pong", new String(CzzSppUtil.zzRead()));
        assertNull(CzzSppUtil.zzRead());

        // The socket is taken before the disconnect, because zzDisConn clears mSocket and socket()
        // would then give null.
        BluetoothSocket socket = socket();
        CzzSppUtil.zzDisConn();
        assertFalse(socket.isConnected());
        assertNull(CzzSppUtil.zzCurBpId());
        assertFalse(CzzSppUtil.zzIsConnOk());
        assertEquals("蓝牙未连接", CzzSppUtil.zzWrite(sent));
        assertNull(CzzSppUtil.zzRead());
    }

    @Test
    public void connectToAnotherIdDropsTheOldLink() {
        adapterOn();
        CzzSppUtil.zzInit();
        assertNull(CzzSppUtil.zzConn(ADDR));
        BluetoothSocket first = socket();
        assertNull(CzzSppUtil.zzConn(ADDR));
        assertSame(first, socket());

        // A different id closes the first socket before it opens a new one, and becomes the
        // current id.
        assertNull(CzzSppUtil.zzConn("00:11:22:33:44:66"));
        assertFalse(first.isConnected());
        assertTrue(CzzSppUtil.zzIsConnOk());
        assertEquals("00:11:22:33:44:66", CzzSppUtil.zzCurBpId());
    }

    @Test
    public void writeSendsChunksOfAtMost100() {
        final List<Integer> chunks = new ArrayList<>();
        // Only mOutStream is set, with no adapter or socket, yet zzWrite succeeds. The override
        // records each write's length, which shows 250 bytes leaving as 100, 100 and 50.
        ReflectionHelpers.setStaticField(CzzSppUtil.class, "mOutStream", new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                chunks.add(len);
            }
        });
        assertNull(CzzSppUtil.zzWrite(new byte[250]));
        assertEquals(List.of(100, 100, 50), chunks);
    }

    @Test
    public void badIdsAreRefusedAndStayRecorded() {
        adapterOn();
        CzzSppUtil.zzInit();
        // Null and empty ids get separate messages. A malformed id still fails, but it is recorded
        // as the current id while the link stays down.
        assertEquals("蓝牙id不能为null", CzzSppUtil.zzConn(null));
        assertEquals("蓝牙id不能为空", CzzSppUtil.zzConn(""));
        assertNotNull(CzzSppUtil.zzConn("not-an-address"));
        assertEquals("not-an-address", CzzSppUtil.zzCurBpId());
        assertFalse(CzzSppUtil.zzIsConnOk());
    }

    @Test
    public void asyncCallsReportThroughCallbacks() throws Exception {
        adapterOn();
        // clearState marked the async side busy, and clearing the flag lets these calls run. Their
        // callbacks fire on another thread, so each step waits on a queue for up to five seconds.
        ReflectionHelpers.setStaticField(CzzSppUtilA.class, "mBuzy", false);
        BlockingQueue<Boolean> ok = new LinkedBlockingQueue<>();
        BlockingQueue<String> read = new LinkedBlockingQueue<>();
        assertEquals("on", CzzSppUtilA.zzInit((addr, buf) -> read.add(addr + " " + new String(buf))));

        CzzSppUtilA.zzStartDiscovery(ok::add);
        assertEquals(true, ok.poll(5, TimeUnit.SECONDS));
        CzzSppUtilA.zzConn(ADDR, ok::add);
        assertEquals(true, ok.poll(5, TimeUnit.SECONDS));
        CzzSppUtilA.zzWrite("ping".getBytes(), ok::add);
        assertEquals(true, ok.poll(5, TimeUnit.SECONDS));
        assertEquals("ping", new String(take(robot().getOutputStreamSink(), 4)));

        robot().getInputStreamFeeder().write("pong".getBytes());
        // The polling thread passes the current address together with the bytes to the zzInit
        // callback.
        assertEquals(ADDR + " pong", read.poll(5, TimeUnit.SECONDS));

        CzzSppUtilA.zzDisConn(ok::add);
        assertEquals(true, ok.poll(5, TimeUnit.SECONDS));
        assertNull(CzzSppUtil.zzCurBpId());
    }

    @Test
    public void repeatedInitHandsDataToTheNewCallbackOnly() throws Exception {
        adapterOn();
        BlockingQueue<String> before = new LinkedBlockingQueue<>();
        BlockingQueue<String> after = new LinkedBlockingQueue<>();
        CzzSppUtilA.zzInit((addr, buf) -> before.add(new String(buf)));
        CzzSppUtilA.zzInit((addr, buf) -> after.add(new String(buf)));
        assertNull(CzzSppUtil.zzConn(ADDR));
        // Busy is cleared only after the synchronous connect, so the polling thread starts reading
        // the new socket and hands data to the callback set by the second zzInit.
        ReflectionHelpers.setStaticField(CzzSppUtilA.class, "mBuzy", false);

        for (int i = 0; i < 3; ++ i) {
            robot().getInputStreamFeeder().write(("pong" + i).getBytes());
            assertEquals("pong" + i, after.poll(5, TimeUnit.SECONDS));
        }
        assertTrue(before.isEmpty());
    }

    /**
     * Every connect on a socket shadowed this way throws, like a device that refuses the link.
     */
    @Implements(BluetoothSocket.class)
    public static class RefusingSocket extends ShadowBluetoothSocket {
        @Implementation
        protected void connect() throws IOException {
            throw new IOException("refused");
        }
    }

    @Test
    @Config(shadows = RefusingSocket.class)
    public void refusedConnectLeavesNoSocket() {
        adapterOn();
        CzzSppUtil.zzInit();
        // zzConn returns the exception's message and keeps no failed socket.
        assertEquals("refused", CzzSppUtil.zzConn(ADDR));
        assertNull(socket());
        assertFalse(CzzSppUtil.zzIsConnOk());
    }

    @Test
    public void busyCallGetsFalseAtOnce() {
        // Because clearState left the flag busy, each async call reports false before it returns,
        // which a plain list checked at once can show, and the flag stays set.
        List<Boolean> got = new ArrayList<>();
        CzzSppUtilA.zzConn(ADDR, got::add);
        CzzSppUtilA.zzWrite(new byte[1], got::add);
        CzzSppUtilA.zzDisConn(got::add);
        CzzSppUtilA.zzStartDiscovery(got::add);
        assertEquals(List.of(false, false, false, false), got);
        assertTrue(CzzSppUtilA.zzBuzy());
    }
}
