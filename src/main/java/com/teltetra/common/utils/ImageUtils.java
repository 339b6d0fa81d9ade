/*
 * Image helpers for picked or captured photos: resolve a Uri to a file path, decode a downscaled
 * bitmap, read the EXIF rotation and apply it, then write a bitmap as JPEG, lowering the quality
 * step by step until it fits a size limit. The methods share no state; they chain by value, since
 * the path from the first feeds the decode and the EXIF read, whose angle feeds the rotation.
 */
package com.teltetra.common.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：取路径、缩略、旋转、压缩。
 */
public class ImageUtils {

    /**
     * 根据Uri取图片的绝对路径（file:// 或媒体库的 content://）
     *
     * @return 路径；取不到时为null
     */
    public String getImageAbsolutePath(Activity context, Uri imageUri) {
        if (context == null || imageUri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(imageUri.getScheme())) {
            return imageUri.getPath();
        }
        if ("content".equalsIgnoreCase(imageUri.getScheme())) {
            return getDataColumn(context, imageUri);
        }
        return null;
    }

    /**
     * Queries the media store DATA column for the Uri. It returns null when the provider gives no
     * row, the column is missing (getColumnIndexOrThrow throws) or the query fails, and it closes
     * the cursor in every case.
     */
    private String getDataColumn(Activity context, Uri uri) {
        String column = MediaStore.Images.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 按最大宽高取缩小后的图片（按2的倍数采样）
     *
     * @param imagePath 图片路径
     * @param width     最大宽
     * @param height    最大高
     * @return 图片；读取失败时为null
     */
    public Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; if they are
        // not both positive, the loop is skipped and sampleSize stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Doubles sampleSize while the next halving would still reach the target in either
            // dimension. Example: 4000x3000 to 800x600 gives 4000/2=2000 and 4000/4=1000, both at
            // least 800, then 500 and 375 are both below their limits, so it stops at 4 and
            // decodes about 1000x750.
            while (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        // The second pass decodes the pixels with the chosen sample size; it returns null if the
        // file cannot be decoded.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 读取图片的旋转角度（EXIF）
     *
     * @return 0、90、180 或 270
     */
    public int readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Orientations other than the three rotations, such as normal or mirrored, fall
            // through to 0, as does a file that cannot be read.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 旋转图片
     *
     * @param bitmap 图片
     * @param angle  角度
     * @return 旋转后的图片；角度为0时返回原图
     */
    public Bitmap rotaingImageView(Bitmap bitmap, int angle) {
        if (bitmap == null || angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // postRotate turns the image clockwise by angle degrees; createBitmap recomputes the
        // bounds, so 90 or 270 swaps width and height, and filter=true smooths the result.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按质量压缩图片并保存为JPEG，直到不超过指定大小（质量最低降到10）
     *
     * @param image   图片
     * @param outPath 保存路径
     * @param maxSize 最大大小（KB）
     */
    public void compressImageByQuality(Bitmap image, String outPath, long maxSize) {
        if (image == null) {
            return;
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, os);
        // Quality goes 100, 90 … 10 while the encoded size in whole KB exceeds maxSize. Integer
        // division lets the file exceed the limit by up to 1023 bytes, and at quality 10 the loop
        // stops even if the image is still too large.
        while (os.toByteArray().length / 1024 > maxSize && options > 10) {
            // reset drops the previous attempt, so the stream holds only the latest encoding.
            os.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, os);
        }
        File file = new File(outPath);
        // If the parent directories cannot be created, the FileOutputStream below fails with an
        // IOException and nothing is written.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(os.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
