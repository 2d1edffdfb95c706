// Stand-in for com.otaliastudios.cameraview.CameraView (CameraView 1.x), written from the app's calls.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera preview without a camera: once started it shows a plain frame naming its facing, and
 * {@link #capturePicture()} hands a JPEG of that plain frame to every listener.
 */
public class CameraView extends View {

    private static final int FRAME_COLOR = Color.DKGRAY;
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Facing facing = Facing.BACK;
    private boolean opened;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
        invalidate();
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /** Opens the camera; each listener gets onCameraOpened. Starting an open camera does nothing. */
    public void start() {
        if (opened) {
            return;
        }
        opened = true;
        invalidate();
        final CameraOptions options = new CameraOptions();
        for (final CameraListener listener : new ArrayList<>(listeners)) {
            handler.post(() -> listener.onCameraOpened(options));
        }
    }

    public void stop() {
        opened = false;
        invalidate();
    }

    /** Closes the camera and forgets the listeners and any picture not yet delivered. */
    public void destroy() {
        stop();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    /** Takes a picture of the frame, if the camera is open, and posts it to every listener. */
    public void capturePicture() {
        if (!opened) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(FRAME_COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        final byte[] jpeg = out.toByteArray();
        for (final CameraListener listener : new ArrayList<>(listeners)) {
            handler.post(() -> listener.onPictureTaken(jpeg));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(opened ? FRAME_COLOR : Color.BLACK);
        if (opened) {
            canvas.drawText(facing.name(), getWidth() / 2f, getHeight() / 2f, textPaint);
        }
    }
}
