/*
 * SurfaceView that runs the legacy Camera preview on its own holder and tries a zxing decode on
 * every preview frame. startScanner opens the default camera and registers this view as the
 * preview callback, and stopScanner reverses that and releases the camera. Each is a no-op when
 * already in its target state. Each successful decode optionally beeps, then passes the text to
 * the listener, whose boolean result is ignored.
 */
package com.soldanex.orders.componentes.scanner;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/** Camera barcode scanner: shows the camera preview and decodes each preview frame (NV21) with zxing. */
public class ScannerView extends SurfaceView implements Camera.PreviewCallback {

    public interface ScannerViewEventListener {
        boolean onCodeScanned(String data);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private ScannerViewEventListener listener;
    private boolean playSound;
    private Camera camera;
    private ToneGenerator toneGenerator;

    public ScannerView(Context context) {
        super(context);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public void setScannerViewEventListener(ScannerViewEventListener listener) {
        this.listener = listener;
    }

    public void startScanner() {
        // Already running; opening again while this view holds the camera would fail.
        if (camera != null) return;
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("ScannerView", "camera", e);
            // On failure any half-opened camera is released and the field returns to null, so
            // startScanner can be retried.
            stopScanner();
        }
    }

    public void stopScanner() {
        if (camera == null) return;
        Camera c = camera;
        // Cleared before release so a frame delivered during shutdown sees null in onPreviewFrame
        // and is dropped.
        camera = null;
        c.setPreviewCallback(null);
        c.stopPreview();
        c.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera c) {
        // Frames that arrive after stopScanner, or before a listener is set, are skipped without
        // decoding.
        if (camera == null || listener == null) return;
        Camera.Size size = c.getParameters().getPreviewSize();
        Result result;
        try {
            // The frame is read as luminance only. In NV21 the first width*height bytes are the Y
            // plane, for example 640*480 = 307200 bytes, and the chroma bytes after them are
            // ignored.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (NotFoundException e) {
            // A frame with no code is the normal case and passes silently. The finally block still
            // resets the reader's state for the next frame.
            return;
        } finally {
            reader.reset();
        }
        if (playSound) {
            if (toneGenerator == null) {
                // Created lazily on the first beep and kept until the view is detached from the
                // window.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
        listener.onCodeScanned(result.getText());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
