package com.velnenor.venturus.companion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

/**
 * This class handles the manipulation of bitmaps.
 */
public class BitmapUtils {
    /**
     * Private so the class is used only through its static helpers.
     */
    private BitmapUtils() {
    }

    /**
     * Method to convert bitmap to byte array
     * 
     * @param bitmap to be converted
     * @return byte array of a bitmap
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) { // Convert bitmap to byte array
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect and the bytes keep every pixel.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * This method converts an image in YUV format to JPEG
     * 
     * @param imageFormat format of an image to be compressed
     * @param yuv image data
     * @param width of the yuv
     * @param height of the yuv
     * @param rotation that the picture was taken
     * @param flip whether the image should be flipped
     * @param bitmapOptions bitmapOptions
     * @return Bitmap
     */
    public static Bitmap convertYuvToJpeg(int imageFormat, byte[] yuv, int width, int height,
            int rotation, boolean flip, BitmapFactory.Options bitmapOptions) {

        Bitmap resultBitmap = null;
        // JPEG quality on a 0 to 100 scale; 15 trades detail for small, fast output.
        final int GOOD_QUALITY = 15;

        // Only NV21 data goes through YuvImage; any other format ends up as a null result.
        if (imageFormat == ImageFormat.NV21) {
            YuvImage yuvImage = new YuvImage(yuv, imageFormat, width, height, null);
            Rect rect = new Rect(0, 0, width, height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(rect, GOOD_QUALITY, out);
            resultBitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size(),
                    bitmapOptions);
        } else {
            // Other formats are not converted; decoding the empty stream yields no bitmap
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            resultBitmap = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.size(),
                    bitmapOptions);
        }

        // A failed decode leaves the bitmap null, and it is returned as is without flipping or
        // rotating.
        if (resultBitmap != null) {

            // The flip runs before the rotation, so its axis is chosen from the rotation that will
            // follow.
            if (flip) {
                resultBitmap = flip(resultBitmap, rotation);
            }

            // 0 and 360 leave the image unchanged, so no rotated copy is made.
            if (rotation != 0 && rotation != 360) {
                resultBitmap = rotate(resultBitmap, rotation);
            }
        }

        return resultBitmap;
    }

    /**
     * Rotate a bitmap
     * 
     * @param source bitmap source of the image
     * @param angle angle to be rotate
     * @return rotated bitmap
     */
    public static Bitmap rotate(Bitmap source, int angle) {
        int width = source.getWidth();
        int height = source.getHeight();

        Matrix matrix = new Matrix();
        // The bitmap size is taken before rotating; a 90 degree turn of a 640x480 image gives
        // 480x640, which createBitmap sizes from the matrix.
        matrix.postRotate(angle);

        return create(source, 0, 0, width, height, matrix, false);
    }

    public static Bitmap flip(Bitmap source, int rotation) {
        // For quarter turns the axes swap after rotation, so a vertical flip here appears
        // horizontal in the final image.
        if (rotation == -270 || rotation == 270 || rotation == -90 || rotation == 90) {
            return flipVertical(source);
        } else {
            return flipHorizonal(source);
        }
    }

    public static Bitmap flipHorizonal(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);

        return create(source, 0, 0, width, height, matrix, false);
    }

    public static Bitmap flipVertical(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        return create(source, 0, 0, width, height, matrix, false);
    }

    /**
     * Rotate and flip a bitmap
     * 
     * @param source bitmap to be rotated and flipped
     * @param angle rotation angle
     * @return rotated and flipped bitmap
     */
    public static Bitmap rotateAndFlip(Bitmap source, int angle) {
        int width = source.getWidth();
        int height = source.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // preScale runs before the rotation set above, so the flip is applied in the source axes,
        // matching flip() followed by rotate().
        if (angle == -270 || angle == 270 || angle == -90 || angle == 90) {
            matrix.preScale(1, -1);
        } else {
            matrix.preScale(-1, 1);
        }

        return create(source, 0, 0, width, height, matrix, false);
    }

    /**
     * Grows the sample size by repeated multiplication, so it is always a power of sampleSize. For
     * a 4000x3000 image, a 400x300 request and factor 10, 10 still leaves 400x300, which is not
     * larger in both, so 10 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight, int sampleSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Multiply the sample size by the factor while both scaled dimensions
            // are still larger than the requested ones
            while (height / inSampleSize > reqHeight && width / inSampleSize > reqWidth) {
                // A sampleSize of 1 or less never grows, so this loop never ends.
                inSampleSize *= sampleSize;
            }

        }

        return inSampleSize;
    }

    /**
     * Decode and sample down a bitmap from a file to the requested width and height.
     * 
     * @param imageFullPath complete filepath of the image
     * @param reqWidth required width of the bitmap
     * @param reqHeight required height of the bitmap
     * @param sampleSizeFactor Sample size to generate the reduced bitmap
     * @return A bitmap sampled down from the original
     */
    public static Bitmap decodeSampledBitmapFromResource(String imageFullPath, int reqWidth,
            int reqHeight, int sampleSizeFactor) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imageFullPath, options);
        if (bmp != null) {
            bmp.recycle();
        }

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, sampleSizeFactor);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second decode uses the sample size worked out from the bounds; it returns null if
        // the file cannot be decoded.
        bmp = BitmapFactory.decodeFile(imageFullPath, options);

        return bmp;
    }

    /**
     * Decode and sample down a bitmap from a file to the requested width and height.
     * 
     * @param imageFullPath complete filepath of the image
     * @param reqWidth required width of the bitmap
     * @param reqHeight required height of the bitmap
     * @return A bitmap sampled down from the original
     */
    public static Bitmap decodeSampledBitmapFromResource(String imageFullPath, int reqWidth,
            int reqHeight) {

        return decodeSampledBitmapFromResource(imageFullPath, reqWidth, reqHeight, 10);
    }

    /**
     * Takes ownership of source: it is recycled whenever a new bitmap is made, so callers must not
     * use it afterwards. A null source gives null.
     */
    public static Bitmap create(Bitmap source, int x, int y, int width, int height, Matrix matrix,
            boolean filter) {
        Bitmap bitmap = null;
        if (source != null) {
            bitmap = Bitmap.createBitmap(source, x, y, width, height, matrix, filter);
            // createBitmap may return the source itself for an identity transform, and recycling
            // it then would destroy the result.
            if (bitmap != source) {
                source.recycle();
            }
        }
        return bitmap;
    }

}
