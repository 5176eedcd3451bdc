/*
 * Runs each publish on a new thread and reports cumulative bytes over the video and then the
 * cover. The result keeps retCode 0 with a file URL on success, or gets -1 with the exception
 * message on failure.
 */
package io.dcloud.H51E9822F.videoupload;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Replacement of the video upload module: on its own thread it copies the video, and the cover
 * when one is given, in chunks into the folder that stands for the video service (system property
 * "videoupload.dir", by default videoupload under the temp folder), reporting progress after each
 * chunk and the stored video's URL at the end.
 */
public class TXUGCPublish {
    private TXUGCPublishTypeDef.ITXVideoPublishListener mListener;

    public TXUGCPublish(Context context, String customID) {
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    /**
     * Returns nothing here, while the SDK's publishVideo returns an int code telling whether the
     * upload started.
     */
    public void publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        final TXUGCPublishTypeDef.ITXVideoPublishListener listener = mListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                try {
                    result.videoURL = upload(param, listener);
                } catch (Exception e) {
                    result.retCode = -1;
                    result.descMsg = e.getMessage();
                }
                listener.onPublishComplete(result);
            }
        }).start();
    }

    private static String upload(TXUGCPublishTypeDef.TXPublishParam param,
                                 TXUGCPublishTypeDef.ITXVideoPublishListener listener) throws Exception {
        if (param.signature == null || param.signature.isEmpty()) throw new Exception("signature is empty");
        File video = new File(param.videoPath);
        if (!video.isFile() || !video.canRead()) throw new Exception("cannot read video " + param.videoPath);
        File cover = param.coverPath == null || param.coverPath.isEmpty() ? null : new File(param.coverPath);
        if (cover != null && !cover.canRead()) throw new Exception("cannot read cover " + param.coverPath);

        File dir = new File(System.getProperty("videoupload.dir",
                new File(System.getProperty("java.io.tmpdir"), "videoupload").getPath()), UUID.randomUUID().toString());
        if (!dir.mkdirs()) throw new Exception("cannot create " + dir);

        long total = video.length() + (cover == null ? 0 : cover.length());
        File stored = new File(dir, video.getName());
        long done = copy(video, stored, 0, total, listener);
        if (cover != null) copy(cover, new File(dir, "cover-" + cover.getName()), done, total, listener);
        return stored.toURI().toString();
    }

    private static long copy(File from, File to, long done, long total,
                             TXUGCPublishTypeDef.ITXVideoPublishListener listener) throws Exception {
        byte[] chunk = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
                done += n;
                listener.onPublishProgress(done, total);
            }
        }
        return done;
    }
}
