/*
 * Each of three demos runs only when all its system properties are set, and otherwise prints why
 * it was skipped, so one run can try any subset. The Bluetooth demo drives CzzSppUtilA step by
 * step, waiting on its callbacks. It plays the robot by reading the socket's output sink and
 * writing a reply into its input feeder. The publish demo polls TestClass's status until the
 * upload ends.
 */
package io.dcloud.H51E9822F;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Does the app page's part: calls the classes as a page would, on the input given as system
 * properties (see README), and prints what comes back. Robolectric is the Android host and its
 * Bluetooth shadows stand for the radio and the robot.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    static void say(String s) {
        System.out.println(s);
    }

    @Test
    public void run() throws Exception {
        String addr = System.getProperty("addr");
        String send = System.getProperty("send");
        String reply = System.getProperty("reply");
        // All three values are needed, since the robot's reply is part of the exchange.
        if (addr == null || send == null || reply == null) say("no -Daddr, -Dsend and -Dreply: Bluetooth skipped");
        else bluetooth(addr, send, reply);
        if (addr == null) say("no -Daddr: CzzTest skipped");
        else callbackCheck(addr);
        String signature = System.getProperty("signature");
        String video = System.getProperty("video");
        if (signature == null || video == null) say("no -Dsignature and -Dvideo: publish skipped");
        else publish(signature, video, System.getProperty("cover"));
    }

    void bluetooth(String addr, String send, String reply) throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BlockingQueue<Boolean> ok = new LinkedBlockingQueue<>();
        // Prints each result and queues it, so each step can wait for the previous one to finish.
        IzzJsBoolCallbacker onok = b -> { say("  callback: " + b); ok.add(b); };
        BlockingQueue<String> read = new LinkedBlockingQueue<>();
        say("zzInit: " + CzzSppUtilA.zzInit((a, buf) -> read.add(a + ": " + new String(buf, UTF_8))));
        say("zzStartDiscovery");
        CzzSppUtilA.zzStartDiscovery(onok);
        // The result is not checked; a timeout or false just moves on.
        ok.poll(5, TimeUnit.SECONDS);
        say("zzConn " + addr);
        CzzSppUtilA.zzConn(addr, onok);
        // Stops if connect reports false or gives no answer within five seconds (poll returns
        // null).
        if (!Boolean.TRUE.equals(ok.poll(5, TimeUnit.SECONDS))) return;
        say("zzWrite " + send);
        CzzSppUtilA.zzWrite(send.getBytes(UTF_8), onok);
        ok.poll(5, TimeUnit.SECONDS);

        ShadowBluetoothSocket robot = CzzSppUtilTest.robot();
        // Sizes the buffer from what the sink holds now; the write callback has already fired, so
        // the sent bytes are expected to be there.
        byte[] got = new byte[robot.getOutputStreamSink().available()];
        robot.getOutputStreamSink().read(got);
        say("robot received: " + new String(got, UTF_8) + "; robot replies: " + reply);
        // The reply reaches the polling thread, which hands it to the zzInit callback and thus to
        // the read queue.
        robot.getInputStreamFeeder().write(reply.getBytes(UTF_8));
        say("page received from " + read.poll(5, TimeUnit.SECONDS));

        say("zzDisConn");
        CzzSppUtilA.zzDisConn(onok);
        ok.poll(5, TimeUnit.SECONDS);
        say("zzCurBpId: " + CzzSppUtil.zzCurBpId() + ", zzIsConnOk: " + CzzSppUtil.zzIsConnOk());
    }

    void callbackCheck(String addr) throws Exception {
        CzzTest.zzStart();
        CzzTest.zzConn(addr, msg -> say("CzzTest: " + msg));
        // CzzTest keeps sending by itself, so 3.5 seconds lets the start message and a few
        // once-a-second messages print.
        Thread.sleep(3500);
    }

    void publish(String signature, String video, String cover) throws Exception {
        TestClass.publish(RuntimeEnvironment.getApplication(), signature, video, cover);
        String last = "";
        // At most 6000 checks 10 ms apart, about a minute, and it ends early once the status shows
        // states '1' or '-1'.
        for (int i = 0; i < 6000 && !last.matches(".*states:'-?1'.*"); ++ i) {
            String now = TestClass.getStates();
            // Only changed statuses are printed, so the loop does not print the same line every 10
            // ms.
            if (!now.equals(last)) {
                say(now + " " + TestClass.getMsg() + " " + TestClass.GetCurrentByte() + "/" + TestClass.GetTotalByte());
                last = now;
            }
            Thread.sleep(10);
        }
        if (last.contains("videoUrl:'")) {
            TestClass.setVideoUrl(last.substring(last.indexOf("videoUrl:'") + 10, last.length() - 2));
            say("video URL: " + TestClass.getVideoUrl());
        }
    }
}
