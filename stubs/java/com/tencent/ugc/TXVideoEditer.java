/*
 * Unlike the SDK's editor, which renders into the output path, both members here do nothing.
 */
package com.tencent.ugc;

import android.content.Context;

/**
 * Stand-in for the video editing SDK, a renderer that is not rebuilt here: generateVideo leaves
 * the video at that path as it is.
 */
public class TXVideoEditer {
    public TXVideoEditer(Context context) {
    }

    public void generateVideo(int videoCompressed, String videoOutputPath) {
    }
}
