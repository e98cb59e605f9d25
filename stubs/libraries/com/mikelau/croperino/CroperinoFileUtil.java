// Stands in for com.mikelau:croperino's CroperinoFileUtil (not downloadable here): the shared temp
// file and copying a gallery pick into it.
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {

    /**
     * The one temp file every Croperino step reads and writes.
     */
    public static File getTempFile() {
        return new File(System.getProperty("java.io.tmpdir"), "croperino_temp.jpg");
    }

    /**
     * Copies the picked content uri of data into getTempFile(). Failures are left for the caller
     * to notice as a missing or stale temp file.
     */
    public static void newGalleryFile(Intent data, Activity activity) {
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(getTempFile())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            android.util.Log.d("CroperinoFileUtil", String.valueOf(e.getMessage()));
        }
    }
}
