/*
 * Lets the user cut a free-hand region out of the image passed as the "image_Uri" extra, then
 * opens ImageFrameEditing on the result. onCreate decodes the image and rescales it in 10% steps
 * to fit the screen. It then sizes relativeCrop_it to the bitmap and places a FreeCropView inside
 * it, and both rotate and reset rebuild that view around the current bitmap. On done, FinalImage
 * uses the outline held in FreeCropView's static points as a blurred mask and shows the bitmap's
 * inside or outside in imgRootLayout. saveImage then waits one second, captures rootRelative,
 * writes it as a PNG under a Temp folder and starts the editor with that file's Uri.
 */
package com.zaltelin.photo_editor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltelin.photo_editor.R;
import com.zaltelin.photo_editor.view.FreeCropView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView txtTitle;
    RelativeLayout rootRelative,relativeCrop_it,relativeADDCloseView;
    ImageView   show,imgRootLayout;

    ImageButton imgReset,imgADDCloseView,imgRotate,imgDone;
    FreeCropView freeCropView;
    /**
     * Size the bitmap is scaled to in onCreate; rotation does not update it.
     */
    int mImageWidth,mImageHeight;
    /**
     * Total rotation in degrees, wrapped at 360 so it stays at 0, 90, 180 or 270.
     */
    int degrees=0;
    /**
     * Working bitmap read by scaling, Reset, rotation and FinalImage; being static, it is shared
     * across instances and outlives this screen.
     */
    static Bitmap OriginalImages;
    /**
     * Screen size in pixels, used for the fit limits and as the canvas size in FinalImage.
     */
    int D_width,D_height;
    LinearLayout llReset,llDone,llRotate;
    Uri selectedImage;
    private Activity activity;
    /**
     * Static Uri of the last written PNG; each save resets it to null and only a successful
     * saveBitmap sets it.
     */
    public static Uri savedImageUri;
    ProgressDialog progressDialog;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // The interstitial is loaded at once so it may be ready by the time done is tapped; if it
        // is not, done saves directly.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.InterstitialAD));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        activity = CropActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("");
        txtTitle = toolbar.findViewById(R.id.txtTitle);
        txtTitle.setText("CROP");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropActivity.this.finish();
                CropActivity.this.overridePendingTransition(R.anim.left_in,
                        R.anim.right_out);

            }
        });

        llReset = findViewById(R.id.llReset);
        llReset.setOnClickListener(this);

        llDone = findViewById(R.id.llDone);
        llDone.setOnClickListener(this);

        llRotate = findViewById(R.id.llRotate);
        llRotate.setOnClickListener(this);

        imgRotate= findViewById(R.id.imgRotate);
        imgRotate.setOnClickListener(this);

        imgReset= findViewById(R.id.imgReset);
        imgReset.setOnClickListener(this);

        imgDone= findViewById(R.id.imgDone);
        imgDone.setOnClickListener(this);

        relativeADDCloseView = findViewById(R.id.relativeADDCloseView);
        relativeCrop_it = findViewById(R.id.relativeCrop_it);

        imgADDCloseView= findViewById(R.id.imgADDCloseView);
        imgADDCloseView.setOnClickListener(this);

        show = findViewById(R.id.show);

        imgRootLayout = findViewById(R.id.imgRootLayout);

        rootRelative = findViewById(R.id.rootRelative);
        // INVISIBLE still keeps the layout's size, which getScreenShot reads as its measured width
        // and height.
        rootRelative.setVisibility(View.INVISIBLE);

        // The image arrives as a Uri string under "image_Uri", the same key this screen uses when
        // it hands its own result to the editor.
        selectedImage = Uri.parse(getIntent().getStringExtra("image_Uri"));

        InputStream imageStream = null;
        try {
            imageStream = getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A failed open leaves imageStream null. A null stream or undecodable data gives a null
        // bitmap, and the screen closes with a message.
        OriginalImages = BitmapFactory.decodeStream(imageStream);
        if (OriginalImages == null) {
            Toast.makeText(this, "Image can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mImageWidth = OriginalImages.getWidth();
        mImageHeight = OriginalImages.getHeight();

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        D_width = displayMetrics.widthPixels;
        D_height = displayMetrics.heightPixels;

        float scaleFactor = getResources().getDisplayMetrics().density;
        // maxWidth leaves one density unit (as a whole number of pixels) and maxHeight 60 dp; for
        // example density 3 on a 1080x1920 screen gives limits of 1077 and 1740.
        final int maxWidth = D_width - ((int) scaleFactor);
        final int maxHeight = D_height - ((int) (scaleFactor * 60));


        // shrink or enlarge the image stepwise until it fits the screen
        if (mImageWidth >= maxWidth || mImageHeight >= maxHeight) {
            // Both sides are scaled by the same factor and truncated each step, so the aspect
            // ratio holds to within a pixel or so. Example: 4000x3000 against 1077x1740 takes 13
            // steps and ends at 1013x760.
            while (mImageWidth > maxWidth || mImageHeight > maxHeight) {
                mImageWidth = (int) (mImageWidth * 0.9);
                mImageHeight = (int) (mImageHeight * 0.9);
            }
            OriginalImages = Bitmap.createScaledBitmap(OriginalImages, mImageWidth, mImageHeight, true);
        }
        else
        {
            // The test runs before each 10% growth, so the last step can pass maxWidth-20.
            // Example: 500x400 against 1077x1740 grows to 972x777, which is still below 1057, and
            // then to 1069x854, where it stops.
            while (mImageWidth < maxWidth-20 && mImageHeight < maxHeight) {
                mImageWidth = (int) (mImageWidth * 1.1);
                mImageHeight = (int) (mImageHeight * 1.1);
            }
            OriginalImages = Bitmap.createScaledBitmap(OriginalImages, mImageWidth, mImageHeight, true);
        }

        // The container takes the bitmap's exact size before FreeCropView is added to it; Reset
        // and rotation repeat this whenever the bitmap changes.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeCrop_it.getLayoutParams();
        params.height = OriginalImages.getHeight();
        params.width = OriginalImages.getWidth();
        relativeCrop_it.setLayoutParams(params);

        freeCropView = new FreeCropView(CropActivity.this,OriginalImages);
        relativeCrop_it.addView(freeCropView);

        // Reset clears any preview and rebuilds the crop view, so it runs last, once the bitmap
        // and container are final.
        Reset();
    }


    @Override
    public void onBackPressed() {
        // Gives the StartApp SDK its back-press hook before the screen closes with a fade.
        StartAppAd.onBackPressed(this);
        this.finish();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {

        // Each action is wired to two views, its layout and its image button, and both cases run
        // the same steps.
        switch (view.getId())
        {
            case R.id.llReset:

                Reset();

                break;

            case R.id.imgReset:

                Reset();

                break;

            case R.id.imgADDCloseView:

                relativeADDCloseView.setVisibility(View.INVISIBLE);

                break;

            case R.id.llRotate:
                // The bitmap itself is turned a quarter clockwise on each tap; degrees only tracks
                // the total.
                degrees = degrees + 90;
                if(degrees == 360)
                {
                    degrees=0;
                }
                OriginalImages = RotateBitmap(OriginalImages,90);

                // The old preview no longer matches the turned bitmap, so it is dropped, and the
                // crop view is rebuilt for the new dimensions.
                imgRootLayout.setImageBitmap(null);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeCrop_it.getLayoutParams();
                params.height = OriginalImages.getHeight();
                params.width = OriginalImages.getWidth();
                relativeCrop_it.setLayoutParams(params);

                relativeCrop_it.removeView(freeCropView);
                freeCropView = new FreeCropView(activity,OriginalImages);
                relativeCrop_it.addView(freeCropView);
                break;

            case R.id.imgRotate:
                degrees = degrees + 90;
                if(degrees == 360)
                {
                    degrees=0;
                }
                OriginalImages = RotateBitmap(OriginalImages,90);

                imgRootLayout.setImageBitmap(null);
                RelativeLayout.LayoutParams rotateParams = (RelativeLayout.LayoutParams) relativeCrop_it.getLayoutParams();
                rotateParams.height = OriginalImages.getHeight();
                rotateParams.width = OriginalImages.getWidth();
                relativeCrop_it.setLayoutParams(rotateParams);

                relativeCrop_it.removeView(freeCropView);
                freeCropView = new FreeCropView(activity,OriginalImages);
                relativeCrop_it.addView(freeCropView);
                break;

            case R.id.imgDone:
                // The listener runs Done when the ad closes, so the crop is still saved after an
                // ad. A load that fails after the tap runs nothing, as Done has already run.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Done();
                }

                // The listener is set after show, and each tap replaces the one set before.
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(int code) {
                    }

                    @Override
                    public void onAdClosed() {
                        Done();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });

                break;

            case R.id.llDone:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Done();
                }

                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdFailedToLoad(int code) {
                    }

                    @Override
                    public void onAdClosed() {
                        Done();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
                break;
        }
    }

    public void Done()
    {
        // FreeCropView.points is static; with no points there is no outline to mask with, so the
        // user is asked to crop instead.
        if(FreeCropView.points.size() == 0)
        {
            Toast.makeText(CropActivity.this,"Please Crop Image",Toast.LENGTH_SHORT).show();
        }else{
            // GetValue chooses the side to keep, and FinalImage places its result in imgRootLayout
            // before saveImage schedules the capture.
            FinalImage(FreeCropView.GetValue());
            saveImage();
        }

    }
    public void Reset()
    {

        // The current, possibly rotated, bitmap is kept; only the preview and the crop view start
        // over.
        imgRootLayout.setImageBitmap(null);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeCrop_it.getLayoutParams();
        params.height = OriginalImages.getHeight();
        params.width = OriginalImages.getWidth();
        relativeCrop_it.setLayoutParams(params);

        relativeCrop_it.removeView(freeCropView);
        freeCropView = new FreeCropView(CropActivity.this,OriginalImages);
        relativeCrop_it.addView(freeCropView);
    }

    public void saveImage() {
        // The capture runs one second later on the main thread, giving the preview set by
        // FinalImage a chance to draw first.
        progressDialog = ProgressDialog.show(CropActivity.this, "Please Wait", "Image is saving");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that a Uri from an earlier save is not taken as this one's.
                    savedImageUri = null;
                    try {
                        // Catching Throwable sends any failure, including an I/O error from
                        // saveBitmap, to the message below instead of crashing.
                        saveBitmap(getScreenShot());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // savedImageUri is static and set only once saveBitmap has written the file.
                    // Otherwise the editor does not open.
                    if (savedImageUri == null) {
                        Toast.makeText(activity, "Image not saved", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(activity, ImageFrameEditing.class);
                        intent.putExtra("count", 2);
                        intent.putExtra("image_Uri", savedImageUri.toString());
                        startActivity(intent);
                    }
                    // The preview and the dialog are cleared whether or not the save worked.
                    imgRootLayout.setImageBitmap(null);
                    progressDialog.dismiss();
                }
            }, 1000);
    }

    public void FinalImage(boolean cropInside)
    {

        // The canvas is screen-sized rather than bitmap-sized, so the cut image sits in its
        // top-left corner of an otherwise empty bitmap.
        Bitmap croppedBmp = Bitmap.createBitmap(D_width, D_height, OriginalImages.getConfig());
        Canvas canvas = new Canvas(croppedBmp);
        Paint paint = new Paint();
        // A blur radius of 50 softens the mask's edge, so the crop fades out over about that
        // distance instead of cutting hard.
        paint.setMaskFilter(new BlurMaskFilter(50,BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);

        // The outline starts at its first point. Filling the path closes it back to that start.
        Path mPath = new Path();
        mPath.moveTo(FreeCropView.points.get(0).x, FreeCropView.points.get(0).y);

        for (int i = 0; i < FreeCropView.points.size(); i++) {
            mPath.lineTo(FreeCropView.points.get(i).x, FreeCropView.points.get(i).y);
        }

        // The mask must be drawn before the transfer mode is set. The bitmap drawn next is then
        // kept only where the mask is (SRC_IN) or where it is not (SRC_OUT). cropInside comes from
        // FreeCropView.GetValue().
        canvas.drawPath(mPath, paint);

       if (cropInside){
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   // crop  inside
        }
        else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));   // crop outside
        }

        // Where the blurred mask is only partly opaque, the drawn pixels are only partly kept,
        // which gives the soft edge.
        canvas.drawBitmap(OriginalImages, 0, 0, paint);
        imgRootLayout.setImageBitmap(croppedBmp);
    }

    /**
     * A 90-degree turn swaps width and height, so a 1013x760 bitmap comes back as 760x1013; the
     * filter flag smooths the resampling.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Draws rootRelative at its measured size into a new ARGB_8888 bitmap after making its
     * background transparent. A zero measured size makes createBitmap throw, and the caught
     * exception leaves null, which saveBitmap skips.
     */
    public Bitmap getScreenShot() {
        Bitmap bitmap=null;
        try {
            RelativeLayout shareLayout = findViewById(R.id.rootRelative);
            shareLayout.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(shareLayout.getMeasuredWidth(), shareLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            shareLayout.draw(c);

        } catch (Exception e) {
            Log.d("", "Failed to capture screenshot" + e.getMessage());
        }
        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap) throws Throwable {
        // A null or recycled bitmap writes nothing and leaves savedImageUri null, so saveImage
        // shows its failure message.
        if (bitmap != null && !bitmap.isRecycled()) {
            FileOutputStream fileOutputStream = null;
            File file = new File(Environment.getExternalStorageDirectory() + "/Temp");
            file.mkdirs();
            // The file name is "Temp_" plus a random number from 0 to 999, such as Temp_42.png; a
            // repeated number overwrites the older file.
            int number = new Random().nextInt(1000);
            File fileImage1 = new File(file, String.format("%s_%d.png", "Temp", number));
            try {
                fileOutputStream = new FileOutputStream(fileImage1);
                // compress returns false when it cannot write; throwing then skips the lines that
                // set savedImageUri.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                    throw new IOException("Could not write " + fileImage1);
                }
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }

            // Only a written file is handed on and registered with the media store, once.
            savedImageUri=Uri.fromFile( fileImage1.getAbsoluteFile() );
            ContentValues values = new ContentValues(3);
            values.put("temp", "Temp");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Video.Media.DATA, fileImage1.getAbsolutePath());
            // The content Uri returned by the media store is not kept; the editor receives the
            // file Uri set above.
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

}
