// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper), which Maven Central does not serve; own code written from the app's callers.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop window over it. The window starts on the whole
 * image; dragging inside it moves it, dragging a corner resizes it. {@link #getCroppedImage()}
 * cuts the part of the bitmap under the window.
 */
public class CropImageView extends View {

    /** When the rule-of-thirds lines are drawn inside the crop window. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private static final int NONE = -1;
    private static final int MOVE = 4;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF crop = new RectF();
    private final float density;

    private Bitmap bitmap;
    private float scale = 1f;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int mode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(1 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitImage();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines == null ? Guidelines.OFF : guidelines;
        invalidate();
    }

    /** The part of the bitmap under the crop window (the whole bitmap before the first layout). */
    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        if (imageRect.isEmpty()) return bitmap;
        int x = clamp(Math.round((crop.left - imageRect.left) / scale), 0, bitmap.getWidth() - 1);
        int y = clamp(Math.round((crop.top - imageRect.top) / scale), 0, bitmap.getHeight() - 1);
        int w = clamp(Math.round(crop.width() / scale), 1, bitmap.getWidth() - x);
        int h = clamp(Math.round(crop.height() / scale), 1, bitmap.getHeight() - y);
        if (x == 0 && y == 0 && w == bitmap.getWidth() && h == bitmap.getHeight()) return bitmap;
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        imageRect.setEmpty();
        crop.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float margin = 16 * density;
        float availW = Math.max(1f, getWidth() - 2 * margin);
        float availH = Math.max(1f, getHeight() - 2 * margin);
        scale = Math.min(availW / bitmap.getWidth(), availH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
        crop.set(imageRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) return;
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);

        // Shade the image outside the crop window.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, crop.top, shadePaint);
        canvas.drawRect(imageRect.left, crop.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, imageRect.right, crop.bottom, shadePaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && mode != NONE)) {
            float thirdW = crop.width() / 3f;
            float thirdH = crop.height() / 3f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(crop.left + i * thirdW, crop.top, crop.left + i * thirdW, crop.bottom, guidePaint);
                canvas.drawLine(crop.left, crop.top + i * thirdH, crop.right, crop.top + i * thirdH, guidePaint);
            }
        }
        canvas.drawRect(crop, borderPaint);

        float len = Math.min(20 * density, Math.min(crop.width(), crop.height()) / 2f);
        drawCorner(canvas, crop.left, crop.top, len, len);
        drawCorner(canvas, crop.right, crop.top, -len, len);
        drawCorner(canvas, crop.left, crop.bottom, len, -len);
        drawCorner(canvas, crop.right, crop.bottom, -len, -len);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, cornerPaint);
        canvas.drawLine(x, y, x, y + dy, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hitTest(x, y);
                if (mode == NONE) return false;
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) return false;
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                invalidate();
                return true;
            default:
                return mode != NONE;
        }
    }

    /** 0..3 = corner (left-top, right-top, left-bottom, right-bottom), MOVE = inside, NONE = outside. */
    private int hitTest(float x, float y) {
        float radius = 24 * density;
        float[][] corners = {
                {crop.left, crop.top}, {crop.right, crop.top}, {crop.left, crop.bottom}, {crop.right, crop.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= radius && Math.abs(y - corners[i][1]) <= radius) return i;
        }
        return crop.contains(x, y) ? MOVE : NONE;
    }

    private void drag(float dx, float dy) {
        float min = Math.min(48 * density, Math.min(imageRect.width(), imageRect.height()));
        if (mode == MOVE) {
            dx = Math.max(imageRect.left - crop.left, Math.min(imageRect.right - crop.right, dx));
            dy = Math.max(imageRect.top - crop.top, Math.min(imageRect.bottom - crop.bottom, dy));
            crop.offset(dx, dy);
            return;
        }
        boolean left = mode == 0 || mode == 2;
        boolean top = mode == 0 || mode == 1;
        if (left) crop.left = Math.max(imageRect.left, Math.min(crop.right - min, crop.left + dx));
        else crop.right = Math.min(imageRect.right, Math.max(crop.left + min, crop.right + dx));
        if (top) crop.top = Math.max(imageRect.top, Math.min(crop.bottom - min, crop.top + dy));
        else crop.bottom = Math.min(imageRect.bottom, Math.max(crop.top + min, crop.bottom + dy));
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
