package com.zaltelin.photo_editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picture to crop at 0,0 and records the outline the finger traces over it, in the
 * view's coordinates. The outline is static, so CropActivity reads it after the touch ends.
 */
public class FreeCropView extends View {

    /** An outline whose end comes back this close to its start is closed. */
    private static final int CLOSE_DISTANCE = 40;

    public static List<Point> points = new ArrayList<>();

    private final Bitmap bitmap;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FreeCropView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setShadowLayer(2, 0, 0, Color.BLACK);
        points.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        Path outline = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                outline.moveTo(points.get(i).x, points.get(i).y);
            } else {
                outline.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(outline, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new outline, then records its first point below.
                points.clear();
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                points.add(new Point((int) event.getX(), (int) event.getY()));
                invalidate();
                break;
        }
        return true;
    }

    /**
     * True to keep the inside of the outline, when it is closed (its end comes back near its
     * start); false to keep the outside, for an open stroke.
     */
    public static boolean GetValue() {
        if (points.size() < 3) {
            return false;
        }
        Point first = points.get(0);
        Point last = points.get(points.size() - 1);
        return Math.hypot(last.x - first.x, last.y - first.y) <= CLOSE_DISTANCE;
    }
}
