package com.renmeza.tz.dalaliapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Helpers that shrink a photo on disk to at most 1280x1280 JPEG bytes, keeping its aspect ratio
 * and EXIF rotation.
 */
public class ImageUtils {

    private static final float maxHeight = 1280.0f;
    private static final float maxWidth = 1280.0f;

    /**
     * Example: a 4000x3000 photo has a ratio above 1, so the target becomes 1280x960. It is
     * decoded with sample size 3, redrawn at 1280x960, rotated if needed, and returned as JPEG at
     * quality 90.
     */
    public static byte[] compressImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        //you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // Landscape images have a ratio above 1 and are capped by width; portrait images are
        // capped by height; square images become exactly 1280x1280.
        float imgRatio = (float) actualWidth / (float) actualHeight;

        //width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < 1 ){
                actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > 1){
                actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                actualWidth = (int) maxWidth;
            } else{
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        //setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        //inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        //this option are set to add support for the system to reclaim the memory for bitmaps if needed
        options.inDither = false;
        options.inPurgeable = true; //deprecated
        options.inInputShareable = true; //inputShareable is needed to make inPurgeable have any effect
        //sets temp storage of 32kb
        options.inTempStorage = new byte[32*1024];


        try {
            //loading bitmap in memory
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }

        Bitmap scaledBitmap = null;
        try {
            //creating a scaled bitmap
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch(OutOfMemoryError exception) {
            exception.printStackTrace();
            if (bmp != null) {
                bmp.recycle();
            }
            return null;
        }

        // Scales the subsampled decode up or down onto the exact target size, so the output
        // matches actualWidth x actualHeight.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        //creating a matrix for scaling around the center
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        //rotating the image according to its EXIF orientation
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
            // EXIF orientations 6, 3 and 8 mean the picture must be turned 90, 180 and 270
            // degrees. Any other value leaves the identity matrix, which only copies the bitmap.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // Rotating by 90 or 270 swaps width and height, so the result may be 960x1280 instead
            // of 1280x960.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        //stores the scaled bitmap into byte array and returned it
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); //compress the bitmap to output steam

        return out.toByteArray();
    }

    /**
     * Picks the smaller of the rounded height and width ratios, then raises it until the decoded
     * pixel count is at most twice the requested count. Example: 4000x3000 into 1280x960 gives
     * ratios 3 and 3; 12,000,000 / 9 is about 1.33M, under the 2,457,600 cap, so 3 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Decoded pixels shrink with the square of the sample size, hence the inSampleSize
        // squared.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }
}
