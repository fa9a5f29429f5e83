package com.netease.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for AndroidPlugin.
 */
public class Utility {
    private static final String TAG = "Utility";
    /** Longest side a saved avatar keeps, the same bound as the whole-avatar scale. */
    private static final int MAX_SIDE = 1024;

    /**
     * Saves the bitmap as a JPEG in the public Pictures folder and has the media scanner add it, so the
     * gallery shows it. Returns false when there is no bitmap or the file can't be written.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) return false;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) return false;
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return false;
        } catch (IOException e) {
            Log.e(TAG, "saveImageToGallery: " + e);
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[] {file.getPath()}, new String[] {"image/jpeg"}, null);
        return true;
    }

    /**
     * Scales a bitmap whose longer side is over MAX_SIDE down to it, keeping the aspect ratio. Smaller
     * bitmaps are returned as they are.
     */
    public static Bitmap ImageCompressL(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIDE) return bitmap;
        float scale = (float) MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
