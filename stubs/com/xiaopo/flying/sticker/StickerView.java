// Stands in for the sticker library, which is not served here: a small working replacement with
// only the members the editor calls. It draws its stickers itself, over its children, so they
// show on screen and in a drawing of the layout; a finger drags the sticker it touches.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    /**
     * This stub calls only onStickerAdded, onStickerTouchedDown, onStickerClicked and
     * onStickerDragFinished; the other four are never called here, while the library calls them on
     * deleting, zooming, flipping and double-tapping.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    /** Stickers added before the view had a size; they are placed once it has one. */
    private final List<Sticker> unplaced = new ArrayList<>();
    private final int touchSlop;
    private OnStickerOperationListener listener;
    private Sticker handling;
    private boolean locked;
    private boolean dragging;
    private float downX, downY, lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Shows the sticker whole, shrunk to fit if it is larger than the view, and centred. */
    public void addSticker(@NonNull Sticker sticker) {
        stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        handling = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    private void place(Sticker sticker) {
        float scale = Math.min(1f, Math.min(getWidth() / (float) sticker.getWidth(),
                getHeight() / (float) sticker.getHeight()));
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                (getHeight() - sticker.getHeight() * scale) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Sticker sticker : unplaced) {
            place(sticker);
        }
        unplaced.clear();
    }

    public void removeAllStickers() {
        stickers.clear();
        unplaced.clear();
        handling = null;
        invalidate();
    }

    /** Puts the given sticker where the current one is, in its place. */
    public boolean replace(@NonNull Sticker sticker) {
        if (handling == null) {
            return false;
        }
        sticker.getMatrix().set(handling.getMatrix());
        stickers.set(stickers.indexOf(handling), sticker);
        handling = sticker;
        invalidate();
        return true;
    }

    /** A locked view ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
    }

    /**
     * Handles only one finger dragging the topmost sticker under it; the sticker library also
     * zooms and rotates with two fingers and acts on its corner icons, none of which this stub
     * does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handling = null;
                for (int i = stickers.size() - 1; i >= 0 && handling == null; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        handling = stickers.get(i);
                    }
                }
                if (handling == null) {
                    return false;
                }
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                if (listener != null) {
                    listener.onStickerTouchedDown(handling);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (handling != null && dragging) {
                    handling.getMatrix().postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (handling != null && listener != null) {
                    if (dragging) {
                        listener.onStickerDragFinished(handling);
                    } else {
                        listener.onStickerClicked(handling);
                    }
                }
                break;
        }
        return true;
    }
}
