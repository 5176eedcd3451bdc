/*
 * Checks that after zzStart, CzzTest's zzConn delivers a start message at once and then numbered
 * messages about one second apart, while zzIsConn reports 0.
 */
package io.dcloud.H51E9822F;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CzzTestTest {
    @Test
    public void callbackerGetsStartThenOneMessageASecond() throws Exception {
        CzzTest.zzStart();
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        CzzTest.zzConn("00:11:22:33:44:55", got::add);
        // poll without a timeout, so the start message must already be queued when zzConn returns.
        assertEquals("zzstart", got.poll());
        assertEquals("zzgoon 0", got.poll(1, TimeUnit.SECONDS));
        long t = System.nanoTime();
        assertEquals("zzgoon 1", got.poll(3, TimeUnit.SECONDS));
        // The second numbered message must follow the first by 1000 ms, give or take 300.
        assertEquals(1000, (System.nanoTime() - t) / 1e6, 300);
        assertEquals(0, CzzTest.zzIsConn());
    }
}
