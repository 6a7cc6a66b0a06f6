package com.zaltelin.photo_editor.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

/**
 * The eraser's canvas. It shows the picture fitted to the view. While EraserActivity.zoomMode is
 * true one finger pans and two fingers pinch-zoom; while it is false the finger erases a round
 * stroke of the brush size, mapped through the zoom and pan into the picture's pixels. Strokes can
 * be undone and redone.
 */
public class ScaleImageEditView extends View {

    /** A stroke in the picture's pixels, with its width there. */
    private static class Stroke {
        final Path path = new Path();
        final float width;

        Stroke(float width) {
            this.width = width;
        }
    }

    private final Bitmap source;
    /** The picture fitted to the view, as it was before any stroke. */
    private Bitmap fitted;
    /** The fitted picture with the strokes erased from it. */
    private Bitmap erased;
    private Canvas eraseCanvas;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix zoom = new Matrix();
    private final Matrix toView = new Matrix();
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final ArrayList<Stroke> undone = new ArrayList<>();
    private final ScaleGestureDetector scaleDetector;
    private int brushSize = 30;
    private Stroke current;
    private float lastX, lastY;

    public ScaleImageEditView(Context context, Bitmap bitmap) {
        super(context);
        source = bitmap;
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitted = EraserActivity.scaleToFitWidth(source, w, h);
        redraw();
    }

    /** Erases every stroke that is not undone from a fresh copy of the fitted picture. */
    private void redraw() {
        erased = fitted.copy(Bitmap.Config.ARGB_8888, true);
        eraseCanvas = new Canvas(erased);
        for (Stroke stroke : strokes) {
            erasePaint.setStrokeWidth(stroke.width);
            eraseCanvas.drawPath(stroke.path, erasePaint);
        }
        invalidate();
    }

    /** The picture to view transform: centred, then zoomed and panned. */
    private Matrix toView() {
        toView.setTranslate((getWidth() - fitted.getWidth()) / 2f, (getHeight() - fitted.getHeight()) / 2f);
        toView.postConcat(zoom);
        return toView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (erased != null) {
            canvas.drawBitmap(erased, toView(), null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (erased == null) {
            return false;
        }
        if (EraserActivity.zoomMode) {
            scaleDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                    && !scaleDetector.isInProgress()) {
                zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                invalidate();
            }
            // When a finger lifts, the pan goes on from the finger that stays.
            int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(keep);
            lastY = event.getY(keep);
            return true;
        }
        Matrix view = toView();
        Matrix toPicture = new Matrix();
        view.invert(toPicture);
        float[] point = {event.getX(), event.getY()};
        toPicture.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(brushSize / view.mapRadius(1));
                current.path.moveTo(point[0], point[1]);
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    return true;
                }
                break;
            default:
                return true;
        }
        current.path.lineTo(point[0], point[1]);
        // Clearing is idempotent, so the whole stroke is erased again as it grows.
        erasePaint.setStrokeWidth(current.width);
        eraseCanvas.drawPath(current.path, erasePaint);
        invalidate();
        return true;
    }

    /** Takes the slider's 0..100 as the brush's width on screen. */
    public void setBrushSize(int size) {
        brushSize = Math.max(1, size);
    }

    /** Takes back the last stroke. */
    public void reDrawUndo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            current = null;
            redraw();
        }
    }

    /** Puts back the last stroke undone. */
    public void reDrawRedo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redraw();
        }
    }

    /** True while the view is zoomed or panned. */
    public boolean isZoomed() {
        return !zoom.isIdentity();
    }

    /** Returns the view to the fitted picture. */
    public void ResizeBitmap() {
        zoom.reset();
        invalidate();
    }

    /** The picture with the erased strokes transparent; null before the view has a size. */
    public Bitmap getBitmap() {
        return erased;
    }
}
