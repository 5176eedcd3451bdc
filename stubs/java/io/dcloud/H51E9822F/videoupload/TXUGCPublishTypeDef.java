/*
 * Listener, parameter and result holders with public fields and no logic.
 */
package io.dcloud.H51E9822F.videoupload;

/**
 * Replacement of the video upload module's types: only what TestClass uses.
 */
public class TXUGCPublishTypeDef {
    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoURL;
    }
}
