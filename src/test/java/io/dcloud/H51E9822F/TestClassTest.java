/*
 * Publishes through TestClass while the upload stub stores files in a per-test temporary folder,
 * then checks the status string, byte counters and messages after a success and after failures.
 */
package io.dcloud.H51E9822F;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.application.UserApplication;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TestClassTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    String publishAndWait(String signature, String video) throws Exception {
        // The upload stub reads this property for each upload, so stored files land in the rule's
        // folder, which is deleted after the test.
        System.setProperty("videoupload.dir", tmp.getRoot().getPath());
        TestClass.publish(RuntimeEnvironment.getApplication(), signature, video, null);
        // Waits up to 1000 × 10 ms, about ten seconds, for states '1' or '-1'; on timeout it
        // returns whatever status is current.
        for (int i = 0; i < 1000 && !TestClass.getStates().matches(".*states:'-?1'.*"); ++ i) Thread.sleep(10);
        return TestClass.getStates();
    }

    @Test
    public void publishStoresTheVideoAndReportsItsUrl() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UserApplication);
        // 204,800 seeded random bytes take four 64 KiB chunks in the stub, and with no cover both
        // counters end at that length.
        byte[] data = new byte[200 * 1024];
        new java.util.Random(1).nextBytes(data);
        File video = tmp.newFile("clip.mp4");
        Files.write(video.toPath(), data);

        String status = publishAndWait("sig", video.getPath());
        assertTrue(status, status.startsWith("{states:'1','message':'success','videoUrl':'file:"));
        // The URL runs from "file:" to just before the final quote and brace.
        String url = status.substring(status.indexOf("file:"), status.length() - 2);
        assertArrayEquals(data, Files.readAllBytes(new File(new URI(url)).toPath()));
        assertEquals(data.length, TestClass.GetCurrentByte());
        assertEquals(data.length, TestClass.GetTotalByte());
        assertEquals("上传成功！", TestClass.getMsg());
        assertEquals(5, TestClass.GetMessage(2, 3));
    }

    @Test
    public void publishFailureReportsTheReason() throws Exception {
        File video = tmp.newFile("clip.mp4");
        // The stub's exception message follows the failure prefix in the status, and a missing
        // video fails as well.
        assertEquals("{states:'-1','message':'上传失败!signature is empty'}", publishAndWait("", video.getPath()));
        assertEquals("上传失败！", TestClass.getMsg());
        assertTrue(publishAndWait("sig", new File(tmp.getRoot(), "missing.mp4").getPath()).startsWith("{states:'-1'"));
    }
}
