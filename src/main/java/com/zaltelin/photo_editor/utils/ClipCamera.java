/*
 * A touch-editable overlay that a RelativeLayout parent can drag, resize about its center, rotate
 * about its center and delete. The constructor inflates the clipcamera layout into a 400x400 child
 * and attaches handlers to the body and to the scale, rotate and delete handles. The handlers
 * share layoutParams and the basex/basey scratch pair: each gesture's ACTION_DOWN sets that pair
 * and its ACTION_MOVE reads it back. Setting freeze stops every edit and removal. Resize, recolor
 * and reset each fire performLongClick so a listener learns of the change.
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

public class ClipCamera extends RelativeLayout {

    public ImageView image;
    ImageView btnrot, imgring, btnscl, btndel;
    RelativeLayout layGroup, layBg, clip;
    Bitmap originalBitmap;
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Per-gesture scratch values. basex/basey are the drag offset, the scale start point or the
     * rotate start vector, depending on which gesture last began. basew/baseh and margl/margt are
     * the size and margins when scaling began. pivx/pivy are the center within the parent.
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
     * While true, events are swallowed without moving, resizing, rotating or removing anything.
     */
    boolean freeze = false;

    public ClipCamera(Context context) {
        super(context);
        cntx = context;
        layGroup = this;
        basex = 0;
        basey = 0;
        pivx = 0;
        pivy = 0;
        mInflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.clipcamera, this, true);
        btndel = findViewById(R.id.del);
        btnrot = findViewById(R.id.rotate);
        btnscl = findViewById(R.id.sacle);
        imgring = findViewById(R.id.image);

        // Starts at 400x400, the size setLocation subtracts when choosing random margins.
        layoutParams = new RelativeLayout.LayoutParams(400, 400);
        layGroup.setLayoutParams(layoutParams);
        image = findViewById(R.id.clipart);
        image.setTag(0);

        setOnTouchListener(new View.OnTouchListener() {

            // Only ACTION_DOWN events reach this detector, and its double-tap callback returns
            // false.
            final GestureDetector gestureDetector = new GestureDetector(cntx, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs before the freeze check, so any touch reveals the handles even on a frozen
                // overlay.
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
                            // Raises the overlay above its siblings, then fires the click
                            // listener.
                            layGroup.bringToFront();
                            layGroup.performClick();
                            // Offset between the finger and the top-left margin, kept so the view
                            // does not jump under the finger while dragging.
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
                            // The move on each axis is accepted only when at least a third of the
                            // view stays within the parent. With height 400 in a 1920-high parent,
                            // the top margin must stay between -266 and 1787; outside that range
                            // the vertical move is ignored.
                            if (((x_cord-basex) > -(layGroup.getWidth()*2/3))&&((x_cord-basex) < (layBg.getWidth()-layGroup.getWidth()/3)))
                            {
                                layoutParams.leftMargin = x_cord-basex;
                            }
                            if (((y_cord-basey) > -(layGroup.getHeight()*2/3))&&((y_cord-basey) < (layBg.getHeight()-layGroup.getHeight()/3)))
                            {
                                layoutParams.topMargin = y_cord-basey;
                            }
                            // Very negative right and bottom margins keep the parent's far edges
                            // from shrinking the view as it slides past them.
                            layoutParams.rightMargin = -9999999;
                            layoutParams.bottomMargin = -9999999;
                            layGroup.setLayoutParams(layoutParams);
                            break;
                    }
                    // Returning true in both branches keeps the gesture's MOVE events coming to
                    // this listener.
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
                        // Baseline for the resize: the raw start point, the current width and
                        // height, and the current margins.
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

                            // Direction of the drag from the start point, in degrees within 0-360.
                            float rotation = (float) Math.toDegrees(Math.atan2(b, a));
                            if (rotation < 0) {
                                rotation = 360 + rotation;
                            }
                            // Removing the view's rotation from the drag direction gives the drag
                            // along the view's own axes, so rotated overlays stretch along their
                            // own width and height.
                            int x = (int) (Math.sqrt(a * a + b * b) * Math.cos(Math.toRadians(rotation - layGroup.getRotation())));
                            int y = (int) (Math.sqrt(a * a + b * b) * Math.sin(Math.toRadians(rotation - layGroup.getRotation())));
                            // Doubling the projected drag and moving the margin back by it once
                            // grows the view symmetrically about its center. With no rotation,
                            // dragging 30 right and 10 down turns 400x400 into 460x420, with the
                            // left margin 30 smaller and the top margin 10 smaller.
                            int w = x * 2 + basew;
                            int h = y * 2 + baseh;

                            // Width and height are each applied only above 150, independently, so
                            // reaching the floor on one axis does not freeze the other.
                            if (w > 150) {
                                layoutParams.width = w;
                                layoutParams.leftMargin = margl - x;
                            }
                            if (h > 150) {
                                layoutParams.height = h;
                                layoutParams.topMargin = margt - y;
                            }
                            layGroup.setLayoutParams(layoutParams);
                            // Each resize step notifies the long-click listener.
                            layGroup.performLongClick();
                            break;
                    }
                    return true;
                }
                else
                {
                    // Only reached when freeze is true, so the event is consumed.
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
                    // Converts the raw touch into the parent's coordinates, the same space as the
                    // margins used for the center.
                    int[] location = new int[2];
                    layBg.getLocationOnScreen(location);
                    //touch position relative to the parent
                    int parentX = (int) event.getRawX()-location[0];
                    int parentY = (int) event.getRawY()-location[1];
                    switch (event.getAction())
                    {
                        // The center is the margin plus half this view's size, ignoring rotation.
                        // basey is measured as center minus touch, which turns the downward screen
                        // y into an upward axis for atan2.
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
                            // The sweep is the start angle minus the current angle, positive when
                            // the finger circles clockwise, as View rotation expects. Starting
                            // above the center (90) and moving to its right (0) yields 90 degrees.
                            double angle2 = Math.toDegrees(Math.atan2(pivy-parentY, parentX-pivx));
                            int sweptAngle = (int)(angle-angle2);
                            // Negative sweeps are shifted into 0-359, and the total rotation is
                            // wrapped modulo 360.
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
                    // Notifies the parent's click listener, then detaches this overlay from it.
                    layBg.performClick();
                    layBg.removeView(layGroup);
                }
            }
        });
    }

    /**
     * Removes the overlay from code in the same way as the delete handle; ignored while frozen and
     * requires a RelativeLayout parent.
     */
    public void remove() {
        if (!freeze) {
            layBg = (RelativeLayout) getParent();
            layBg.performClick();
            layBg.removeView(layGroup);
        }
    }

    /**
     * Leaves only the image visible by hiding the ring and the three handles until visibleAll
     * runs.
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

        // Returns the inner image's alpha, from 0 to 1, rather than the overlay's own alpha.
        return image.getAlpha();
    }

    public void resetImage() {

        // Clears the stored bitmap reference and notifies the long-click listener; the shown image
        // is not changed.
        originalBitmap = null;
        layGroup.performLongClick();

    }

    /**
     * The image must hold a drawable. The old filter is removed before the new one is applied.
     */
    public void setColor(int color) {
        image.getDrawable().setColorFilter(null);
        // Each output channel is the mean of the source red, green and blue plus the tint's
        // matching channel, with alpha unchanged. Tinting a 60,60,60 pixel with 0,0,255 yields
        // about 59,59,255 after clamping.
        ColorMatrixColorFilter cf = new ColorMatrixColorFilter(new float[] {
                0.33F, 0.33F, 0.33F, 0.0F, Color.red(color),
                0.33F, 0.33F, 0.33F, 0.0F, Color.green(color),
                0.33F, 0.33F, 0.33F, 0.0F, Color.blue(color),
                0.0F, 0.0F, 0.0F,    1.0F, 0.0F
        });

        image.getDrawable().setColorFilter(cf);
        // Remembers the applied tint in the tag, which the constructor set to 0.
        image.setTag(color);
        layGroup.performLongClick();
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public void setImageId() {
        // Builds the id from the group id plus a counter that grows by one each call, so group id
        // 20 yields 20, 21, 22 on successive calls.
        image.setId(layGroup.getId()+imageIdCounter);
        imageIdCounter = imageIdCounter+1;
    }

    public void setLocation() {
        layBg = (RelativeLayout)getParent();

        LayoutParams layoutParamsTemp = (LayoutParams) layGroup.getLayoutParams();
        // Random margins range from 0 up to the parent size minus 400, so the parent must already
        // have a size. A parent smaller than 400 gives zero or negative margins.
        layoutParamsTemp.topMargin = (int)(Math.random()*(layBg.getHeight() - 400));
        layoutParamsTemp.leftMargin = (int)(Math.random()*(layBg.getWidth() - 400));
        layGroup.setLayoutParams(layoutParamsTemp);
    }

    /**
     * Restores the handles and ring; every touch on the body calls this.
     */
    public void visibleAll() {
        btndel.setVisibility(android.view.View.VISIBLE);
        btnrot.setVisibility(android.view.View.VISIBLE);
        btnscl.setVisibility(android.view.View.VISIBLE);
        imgring.setVisibility(android.view.View.VISIBLE);
    }

}
