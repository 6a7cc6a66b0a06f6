package com.zaltelin.photo_editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * A sticker of the editor's own: while it is in edit mode a frame is drawn around it.
 */
public class StickerView extends ImageView {

    private final Paint framePaint = new Paint();
    private boolean inEdit;

    public StickerView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    /** Shows the edit frame (true) or hides it (false). */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (inEdit) {
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, framePaint);
        }
    }
}
