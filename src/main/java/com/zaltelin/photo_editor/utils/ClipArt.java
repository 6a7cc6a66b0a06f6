/*
 * A draggable, resizable, rotatable overlay placed inside a RelativeLayout parent. The constructor
 * inflates the clipart layout into itself as a 400x400 child and wires four handlers: dragging on
 * the body, resizing about the center on the scale handle, rotating about the center on the rotate
 * handle, and a delete handle. Every gesture edits the shared layoutParams or the view's rotation
 * and reuses basex/basey as scratch values set on ACTION_DOWN and read on ACTION_MOVE. The freeze
 * flag blocks all edits and removal. Resize, recolor and reset fire performLongClick.
 */
package com.zaltelin.photo_editor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltelin.photo_editor.R;

public class ClipArt extends RelativeLayout {

    public ImageView image;
    ImageView btnrot, imgring, btnscl, btndel;
    RelativeLayout layGroup, layBg, clip;
    Bitmap originalBitmap;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Scratch state shared by the gestures. basex/basey hold the finger-to-margin offset while
     * dragging, the raw down point while scaling, and the start vector from the center while
     * rotating. basew/baseh and margl/margt hold size and margins at scale start. pivx/pivy hold
     * the center in parent coordinates.
     */
    int ivIndex, basex, basey, basew, baseh, margl, margt, pivx, pivy, imageIdCounter;
    int height;
    float startDegree;
    Context cntx;
    ImageView border;
    public LayoutInflater mInflater;
    String imageUri;
    boolean isShadow;
    /**
     * When true, touches are still consumed but nothing is moved, resized, rotated or removed.
     */
    boolean freeze = false;

    public ClipArt(Context context) {
        super(context);
        cntx = context;
        layGroup = this;
        basex = 0;
        basey = 0;
        pivx = 0;
        pivy = 0;
        mInflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.clipart, this, true);
        btndel = findViewById(R.id.del);
        btnrot = findViewById(R.id.rotate);
        btnscl = findViewById(R.id.sacle);
        imgring = findViewById(R.id.image);

        // Each instance starts at 400x400, and setLocation assumes this size when it picks a
        // random spot.
        layoutParams = new RelativeLayout.LayoutParams(400, 400);
        layGroup.setLayoutParams(layoutParams);
        image = findViewById(R.id.clipart);
        image.setTag(0);

        setOnTouchListener(new View.OnTouchListener() {

            // This detector only receives ACTION_DOWN events from the handler below, and its
            // double-tap callback reports the tap as not handled.
            final GestureDetector gestureDetector = new GestureDetector(cntx, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The handles are shown on every touch, even while frozen, because this runs
                // before the freeze check.
                visibleAll();
                if (!freeze)
                {
                    switch (event.getAction())
                    {
                        //when you touch on object this case used
                        case MotionEvent.ACTION_DOWN:

                            //refresh on touch
                            layGroup.invalidate();
                            gestureDetector.onTouchEvent(event);
                            // Draws this overlay above its siblings, then notifies the click
                            // listener.
                            layGroup.bringToFront();
                            layGroup.performClick();
                            // Stores the offset from the finger to the top-left margin, so the
                            // view keeps the same grip point while it moves.
                            basex = (int) (event.getRawX() - layoutParams.leftMargin);
                            basey = (int) (event.getRawY() - layoutParams.topMargin);
                            break;
                        //when you move layout touch-pad call this method
                        case MotionEvent.ACTION_MOVE:
                            //get your touch position on screen while dragging
                            int x_cord = (int)event.getRawX();
                            int y_cord = (int)event.getRawY();
                            //call this method for get parent layout
                            layBg = (RelativeLayout)getParent();
                            // A new left margin is accepted only if at least a third of the width
                            // stays inside the parent. For width 400 in a 1080-wide parent it must
                            // lie between -266 and 947; otherwise the horizontal part of this move
                            // is dropped.
                            if (((x_cord-basex) > -(layGroup.getWidth()*2/3))&&((x_cord-basex) < (layBg.getWidth()-layGroup.getWidth()/3)))
                            {
                                layoutParams.leftMargin = x_cord-basex;
                            }
                            if (((y_cord-basey) > -(layGroup.getHeight()*2/3))&&((y_cord-basey) < (layBg.getHeight()-layGroup.getHeight()/3)))
                            {
                                layoutParams.topMargin = y_cord-basey;
                            }
                            // Large negative right and bottom margins stop the parent's edges from
                            // squeezing the view when it is dragged past them.
                            layoutParams.rightMargin = -9999999;
                            layoutParams.bottomMargin = -9999999;
                            layGroup.setLayoutParams(layoutParams);
                            break;
                    }
                    // Both branches consume the event, so the later MOVE events keep arriving
                    // here.
                    return true;
                }
                else
                {
                    return true;
                }
            }
        });

        btnscl.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (!freeze)
                {
                    int x_cord = (int) event.getRawX();
                    int y_cord = (int) event.getRawY();
                    //call this for get layout margin parameter
                    layoutParams = (LayoutParams) layGroup.getLayoutParams();
                    //resize child using switch
                    switch (event.getAction())
                    {
                        // Records the raw touch point, the current size and the margins as the
                        // fixed baseline for the whole resize.
                        case MotionEvent.ACTION_DOWN:
                            //invalidate the layout
                            layGroup.invalidate();
                            //remember touch position and size of the child
                            basex = x_cord;
                            basey = y_cord;
                            basew = layGroup.getWidth();
                            baseh = layGroup.getHeight();

                            int[] l = new int[2];
                            layGroup.getLocationOnScreen(l);

                            margl = layoutParams.leftMargin;
                            margt = layoutParams.topMargin;

                            break;
                        case MotionEvent.ACTION_MOVE:

                            int a = x_cord - basex;
                            int b = y_cord - basey;

                            // Angle of the drag away from the down point, normalized into 0-360
                            // degrees.
                            float rotation = (float) Math.toDegrees(Math.atan2(b, a));
                            if (rotation < 0) {
                                rotation = 360 + rotation;
                            }
                            // Subtracting the view's rotation projects the drag onto the view's
                            // own axes, so a rotated overlay grows along its own width and height.
                            int x = (int) (Math.sqrt(a * a + b * b) * Math.cos(Math.toRadians(rotation - layGroup.getRotation())));
                            int y = (int) (Math.sqrt(a * a + b * b) * Math.sin(Math.toRadians(rotation - layGroup.getRotation())));
                            // Size grows by twice the projected drag while the margins move back
                            // by the drag once, keeping the center fixed. At rotation 0, a drag of
                            // 50 right and 20 down turns 400x400 into 500x440, with margins
                            // shifted 50 left and 20 up.
                            int w = x * 2 + basew;
                            int h = y * 2 + baseh;

                            // Each axis changes only while its new size exceeds 150, so one axis
                            // can still change when the other has hit the floor.
                            if (w > 150) {
                                layoutParams.width = w;
                                layoutParams.leftMargin = margl - x;
                            }
                            if (h > 150) {
                                layoutParams.height = h;
                                layoutParams.topMargin = margt - y;
                            }
                            layGroup.setLayoutParams(layoutParams);
                            // Notifies the long-click listener after every resize step.
                            layGroup.performLongClick();
                            break;
                    }
                    return true;
                }
                else
                {
                    // Reached only when frozen, so this returns true and swallows the event.
                    return freeze;
                }
            }
        });

        btnrot.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!freeze) {
                    //call this method for get margin parent layout
                    layoutParams = (LayoutParams) layGroup.getLayoutParams();
                    //get parent
                    layBg = (RelativeLayout)getParent();
                    // Touch positions are converted into parent coordinates so they match the
                    // margins used to find the center.
                    int[] location = new int[2];
                    layBg.getLocationOnScreen(location);
                    //touch position relative to the parent
                    int parentX = (int) event.getRawX()-location[0];
                    int parentY = (int) event.getRawY()-location[1];
                    switch (event.getAction())
                    {
                        // The pivot is the unrotated center, computed as margin plus half this
                        // view's size. basey is pivot minus touch, which flips screen y so that
                        // atan2 measures counterclockwise.
                        case MotionEvent.ACTION_DOWN:
                            //refresh on touch
                            layGroup.invalidate();
                            //get degree for first touch
                            startDegree = layGroup.getRotation();
                            //center of the layout
                            pivx = layoutParams.leftMargin + getWidth()/2;
                            pivy = layoutParams.topMargin + getHeight()/2;
                            basex = parentX-pivx;
                            basey = pivy-parentY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // get angle where touch
                            double angle = Math.toDegrees(Math.atan2(basey, basex));
                            // The swept angle is start minus current, which is positive for a
                            // clockwise drag, matching View rotation. Moving from right of center
                            // (0 degrees) to directly below (-90 degrees) gives 90, so the view
                            // turns 90 degrees clockwise.
                            double angle2 = Math.toDegrees(Math.atan2(pivy-parentY, parentX-pivx));
                            int sweptAngle = (int)(angle-angle2);
                            // A negative sweep wraps into 0-359, and the sum with the start
                            // rotation is reduced modulo 360.
                            if(sweptAngle<0){sweptAngle+=360;}
                            //apply rotation
                            layGroup.setRotation((startDegree+sweptAngle)%360);
                            break;
                    }
                    return true;
                }
                else
                {
                    return freeze;
                }
            }
        });

        btndel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!freeze) {

                    layBg = (RelativeLayout)getParent();
                    // The parent's click listener runs before this overlay is removed from it.
                    layBg.performClick();
                    layBg.removeView(layGroup);
                }
            }
        });
    }

    /**
     * Lets code remove the overlay just as the delete handle does. Does nothing while frozen, and
     * requires a RelativeLayout parent.
     */
    public void remove() {
        if (!freeze)
        {
            layBg = (RelativeLayout) getParent();
            layBg.performClick();
            layBg.removeView(layGroup);
        }
    }

    /**
     * Hides the handles and the ring, leaving only the image. visibleAll undoes this, and the next
     * body touch calls visibleAll.
     */
    public void disableAll() {

        btndel.setVisibility(android.view.View.INVISIBLE);
        btnrot.setVisibility(android.view.View.INVISIBLE);
        btnscl.setVisibility(android.view.View.INVISIBLE);
        imgring.setVisibility(android.view.View.INVISIBLE);

    }

    public ImageView getImageView() {
        return image;
    }

    @SuppressLint("NewApi")
    public float getOpacity() {

        // Returns the alpha of the inner image in 0-1, not the alpha of the whole overlay.
        return image.getAlpha();
    }

    public void resetImage() {

        // Only forgets the stored bitmap and notifies the long-click listener; the displayed image
        // is left as it is.
        originalBitmap = null;
        layGroup.performLongClick();

    }

    /**
     * Requires the image to have a drawable. Any earlier filter is cleared before the new one is
     * set.
     */
    public void setColor(int color) {
        image.getDrawable().setColorFilter(null);
        // Each output channel is the average of source red, green and blue (0.33 each) plus the
        // chosen color's channel, with alpha kept. A grey 100,100,100 pixel tinted pure red
        // becomes 255,99,99 after clamping.
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(new float[] {
                0.33F, 0.33F, 0.33F, 0.0F, Color.red(color),
                0.33F, 0.33F, 0.33F, 0.0F, Color.green(color),
                0.33F, 0.33F, 0.33F, 0.0F, Color.blue(color),
                0.0F, 0.0F, 0.0F,    1.0F, 0.0F
        });

        image.getDrawable().setColorFilter(cf);
        // The tag holds the last tint applied; the constructor sets it to 0.
        image.setTag(color);
        layGroup.performLongClick();
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public void setImageId() {
        // The id is the group's id plus a counter that grows by one on each call: a group id of 10
        // gives 10, then 11, then 12.
        image.setId(layGroup.getId()+imageIdCounter);
        imageIdCounter = imageIdCounter+1;
    }

    public void setLocation() {
        layBg = (RelativeLayout)getParent();

        LayoutParams layoutParamsTemp = (LayoutParams) layGroup.getLayoutParams();
        // Picks random margins from 0 up to the parent size minus the 400 default, so the parent
        // must already be laid out. If the parent is smaller than 400, the margin comes out zero
        // or negative.
        layoutParamsTemp.topMargin = (int)(Math.random()*(layBg.getHeight() - 400));
        layoutParamsTemp.leftMargin = (int)(Math.random()*(layBg.getWidth() - 400));
        layGroup.setLayoutParams(layoutParamsTemp);
    }

    /**
     * Shows the handles and ring again. The body touch listener calls this on every event.
     */
    public void visibleAll() {
        btndel.setVisibility(android.view.View.VISIBLE);
        btnrot.setVisibility(android.view.View.VISIBLE);
        btnscl.setVisibility(android.view.View.VISIBLE);
        imgring.setVisibility(android.view.View.VISIBLE);
    }

}
