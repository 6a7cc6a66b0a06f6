/*
 * Loads the image named by the "image_Uri" intent extra, shows it in a ScaleImageEditView inside
 * the paint layout, and lets the user erase on it, undo and redo, and set the brush size. The
 * layout and image buttons all route through onClick, which flips the static zoomMode flag between
 * zoom and erase or forwards undo and redo to the view. Before the first draw,
 * LayoutResizePreDrawListener sizes the paint layout to the screen width and to the screen height
 * minus 120 dp. Saving goes through saveDone, then saveBitmap, and hands the PNG's file URI back
 * to the caller as the activity result. A local broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zaltelin.photo_editor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zaltelin.photo_editor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class EraserActivity extends AppCompatActivity implements View.OnClickListener
{
    Uri selectedImage = null;
    Bitmap mOriginalImages ;
    /**
     * Set to the screen width in pixels in onCreate, so a 1080-pixel-wide screen gives 1080; being
     * static, the most recently created instance sets the value.
     */
    static int MAX_IMAGE_DIMENSION;
    private Activity activity;
    private ImageButton imgZoom,imgEraser, imgUndo, imgRedo, imgSaved, imgBack, imgBrush;
    private DisplayMetrics metrics1;
    private int mImageWidth, mImageHeight;
    LinearLayout llBrush, llZoom, llEraser, llUndo, llRedo;
    /**
     * Static, so the mode chosen in one instance is still in place when a later instance of this
     * activity opens in the same process.
     */
    public static boolean zoomMode = true;
    private int D_height, D_width;
   private ScaleImageEditView imageview;
    SeekBar seekBar;
    ImageButton admobNative;
    int slidervalue;
    ProgressDialog progressDialog;
    private BroadcastReceiver mMessageReceiver_share;
    Bitmap mbim;
    /**
     * Stays null until saveBitmap has written its file; saveDone uses this to decide between
     * returning a result and showing an error.
     */
    Uri savedImageUri;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_eraser_image);
        activity = this;

        llBrush = findViewById(R.id.llBrush);
        llZoom = findViewById(R.id.llZoom);
        llEraser = findViewById(R.id.llEraser);
        llUndo = findViewById(R.id.llUndo);
        llRedo = findViewById(R.id.llRedo);
        llBrush.setOnClickListener(this);
        llZoom.setOnClickListener(this);
        llEraser.setOnClickListener(this);
        llUndo.setOnClickListener(this);
        llRedo.setOnClickListener(this);
        // Paired with the unregister call in onDestroy, which matches this same receiver field.
        LocalBroadcastManager.getInstance(EraserActivity.this).registerReceiver(mMessageReceiver_share, new IntentFilter("AdLoadedNotification_share"));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int dWidth = displayMetrics.widthPixels;
        final int dHeight = displayMetrics.heightPixels;

        MAX_IMAGE_DIMENSION = dWidth;

        seekBar = findViewById(R.id.seek);
        // Starts hidden; showSlider toggles it between hidden and visible.
        seekBar.setVisibility(View.INVISIBLE);

        imgZoom = findViewById(R.id.imgZoom);
        imgEraser = findViewById(R.id.imgEraser);
        imgUndo = findViewById(R.id.imgUndo);
        imgBack = findViewById(R.id.imgBack);
        imgRedo = findViewById(R.id.imgRedo);
        imgSaved = findViewById(R.id.imgSaved);

        imgSaved.setOnClickListener(this);
        imgUndo.setOnClickListener(this);
        imgRedo.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        imgZoom.setOnClickListener(this);
        imgEraser.setOnClickListener(this);

      // The caller must supply the "image_Uri" extra as a URI string that the content resolver can
      // open.
      selectedImage = Uri.parse(getIntent().getStringExtra("image_Uri"));
        InputStream input = null;

        try {
            // On FileNotFoundException input stays null, decodeStream then returns null, and the
            // check below closes the screen.
            input = this.getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

       // A URI that does not open or decode to an image closes the screen with a message.
       mOriginalImages = BitmapFactory.decodeStream(input);
        try {
            // The stream is closed whether or not decoding produced a bitmap.
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The return stops onCreate before any layout or view code runs without a bitmap.
        if (mOriginalImages == null) {
            Toast.makeText(this, "Image can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mImageHeight = (mOriginalImages.getWidth());
        mImageWidth = (mOriginalImages.getHeight());

        final RelativeLayout paintLayout = findViewById(R.id.paintlayout);
        // Both branches set the same target size, screen width by screen height minus 120 dp (at
        // density 3.0 on a 2340-pixel screen that is 2340 - 360 = 1980); the wide-screen branch
        // also keeps the values in fields and sets mImageWidth to the bitmap width.
        if (dWidth < 1200) {


            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int width = metrics.widthPixels;
            final int height = metrics.heightPixels - (int) (120 * getResources().getDisplayMetrics().density);

            // The listener runs once, just before the layout's next draw, so it is in place before
            // the view is added and laid out.
            paintLayout.getViewTreeObserver().addOnPreDrawListener(new LayoutResizePreDrawListener(paintLayout, width, height));
            imageview = new ScaleImageEditView(this, mOriginalImages);
            // Index 0 puts the image view beneath the layout's other children; saveDone's fallback
            // reads getChildAt(0) for this reason.
            paintLayout.addView(imageview, 0);

            imageview.setBackgroundColor(Color.TRANSPARENT);
        } else {

            metrics1 = getResources().getDisplayMetrics();
            D_width = metrics1.widthPixels;
            D_height = metrics1.heightPixels - (int) (120 * getResources().getDisplayMetrics().density);

            mImageWidth = mOriginalImages.getWidth();
            paintLayout.getViewTreeObserver().addOnPreDrawListener(new LayoutResizePreDrawListener(paintLayout, D_width, D_height));
            imageview = new ScaleImageEditView(this, mOriginalImages);
            paintLayout.addView(imageview, 0);

            imageview.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Portrait bitmaps scale to the given height and others, square ones included, to the given
     * width, keeping aspect ratio: 1000x2000 with height 1500 gives 750x1500, and 2000x1000 with
     * width 1080 gives 1080x540.
     */
    public static Bitmap scaleToFitWidth(Bitmap b, int width, int height)
    {
        if(b.getHeight() > b.getWidth()) {
            return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * (height / (float) b.getHeight())), height, true);

        }else{
            return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * (width / (float) b.getWidth())), true);

        }
    }


    /**
     * Returns true when any network reported as WIFI or MOBILE (type name matched without regard
     * to case) is connected; the flags are also printed to standard output.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        System.out.print(" haveConnectedWifi :- " + haveConnectedWifi);
        System.out.print(" haveConnectedMobile :- " + haveConnectedMobile);
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * The Handler binds to the calling thread's looper; the first colour change comes two seconds
     * after this call.
     */
    public void Change_Ad_Icon_Color() {
        final Handler someHandler = new Handler();
        someHandler.postDelayed(new ColorCycleRunnable(someHandler), 2000);
    }

    /**
     * Each run draws i from 0 to 19; only values that have a case change the tint, so a run that
     * draws 0, 11 or 12, for example, keeps the previous colour.
     */
    class ColorCycleRunnable implements Runnable {
        final Handler handler;

        ColorCycleRunnable(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            int i = (int) (Math.random() * 20);

            switch (i) {

                case 1:
                    // MULTIPLY multiplies each icon pixel by this colour, tinting the icon.
                    admobNative.setColorFilter(Color.parseColor("#EF5350"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 2:
                    admobNative.setColorFilter(Color.parseColor("#AB47BC"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 3:
                    admobNative.setColorFilter(Color.parseColor("#EC407A"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 4:
                    admobNative.setColorFilter(Color.parseColor("#7E57C2"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 5:
                    admobNative.setColorFilter(Color.parseColor("#42A5F5"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 6:
                    admobNative.setColorFilter(Color.parseColor("#66BB6A"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 7:
                    admobNative.setColorFilter(Color.parseColor("#29B6F6"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 8:
                    admobNative.setColorFilter(Color.parseColor("#26C6DA"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 9:
                    admobNative.setColorFilter(Color.parseColor("#5C6BC0"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 10:
                    admobNative.setColorFilter(Color.parseColor("#26A69A"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 13:
                    admobNative.setColorFilter(Color.parseColor("#7D9EC0"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 16:
                    admobNative.setColorFilter(Color.parseColor("#9CCC65"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 18:
                    admobNative.setColorFilter(Color.parseColor("#FFEE58"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 21:
                    admobNative.setColorFilter(Color.parseColor("#FFCA28"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 22:
                    admobNative.setColorFilter(Color.parseColor("#BDBDBD"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 23:
                    admobNative.setColorFilter(Color.parseColor("#FF7043"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 24:
                    admobNative.setColorFilter(Color.parseColor("#FFA726"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 25:
                    admobNative.setColorFilter(Color.parseColor("#8D6E63"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 26:
                    admobNative.setColorFilter(Color.parseColor("#78909C"), PorterDuff.Mode.MULTIPLY);
                    break;
                case 27:
                    admobNative.setColorFilter(Color.parseColor("#D4E157"), PorterDuff.Mode.MULTIPLY);
                    break;

            }
            // Reposting itself after each run keeps the cycle going every two seconds on the same
            // handler.
            admobNative.invalidate();
            // make sure to call again so that it runs again
            handler.postDelayed(this, 2000);
        }
    }

    /**
     * Each tool's layout and its image button share one case, so a tap on either does the same
     * thing.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.llBrush:
                showSlider(v);
                break;

            case R.id.llZoom:
            case R.id.imgZoom:
                // Choosing zoom resets the eraser button's icon; choosing erase below resets the
                // zoom button's icon.
                zoomMode = true;
                imgEraser.setImageResource(R.drawable.ic_erase_lines35dp);
                break;

            case R.id.llEraser:
            case R.id.imgEraser:
                zoomMode = false;
                imgZoom.setImageResource(R.drawable.ic_zoom_in_black_24dp);
                break;

            case R.id.llUndo:
            case R.id.imgUndo:
                // Undo and redo history lives in the image view; this only forwards the tap.
                imageview.reDrawUndo();
                break;

            case R.id.llRedo:
            case R.id.imgRedo:
                imageview.reDrawRedo();
                break;

            case R.id.imgSaved:
                // Saving runs asynchronously: saveDone returns at once and the activity finishes
                // later, from the delayed runnable.
                saveDone();

                break;

        }
    }

    /**
     * Writes the bitmap as a PNG to a "Temp1" folder on external storage and does nothing for a
     * null or recycled bitmap. Only once the file is written does it set savedImageUri and insert
     * one gallery row; a failed write throws.
     */
    public void saveBitmap(Bitmap bitmap) throws Throwable {
        if ((null != bitmap) && !bitmap.isRecycled()) {
            String path = Environment.getExternalStorageDirectory() + "/Temp1";

            File dir = new File(path);
            // The result of mkdirs is not checked; if the folder can't be made, opening the output
            // stream throws.
            dir.mkdirs();

            // Names run from Temp1_0.png to Temp1_999.png; drawing a number already used
            // overwrites that earlier file.
            int n = new Random().nextInt(1000);
            String fname = String.format("%s_%d.png", "Temp1", n);
            File file = new File(dir, fname);
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)) {
                    throw new IOException("Could not write " + file);
                }
            } finally {
                // Closing in finally releases the stream whether compress succeeded, returned
                // false or threw.
                if (fOut != null) {
                    fOut.close();
                }
            }

            // Reached only after the stream is closed without error, so a non-null URI means the
            // file is complete.
            savedImageUri = Uri.fromFile(file.getAbsoluteFile());
            // Below call is for adding media to gallery
            ContentValues values = new ContentValues(3);

            values.put("temp", "Temp1");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * If the view reports a pending resize, ResizeBitmap runs first. After a one-second delay on
     * the main thread, the bitmap is taken from getBitmap, or from the first child's drawing
     * cache when that is null. It is then saved, the result is set and the activity finishes.
     */
    public void saveDone() {

        // A zoomed view is resized first so the captured bitmap reflects the resized state.
        if (imageview.isZoomed()) {
            imageview.ResizeBitmap();
        }
        progressDialog = ProgressDialog.show(this, "Please Wait", "Image is saving");

        // The one-second delay runs on the main thread, since saveDone is called from onClick, so
        // the capture and finish below happen on it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {


                mbim = imageview.getBitmap();

                View view = null;
                if (mbim == null) {

                    RelativeLayout pr = findViewById(R.id.paintlayout);
                    view = pr.getChildAt(0);

                    // Drawing cache must be enabled before getDrawingCache, which otherwise yields
                    // no bitmap; a null bitmap is ignored by saveBitmap and leads to the message
                    // below.
                    view.setDrawingCacheEnabled(true);


                    mbim = view.getDrawingCache();
                }


                try {
                    saveBitmap(mbim);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // saveBitmap sets savedImageUri only once the file is written. Otherwise the screen
                // stays open with a message and returns no result.
                if (savedImageUri == null) {
                    Toast.makeText(EraserActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("erase_image",savedImageUri.toString());
                // The caller receives result code 2 and reads the saved file's URI string under
                // the "erase_image" key.
                setResult(2,intent);
                progressDialog.dismiss();

                finish();
            }
        }, 1000);
    }

    /**
     * A tap while the bar is visible hides it and restores the brush icon; otherwise the bar is
     * shown with range 0 to 100 and progress reset to 30.
     */
    public void showSlider(View view) {
        imgBrush = findViewById(R.id.imgBrush);
        if (seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setVisibility(View.INVISIBLE);
            imgBrush.setImageResource(R.drawable.ic_paint_brush);
            return;
        } else {
            seekBar.setVisibility(View.VISIBLE);
        }

        seekBar.setMax(100);
        // Progress is set before the listener is attached, so this reset shows 30 without calling
        // setBrushSize.
        seekBar.setProgress(30);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Every later change, from the user or from code, sends the 0 to 100 value to the
                // view as the brush size.
                slidervalue = progress;

                imageview.setBrushSize(slidervalue);

            }
        });
    }


    /**
     * A one-shot listener that overrides the layout's size with the target width and height the
     * first time it is about to draw.
     */
    class LayoutResizePreDrawListener implements ViewTreeObserver.OnPreDrawListener
    {

        final RelativeLayout paintLayout;
        final int targetWidth;
         final int targetHeight;
        int finalHeight, finalWidth;


        LayoutResizePreDrawListener(RelativeLayout relativeLayout, int width, int height)
        {

            paintLayout = relativeLayout;
            targetWidth = width;
            targetHeight = height;

        }

        @Override
        public boolean onPreDraw()
        {

            // Removing itself first keeps the relayout requested below from triggering this
            // listener again.
            paintLayout.getViewTreeObserver().removeOnPreDrawListener(this);

            // The measured size is recorded before the layout params are overwritten.
            finalHeight = paintLayout.getMeasuredHeight();
            finalWidth = paintLayout.getMeasuredWidth();

            final ViewGroup.LayoutParams lp = paintLayout.getLayoutParams();
            lp.width = targetWidth;
            lp.height = targetHeight;

            paintLayout.requestLayout();

            // Returning true lets the current frame draw; the new size applies on the next layout
            // pass.
            return true;

        }

    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops local broadcasts from reaching this receiver
        // once the activity is gone.
        LocalBroadcastManager.getInstance(EraserActivity.this).unregisterReceiver(mMessageReceiver_share);

        super.onDestroy();
    }

}
