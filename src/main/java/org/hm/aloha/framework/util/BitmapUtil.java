/*
 * Saves bitmaps as JPEG files and reads images from content URIs, optionally shrinking large ones
 * while decoding. Sampled reading makes two passes through decode: the first reads only the image
 * size, and the second decodes the pixels at a power-of-two sample size derived from it. Errors
 * are printed and become a silent return or null.
 */
package org.hm.aloha.framework.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的读取与保存
 */
public class BitmapUtil {

    /**
     * 缩小读取时，长边不超过这个像素数
     */
    private static final int SAMPLE_MAX_SIDE = 1024;

    private BitmapUtil() {
    }

    /**
     * 把图片以 JPEG 格式保存到 path，目录不存在时先创建
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取 uri 指向的图片；sample 为 true 时按 2 的幂缩小，使长边不超过 1024 像素。
     * 读取失败时返回 null
     */
    public static Bitmap getBitmapByUri(ContentResolver resolver, Uri uri, boolean sample) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (sample) {
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
                // returns no pixels.
                decode(resolver, uri, options);
                int inSampleSize = 1;
                int maxSide = Math.max(options.outWidth, options.outHeight);
                // For example, for a 3000x2000 image the loop tests 3000, 1500 and 750, so
                // inSampleSize becomes 4 and the result is about 750x500.
                while (maxSide / inSampleSize > SAMPLE_MAX_SIDE) {
                    inSampleSize *= 2;
                }
                // Fresh options keep the bounds-only flag from carrying over into the real decode.
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
            }
            return decode(resolver, uri, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws FileNotFoundException {
        // Each call opens its own stream, because the first pass has consumed the previous one.
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
