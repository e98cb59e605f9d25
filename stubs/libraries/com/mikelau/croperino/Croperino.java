// Stands in for com.mikelau:croperino's Croperino (not downloadable here). There is no cropping
// screen: runCropImage is a no-op that leaves the file as it is, so the "cropped" image is the
// uncropped temp file.
package com.mikelau.croperino;

import android.app.Activity;

import java.io.File;

public class Croperino {

    /**
     * No-op: starts nothing and leaves file unchanged. The arguments mirror the real call.
     */
    public static void runCropImage(File file, Activity activity, boolean isScalable, int aspectX,
                                    int aspectY, int color, int bgColor) {
    }
}
