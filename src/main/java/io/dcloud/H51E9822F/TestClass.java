/*
 * publish regenerates the video with TXVideoEditer, then uploads it with TXUGCPublish. Its
 * listener updates the static progress fields and, through setCache, stores a status string in
 * UserApplication that getStates returns. states is 2 when publish starts, 0 while uploading, 1 on
 * success and -1 on failure, and getMsg maps it to text. m_sUrl is separate and changes only
 * through its two accessors.
 */
package io.dcloud.H51E9822F;

import android.content.Context;

import com.tencent.ugc.TXVideoEditer;

import io.dcloud.H51E9822F.videoupload.TXUGCPublish;
import io.dcloud.H51E9822F.videoupload.TXUGCPublishTypeDef;
import io.dcloud.application.UserApplication;

import java.io.File;

public class TestClass {
    public static long totalByte;
    public static long currentByte;
    /**
     * 2 right after publish begins, before the first progress callback. getMsg has no text for 2
     * and returns "111".
     */
    public static int states;
    public static File cacheDir;
    private static String msg;
    public static String m_sUrl = "";

    public static void setVideoUrl(String url) {
        m_sUrl = url;
    }

    public static String getVideoUrl() {
        return m_sUrl;
    }


    public static long GetTotalByte() {
        return totalByte;
    }

    public static long GetCurrentByte(){
        return currentByte;
    }




    public static int GetMessage(int q, int a){
        return q + a;
    }

    /**
     * Reads the states field, which publish sets beside each status text; any value other than 1,
     * 0 or -1 gives "111".
     */
    public static String getMsg() {
        String ret = "111";
        if (states == 1) {
            ret = "上传成功！";
        } else if (states == 0) {
            ret = "正在上传！";
        } else if (states == -1) {
            ret = "上传失败！";
        }
        return ret;
    }
    private static String index = "cache";

    public static void setCache(String cache) {
        UserApplication.setname(cache);
    }

    public static String getStates() {
        return getCache();
    }

    private static String getCache() {
        return UserApplication.getname();


    }

    public static void rebuildVideo(Context context, String videoPath){
        TXVideoEditer txVideoEditer = new TXVideoEditer(context);
        txVideoEditer.generateVideo(20, videoPath);
    }
    public static void publish(Context context, String signature, String videoPath,
                               String coverPath) {
        cacheDir = context.getCacheDir();
        // Status is reset before the upload starts, so pollers never see a previous run's success
        // or failure.
        states = 2;
        setCache("{states:'2','message':'','currentByte':'0','totalByte':'0'}");
        rebuildVideo(context, videoPath);
        TXUGCPublish videoPublish = new TXUGCPublish(
                context, "YOUR_TX_UGC_ID");
        videoPublish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            // 上传进度回调
            public void onPublishProgress(long uploadBytes, long totalBytes) {
                currentByte = uploadBytes;
                totalByte = totalBytes;
                states = 0;
                // Uploading 512 of 2048 bytes stores
                // {states:'0','message':'','currentByte':'512','totalByte':'2048'}.
                setCache("{states:'0','message':'','currentByte':'" + uploadBytes + "','totalByte':'" + totalBytes + "'}");
            }

            // 上传结果回调
            public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
                // retCode 0 means success and its string carries videoURL. Any other code stores
                // descMsg in msg and appends it to the failure message.
                if (result.retCode == 0) {
                    states = 1;
                    setCache("{states:'1','message':'success','videoUrl':'" + result.videoURL + "'}");
                } else {
                    msg = result.descMsg;
                    states = -1;
                    setCache("{states:'-1','message':'上传失败!" + msg + "'}");
                }
            }
        });
        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = signature;
        param.videoPath = videoPath;
        param.coverPath = coverPath;
        // Results arrive later through the listener set above. This call's own return does not
        // report them.
        videoPublish.publishVideo(param);
    }
}
