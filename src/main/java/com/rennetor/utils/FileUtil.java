/*
 * Static file helpers: writing and reading UTF-8 text, summing or deleting a directory tree by
 * recursion, and shrinking an image into a JPEG copy. saveFile and saveBitmap both create missing
 * parent directories before opening the output stream. Both report write errors only by printing
 * the stack trace, so callers never see an exception. getComp first reads only the image bounds to
 * pick a power-of-two sample size, then decodes at that size. If the result is still too wide it
 * scales it to the exact width, then hands the bitmap to the shared saveBitmap writer.
 */
package com.rennetor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennetor.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtil {

    /**
     * 应用目录在应用私有存储中（GApp），总是可用
     */
    public static boolean isHasSdcard() {
        return true;
    }

    /**
     * Overwrites the file at path with the text encoded as UTF-8; any failure, including a path
     * whose getParentFile is null, is caught and printed rather than thrown.
     */
    public static void saveFile(String path, String text) {
        try {
            File f = new File(path);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                // Closing in finally releases the file descriptor even when the write throws.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件不存在或读取失败时返回 ""
     */
    public static String readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                // Copies in 4 KB chunks until read reports no more bytes.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // Decoding once, after all bytes are collected, avoids splitting a multi-byte UTF-8
            // character across chunk borders.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * init 加上 path 下所有文件的字节数
     */
    public static long getFileSize(String path, long init) {
        File f = new File(path);
        File[] files = f.listFiles();
        // listFiles gives null for anything that is not a readable directory, so that case is a
        // leaf whose length is added. A directory adds only its children's sizes, passing the
        // running total down; e.g. a folder holding files of 10 and 20 bytes, called with init 0,
        // returns 30.
        if (files == null) {
            return init + f.length();
        }
        for (File c : files) {
            init = getFileSize(c.getAbsolutePath(), init);
        }
        return init;
    }

    /**
     * Depth-first: children are deleted before the directory itself, because File.delete removes a
     * directory only when it is empty.
     */
    public static void deleteFolderOrFile(String path) {
        File f = new File(path);
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) {
                deleteFolderOrFile(c.getAbsolutePath());
            }
        }
        f.delete();
    }

    /**
     * 按宽度不超过 maxW 缩放并压缩为 JPEG，存到 PHOTO_PATH，返回新路径；失败时返回原路径
     */
    public static String getComp(String imgPath, int maxW) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode fills outWidth and outHeight without
        // allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // Doubles the sample size while halving again would still leave the width at least maxW,
        // so the decoded width stays at or above maxW. Example: width 3000, maxW 800: 3000/2 =
        // 1500 ≥ 800 gives 2, then 3000/4 = 750 < 800 stops, decoding about 1500 wide.
        while (opts.outWidth / (opts.inSampleSize * 2) >= maxW) {
            opts.inSampleSize *= 2;
        }
        Bitmap bm = BitmapFactory.decodeFile(imgPath, opts);
        if (bm == null) {
            return imgPath;
        }
        // Sampling only reaches powers of two, so a final scale brings the width to exactly maxW
        // and keeps the aspect ratio; e.g. 1500x1000 becomes 800x533 by integer division.
        if (bm.getWidth() > maxW) {
            Bitmap s = Bitmap.createScaledBitmap(bm, maxW, bm.getHeight() * maxW / bm.getWidth(), true);
            // The larger decoded bitmap is recycled at once to free its pixel memory before
            // saving.
            bm.recycle();
            bm = s;
        }
        // nanoTime in the name gives each compressed copy its own file.
        String path = Global.PHOTO_PATH + "/comp_" + System.nanoTime() + ".jpg";
        saveBitmap(bm, path, Bitmap.CompressFormat.JPEG, 80);
        bm.recycle();
        // saveBitmap swallows errors, so the file's existence is the only sign the write worked;
        // otherwise the caller gets the untouched original path.
        return new File(path).exists() ? path : imgPath;
    }

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality value here.
     */
    public static void saveDrawableToCache(Bitmap bitmap, String path) {
        saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Shared writer for the JPEG and PNG output. Like saveFile, it creates parent directories and
     * prints rather than throws on failure. It does not recycle bm, so the caller keeps ownership
     * of the bitmap.
     */
    private static void saveBitmap(Bitmap bm, String path, Bitmap.CompressFormat format, int quality) {
        try {
            File f = new File(path);
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            try {
                bm.compress(format, quality, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
