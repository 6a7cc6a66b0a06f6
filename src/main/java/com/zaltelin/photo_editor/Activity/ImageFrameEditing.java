/*
 * Runs the photo editing screen. The picture saved by CropActivity is decoded, cut down by
 * cropBitmap and shown as a movable DrawableSticker on stickerView, over a background image, with
 * ClipArt stickers and text laid on top inside rootRelative. Toolbar taps all arrive in onClick,
 * which flips the picture, opens the eraser, toggles backgrounds, adds stickers or text, or saves.
 * saveBitmap writes a working copy to /Temp and keeps its Uri in copyed_Image for EraserActivity,
 * whose result comes back through onActivityResult and replaces the picture sticker. Saving
 * captures rootRelative into a JPEG under Common.Edit_Folder_name, while pinch and drag gestures
 * zoom and pan rootRelative.
 */
package com.zaltelin.photo_editor.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltelin.photo_editor.Adapter.FontStyleAdapter;
import com.zaltelin.photo_editor.Adapter.StickerAdapter;
import com.zaltelin.photo_editor.R;
import com.zaltelin.photo_editor.utils.ClipArt;
import com.zaltelin.photo_editor.utils.Common;
import com.zaltelin.photo_editor.view.CustomTextViewSticker;
import com.zaltelin.photo_editor.view.StickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class ImageFrameEditing extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the picker started by openGallery; onActivityResult uses it to turn the
     * picked picture into the background.
     */
    private static final int IMAGE_GALLERY_REQUEST = 20;
    /**
     * The picture shown as the sticker. It is replaced on each flip and by the eraser's result,
     * and it is the bitmap passed to saveBitmap.
     */
    Bitmap finalImage;
    /**
     * Row of background thumbnails; it starts hidden and the background button toggles it.
     */
    HorizontalScrollView background_scroll;
    ImageView background_1;
    /**
     * The most recently created ClipArt. Each addStickerView and AddText call replaces it, and
     * onTouchEvent calls disableAll on this one only.
     */
    ClipArt ca;
    /**
     * Next view id for a ClipArt, used and then incremented, so ids run 0, 1, 2 in the order
     * stickers and texts are added.
     */
    private int count;

    ImageButton imgFlip;
    ImageButton imgMirror;
    ImageButton imgEraser;
    ImageButton imgBackground;
    ImageButton imgClose_zoom_pan;
    public static String _uri2;
    public static String urlForShareImage;
    /**
     * Set to 1 just before EraserActivity is started.
     */
    public static int btn_erase;

    /**
     * Asset file names for the font grid; the adapter is built from this array and a tapped
     * position indexes it, so both stay in the same order.
     */
    String[] fonts = {"font1.ttf", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf", "font6.ttf",
            "font7.ttf", "font8.ttf", "font9.ttf", "font10.ttf", "font11.ttf", "font12.ttf"};

    /**
     * Request code for EraserActivity; onActivityResult accepts its result only together with
     * result code 2.
     */
    public static int Request_Code = 200;
    /**
     * D_width and D_height are the screen size in pixels, used to fit gallery backgrounds; width
     * and height are the decoded picture's size, which cropBitmap scales from.
     */
    int D_width, D_height, width, height;
    LinearLayout llMirror, llBackground, llEraser, llFilp, llText, llSticker, llSaved;
    /**
     * Raw screen point of the finger-down that starts a pan; each move's offset is measured from
     * it.
     */
    private PointF touchPoint;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * isScaling is true from onScaleBegin until the first pointer-up after onScaleEnd has set
     * endScalingNextUp; while it is true the zoomed-in branch of onTouchEvent is skipped.
     */
    private boolean isScaling;
    private boolean endScalingNextUp;
    /**
     * Current translation of rootRelative. It is created by reset, so reset must run before the
     * first touch, as onTouchEvent writes into it.
     */
    private PointF pan;
    private Activity activity;
    ProgressDialog progressDialog;
    private InterstitialAd mInterstitialAd;
    private int pixel_id;
    public static Uri image;
    /**
     * File Uri of the latest /Temp copy written by saveBitmap; it is what the eraser receives.
     */
    Uri copyed_Image;
    CustomTextViewSticker stickerTextView;
    private EditText edittext;
    ImageView iv_color, iv_keyboard, iv_fontstyle, iv_done;
    ImageButton imgText, imgSticker, imgSaved;
    GridView gvfontlist, gvcolorlist;
    InputMethodManager imm;
    /**
     * Text color for the text dialog and AddText; it starts white and keeps the last pick from one
     * dialog to the next.
     */
    private int mPickedColor = Color.WHITE;
    /**
     * Typeface last picked in the font grid; it stays null until a pick, which leaves text in the
     * default typeface.
     */
    private Typeface type;
    private LinearLayout lyfontlist, lycolorlist;
    private Dialog dialog;
    Bitmap OriginalImage;
    /**
     * Zoom factor of rootRelative, changed in fixed steps by ScaleGestureListener and set back to
     * 1 by reset.
     */
    private float scale = 1.0f;
    private ArrayList<View> mViews, mStickers;
    /**
     * Static text and sticker views in edit mode; setCurrentEditForText and setCurrentEdit keep at
     * most one of each switched on, and saveImage switches both off before capturing.
     */
    public static CustomTextViewSticker mCurrentTextView;
    public static StickerView mCurrentView;
    public static Canvas c;
    private RelativeLayout rootRelative;
    /**
     * Drawable ids offered in the sticker dialog, filled once in onCreate by
     * setArraylistForSticker.
     */
    private ArrayList<Integer> stickerList = new ArrayList<>();
    private StickerAdapter stickerAdapter;
    /**
     * Side length in pixels of each square cell in the text dialog's color grid.
     */
    private static int columnWidth = 80;
    /**
     * b and c are overwritten by every loadBitmapFromView call; textBitmap holds the trimmed
     * picture of the last text confirmed in the text dialog.
     */
    public static Bitmap b;
    public static Bitmap textBitmap;
    private ArrayList<Integer> frmList;
    private ImageView iv_gravity;
    /**
     * Alignment state for the text dialog: at 0 the next tap sets right, at 1 left, at 2 center.
     * It is kept between dialogs.
     */
    private int w = 0;
    /**
     * Set to flip(finalImage) in onCreate and flipped together with finalImage on each flip tap,
     * so the two stay mirror images of each other.
     */
    Bitmap flipedBitmap;
    int countint = 0;


    /**
     * Library sticker canvas that holds the picture as a DrawableSticker; assigned in stickerLoad.
     */
    private com.xiaopo.flying.sticker.StickerView stickerView;

    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getResources().getString(R.string.startappid), true);
        setContentView(R.layout.activity_image_editing);

        // The interstitial is requested only here; showInterstitialAd shows it only once this load
        // has finished.
        mInterstitialAd = new InterstitialAd(ImageFrameEditing.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.InterstitialAD));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        try {
            // Banner setup is wrapped so that a failure is logged and the rest of onCreate still
            // runs.
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // Closing the banner ad brings this screen to the front. SINGLE_TOP keeps the
                    // instance with the user's edits instead of opening a fresh one over it.
                    Intent intent2 = new Intent(ImageFrameEditing.this, ImageFrameEditing.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent2);
                }
            });
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }


        activity = this;
        llMirror = findViewById(R.id.llMirror);
        llBackground = findViewById(R.id.llBackground);
        llEraser = findViewById(R.id.llEraser);
        llFilp = findViewById(R.id.llFilp);
        llText = findViewById(R.id.llText);
        llSticker = findViewById(R.id.llSticker);
        llSaved = findViewById(R.id.llSaved);
        ca = new ClipArt(ImageFrameEditing.this);
        stickerTextView = new CustomTextViewSticker(this);

        llMirror.setOnClickListener(this);
        llBackground.setOnClickListener(this);
        llEraser.setOnClickListener(this);
        llFilp.setOnClickListener(this);
        llSticker.setOnClickListener(this);
        llText.setOnClickListener(this);
        llSaved.setOnClickListener(this);

        rootRelative = findViewById(R.id.rootRelative);
        background_1 = findViewById(R.id.background);
        mViews = new ArrayList<View>();
        mStickers = new ArrayList<View>();
        // Fills stickerList; it runs once per screen, as a second call would list each sticker
        // twice.
        setArraylistForSticker();

        background_scroll = findViewById(R.id.backgrounds);
        background_scroll.setVisibility(View.INVISIBLE);

        // CropActivity.savedImageUri must be set before this screen starts. The static image field
        // set here is later replaced by the eraser's result.
        image = Uri.parse(CropActivity.savedImageUri.toString());
        System.out.println("" + image);

        // If opening or decoding fails, the error is printed and width and height stay 0, so
        // cropBitmap throws in the next block and the screen closes with a message.
        try {
            InputStream image_stream = getContentResolver().openInputStream(image);
            OriginalImage = BitmapFactory.decodeStream(image_stream);
            image_stream.close();
            width = OriginalImage.getWidth();
            height = OriginalImage.getHeight();
        }

        catch (Exception o) {
            System.out.println("FILE_" + o.getMessage());
            o.printStackTrace();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        D_width = dm.widthPixels;
        D_height = dm.heightPixels;

        try {
            // finalImage must be built before stickerLoad, which places it on stickerView. It must
            // also come before saveBitmap, which writes it to /Temp and sets copyed_Image for the
            // eraser. A failure in either, as for a picture that can't be read, closes the screen
            // with a message.
            finalImage = cropBitmap();
            stickerLoad();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Image can't be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Errors are printed and ignored. If the method fails before its write, copyed_Image stays
        // null and the eraser button opens nothing.
        try {
            saveBitmap(finalImage);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        imgSaved = findViewById(R.id.imgSaved);
        imgEraser = findViewById(R.id.imgEraser);
        imgFlip = findViewById(R.id.imgFlip);
        imgText = findViewById(R.id.imgText);
        imgSticker = findViewById(R.id.imgSticker);
        imgMirror = findViewById(R.id.imgMirror);
        imgBackground = findViewById(R.id.imgBackground);
        imgClose_zoom_pan = findViewById(R.id.imgClose_zoom_pan);
        imgClose_zoom_pan.setVisibility(View.VISIBLE);
        imgClose_zoom_pan.setOnClickListener(this);
        // A failure here leaves flipedBitmap null.
        try {
            flipedBitmap = flip(finalImage);
        } catch (Exception e) {
        }
        imgSaved.setOnClickListener(this);
        imgEraser.setOnClickListener(this);
        imgMirror.setOnClickListener(this);
        imgBackground.setOnClickListener(this);
        imgSticker.setOnClickListener(this);
        imgFlip.setOnClickListener(this);
        imgText.setOnClickListener(this);
        // Receives the pinch events that onTouchEvent passes in and turns them into scale changes.
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureListener());
        // Creates pan and puts rootRelative at scale 1 with no offset and a pivot of (0, 0).
        reset();
    }

    /**
     * Sets up stickerView's listener, then places finalImage on it at once if both storage
     * permissions are held, or after the permission result otherwise.
     */
    public void stickerLoad() {
        stickerView = findViewById(R.id.sticker_view);

        stickerView.setOnStickerOperationListener(new com.xiaopo.flying.sticker.StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d("TAG", "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // A clicked text sticker turns red, replace swaps it in place and invalidate
                // redraws it; any other sticker is only logged.
                if (sticker instanceof TextSticker) {
                    ((TextSticker) sticker).setTextColor(Color.RED);
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                }
                Log.d("TAG", "onStickerClicked");
            }


            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d("TAG", "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d("TAG", "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d("TAG", "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d("TAG", "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d("TAG", "onStickerFlipped");

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d("TAG", "onDoubleTapped: double tap will be with two click");
            }
        });

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

            loadSticker();
        } else {
            // The request names write access only; if it is granted, onRequestPermissionsResult
            // places the picture, and a denial leaves stickerView empty.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERM_RQST_CODE);
        }
    }

    /**
     * Request code for the storage request in stickerLoad, matched in onRequestPermissionsResult.
     */
    private int PERM_RQST_CODE = 1;

    /** Places the image once the write access asked for in stickerLoad is granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which belongs to the single write permission asked
        // for.
        if (requestCode == PERM_RQST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadSticker();
        }
    }

    /**
     * Wraps finalImage as a drawable and adds it as a new sticker; callers that replace the
     * picture remove the old stickers first, as the flip case does.
     */
    private void loadSticker() {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), finalImage);
        stickerView.addSticker(new DrawableSticker(drawable));
    }

    /**
     * Shows the interstitial only when the load requested in onCreate has finished; otherwise the
     * action goes on without an ad. The flip, mirror, save, sticker and text actions call this
     * first.
     */
    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        // The listener is attached after the show call, and each of its callbacks does nothing.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The second ad object is told about resume and pause so it follows this screen's
        // lifecycle.
        startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    /**
     * Shows the full-screen ad of the second ad SDK; all display callbacks do nothing.
     * SetBackground calls it for some backgrounds.
     */
    public void startAd() {
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {

            }

            @Override
            public void adDisplayed(Ad ad) {

            }

            @Override
            public void adClicked(Ad ad) {

            }

            @Override
            public void adNotDisplayed(Ad ad) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tool has an icon button and its surrounding layout as click targets, so most cases
        // list two ids; the zoom-close button has one.
        switch (v.getId()) {
            case R.id.imgBackground:
            case R.id.llBackground:
                // Takes every ClipArt out of edit mode, then toggles the backgrounds row between
                // invisible and visible.
                disableall();
                imgMirror.setImageResource(R.drawable.ic_mirror_horizontally);
                if (background_scroll.getVisibility() == View.INVISIBLE)
                    background_scroll.setVisibility(View.VISIBLE);
                else
                    background_scroll.setVisibility(View.INVISIBLE);

                break;
            case R.id.imgClose_zoom_pan:
                // Only hides the button itself; scale and pan stay as they are.
                imgClose_zoom_pan.setVisibility(View.GONE);
                break;

            case R.id.imgEraser:
            case R.id.llEraser:
                try {
                    btn_erase = 1;
                    imgBackground.setImageResource(R.drawable.ic_filter_black_24dp);
                    imgMirror.setImageResource(R.drawable.ic_mirror_horizontally);
                    // The eraser works on the /Temp copy. If copyed_Image is null, toString throws
                    // and the catch leaves the eraser closed. Its result comes back under
                    // Request_Code.
                    Intent i = new Intent(this, EraserActivity.class);
                    i.putExtra("image_Uri", copyed_Image.toString());
                    startActivityForResult(i, Request_Code);
                } catch (Exception e) {
                }

                break;


            case R.id.imgFlip:
            case R.id.llFilp:
                try {
                    showInterstitialAd();

                    // Each flip makes new bitmaps. A second tap restores the first orientation. The
                    // flipped picture replaces the shown one and becomes the eraser's copy.
                    finalImage = flip(finalImage);
                    flipedBitmap = flip(flipedBitmap);
                    // Removing every sticker before adding the flipped one keeps a single picture
                    // sticker on stickerView.
                    stickerView.removeAllStickers();
                    loadSticker();
                    saveBitmap(finalImage);
                } catch (Throwable e) {
                }
                break;
            case R.id.imgMirror:
            case R.id.llMirror:
                // Hides the backgrounds row and resets the background icon after the ad check.
                showInterstitialAd();
                background_scroll.setVisibility(View.INVISIBLE);
                imgBackground.setImageResource(R.drawable.ic_filter_black_24dp);
                break;
            case R.id.imgSaved:
            case R.id.llSaved:
                try {
                    showInterstitialAd();
                    imgBackground.setImageResource(R.drawable.ic_filter_black_24dp);
                    imgMirror.setImageResource(R.drawable.ic_mirror_horizontally);
                    // saveImage locks stickerView and finishes on a delay, so this case returns
                    // before the file is written.
                    saveImage();
                } catch (Exception e) {

                }
                break;
            case R.id.imgSticker:
            case R.id.llSticker:
               try {
                   showInterstitialAd();
                   // The dialog adds the picked sticker itself; a failure while building it is
                   // swallowed.
                   showStickerDialog();
               } catch (Exception e) {

               }
                break;
            case R.id.imgText:
            case R.id.llText:
                try {
                    showInterstitialAd();
                    // The text dialog adds the text itself when it is confirmed.
                    SelectTextDialog();
                } catch (Exception e) {

                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Every touch first takes the latest ClipArt out of edit mode and feeds the pinch
        // detector; returning true claims every touch that reaches the activity.
        ca.disableAll();
        stickerTextView.clearAnimation();

        scaleGestureDetector.onTouchEvent(ev);

        // Raw coordinates are screen coordinates, so the pan does not depend on where rootRelative
        // has been moved or how far it is scaled.
        float Xval = ev.getRawX();
        float Yval = ev.getRawY();
        System.out.println("X_val" + Xval + "Y_val" + Yval);

        // Only when zoomed in and not mid-pinch does a finger-down record the start point; this is
        // the only place touchPoint is set, so no pan happens until the first touch made while
        // zoomed.
        if (scale != 1 && !isScaling) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchPoint = new PointF(Xval, Yval);
                System.out.println("X_val_sca" + Xval + "Y_val_sca" + Yval);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && touchPoint != null) {

                // The translation is the offset from the finger-down point and replaces the
                // previous pan rather than adding to it. Example: down at (100, 200) and a move to
                // (160, 230) set the translation to (60, 30).
                pan.x = Xval - touchPoint.x;
                pan.y = Yval - touchPoint.y;
                System.out.println("X_val_pan" + Xval + "Y_val_pan" + Yval);
                panView();
            }
        }


        // Once touchPoint exists, this block pans on every move, whatever the scale or pinch
        // state; in the zoomed branch above it writes the same values again.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && touchPoint != null) {
            pan.x = Xval - touchPoint.x;
            pan.y = Yval - touchPoint.y;
            panView();
        }


        // The masked action matches whichever finger is lifted first. Scaling ends on the first
        // such up after onScaleEnd, so the lifting finger is not taken as a pan.
        if (isScaling && endScalingNextUp && ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            endScalingNextUp = false;
            isScaling = false;
        }
        return true;
    }


    /**
     * rootRelative scales around this point; onScaleBegin sets it to where the pinch starts.
     */
    private void setPivot(float x, float y) {
        rootRelative.setPivotX(x);
        rootRelative.setPivotY(y);
    }

    /**
     * Applies the same factor on both axes, so the content keeps its aspect ratio.
     */
    private void scaleView() {
        rootRelative.setScaleX(scale);
        rootRelative.setScaleY(scale);
    }

    private void panView() {
        rootRelative.setTranslationX(pan.x);
        rootRelative.setTranslationY(pan.y);
    }


    /**
     * Turns each pinch event into a fixed step of scale, however far the fingers moved in that
     * event.
     */
    private class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Scale change per onScale event. Example: ten spreading events take scale from 1.0 to
         * 1.2, and ten pinching events bring it back to 1.0.
         */
        private static final float SCALE_SPEED = 0.02f;

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            endScalingNextUp = true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The pivot is set once per pinch, at its starting focus, and stays there while the
            // pinch goes on.
            setPivot(detector.getFocusX(), detector.getFocusY());
            isScaling = true;
            endScalingNextUp = false;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            isScaling = true;
            endScalingNextUp = false;
            // A factor of exactly 1 leaves scale unchanged.
            if (detector.getScaleFactor() < 1) {
                scale -= SCALE_SPEED;
            } else if (detector.getScaleFactor() > 1) {
                scale += SCALE_SPEED;
            }
            scaleView();
            return true;
        }
    }

    /**
     * Also called at the end of onCreate; it is the only place pan is created.
     */
    private void reset() {
        setPivot(0, 0);
        scale = 1.0f;
        scaleView();
        pan = new PointF(0, 0);
        panView();
        isScaling = false;
    }

    /**
     * Captures the editing area after a one-second delay, writes it as a JPEG and opens SavedImage
     * on success, with a progress dialog shown meanwhile.
     */
    public void saveImage() {
        // stickerView stays locked until the delayed capture below is done.
        stickerView.setLocked(true);

        progressDialog = ProgressDialog.show(ImageFrameEditing.this, "Please Wait", "Image is saving");
        // The capture and save run on the main thread 1000 ms later. SavedImage is started only
        // when the save set _uri2; otherwise a message says the picture was not saved.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so that a failure in the capture or write shows as a
                        // missing path rather than as the previous save's path.
                        _uri2 = null;
                        try {
                            // Edit modes are switched off before the capture so the picture shows
                            // the stickers without their edit state.
                            if (mCurrentView != null) {
                                mCurrentView.setInEdit(false);
                            }

                            if (mCurrentTextView != null) {
                                mCurrentTextView.setInEdit(false);
                            }
                            disableall();

                            Bitmap photo = getScreenShot();

                            saveImage(photo);

                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        stickerView.setLocked(false);

                        if (_uri2 == null) {
                            Toast.makeText(ImageFrameEditing.this, "Image not saved", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent i = new Intent(ImageFrameEditing.this, SavedImage.class);
                            startActivity(i);
                        }
                        // The progress dialog is dismissed on both paths, after the result is
                        // known.
                        progressDialog.dismiss();
                    }
                }, 1000);
    }

    /**
     * Starts a picker for images with the public Pictures folder as its data; the result arrives
     * in onActivityResult under IMAGE_GALLERY_REQUEST and becomes the background.
     */
    public void openGallery(View view) {
        //select a picture
        Intent intent = new Intent(Intent.ACTION_PICK);
        Uri data = Uri.parse(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath());
        intent.setDataAndType(data, "image/*");
        startActivityForResult(intent, IMAGE_GALLERY_REQUEST);
    }

    /**
     * The drawing-cache copy only supplies the size; the returned bitmap is a fresh drawing of
     * rootRelative. View.draw paints in the view's own coordinates, so the pinch zoom and pan set
     * on rootRelative don't change the capture.
     */
    public Bitmap getScreenShot() {
        rootRelative.setDrawingCacheEnabled(true);
        Bitmap bitmap1 = Bitmap.createBitmap(rootRelative.getDrawingCache());
        rootRelative.setDrawingCacheEnabled(false);
        Bitmap b = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        rootRelative.draw(c);
        return b;
    }

    /**
     * Empties /Temp, writes the bitmap there as Temp_n.png, registers the file with the media
     * store and keeps its file Uri in copyed_Image. After a call at most one copy is left, as the
     * folder is emptied first.
     */
    public void saveBitmap(Bitmap myViewBitmap) throws Throwable {
        disableall();

        File dir = new File(Environment.getExternalStorageDirectory() + "/Temp");

        // Old copies are removed before the null check, so even a null or recycled bitmap empties
        // the folder.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                new File(dir, aChildren).delete();
            }
        }

        if (myViewBitmap == null || myViewBitmap.isRecycled()) return;
        File dirf = new File(Environment.getExternalStorageDirectory() + "/Temp");
        if (!dirf.exists()) {
            dirf.mkdirs();
        }

        // n is a random number from 0 to 999. Example: n = 42 gives Temp_42.png.
        int n = new Random().nextInt(1000);
        String fname = String.format("%s_%d.png", "Temp", n);

        File file = new File(dirf, fname);

        // The folder has just been emptied, so the file exists here only if an earlier delete did
        // not succeed.
        if (file.exists()) {
            boolean delete = file.delete();

            if (delete) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            myViewBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            try {
                ContentValues values = new ContentValues(3);
                values.put("temp", "Temp");
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

                copyed_Image = Uri.fromFile(file.getAbsoluteFile());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                System.out.println("imageFile" + file);
            } catch (Exception e1) {
                ContentValues values = new ContentValues(3);
                values.put("temp", "Temp");
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

                copyed_Image = Uri.fromFile(file.getAbsoluteFile());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                System.out.println("imageFile" + file);
            }
        } finally {
            // finally runs after the write and after the catch alike, so copyed_Image is set
            // whenever the method gets past the null check.
            if (out != null) {
                out.close();
            }
            // register the temporary file with the media store and remember its uri for the eraser
            ContentValues values = new ContentValues(3);
            values.put("temp", "Temp");
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

            copyed_Image = Uri.fromFile(file.getAbsoluteFile());
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            System.out.println("imageFile" + file);
        }
    }

    /**
     * Builds a new sticker grid each time. A tap adds that drawable as a ClipArt and closes the
     * dialog; the back icon or a touch outside closes it without adding anything.
     */
    public void showStickerDialog() {
        final Dialog dial = new Dialog(this);
        dial.setContentView(R.layout.sticker_dialog);
        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dial.setCanceledOnTouchOutside(true);

        ImageView back = dial.findViewById(R.id.back_dialog);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial.dismiss();

            }
        });

        stickerAdapter = new StickerAdapter(getApplicationContext(), stickerList);
        GridView gv = dial.findViewById(R.id.gridStickerList);
        gv.setAdapter(stickerAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addStickerView(stickerList.get(i));
                dial.dismiss();
            }
        });

        dial.show();
    }

    /**
     * Each sticker is a new ClipArt added on top of rootRelative's children with the next count
     * id, and ca now points to it.
     */
    private void addStickerView(int Sticker) {

        ca = new ClipArt(ImageFrameEditing.this);
        ca.image.setImageResource(Sticker);
        rootRelative.addView(ca);
        ca.setId(count++);
        ca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a sticker takes every ClipArt out of edit mode.
                disableall();
            }
        });
    }

    /**
     * Checks only direct children of rootRelative and skips any child that isn't a ClipArt.
     */
    public void disableall() {
        for (int i = 0; i < rootRelative.getChildCount(); i++) {
            if (rootRelative.getChildAt(i) instanceof ClipArt)
                ((ClipArt) rootRelative.getChildAt(i)).disableAll();
        }
    }

    /**
     * Keeps one StickerView in edit mode: the previous one is switched off before the given one is
     * switched on. The argument must not be null.
     */
    public void setCurrentEdit(StickerView mCurrentTextEntity) {

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

        mCurrentView = mCurrentTextEntity;
        mCurrentView.setInEdit(true);

    }

    /**
     * The order here is the order of the sticker grid, since a tapped position in the dialog
     * indexes this list.
     */
    private void setArraylistForSticker() {

        stickerList.add(R.drawable.s1);
        stickerList.add(R.drawable.s2);
        stickerList.add(R.drawable.s3);
        stickerList.add(R.drawable.s4);
        stickerList.add(R.drawable.s5);
        stickerList.add(R.drawable.s6);
        stickerList.add(R.drawable.s7);
        stickerList.add(R.drawable.s8);
        stickerList.add(R.drawable.s9);
        stickerList.add(R.drawable.s10);
        stickerList.add(R.drawable.s11);
        stickerList.add(R.drawable.s29);
        stickerList.add(R.drawable.s30);
        stickerList.add(R.drawable.s12);
        stickerList.add(R.drawable.s13);
        stickerList.add(R.drawable.s14);
        stickerList.add(R.drawable.s15);
        stickerList.add(R.drawable.s16);
        stickerList.add(R.drawable.s17);
        stickerList.add(R.drawable.s18);
        stickerList.add(R.drawable.s19);
        stickerList.add(R.drawable.s20);
        stickerList.add(R.drawable.s21);
        stickerList.add(R.drawable.s22);
        stickerList.add(R.drawable.s23);
        stickerList.add(R.drawable.s24);
        stickerList.add(R.drawable.s25);
        stickerList.add(R.drawable.s26);
        stickerList.add(R.drawable.s27);
        stickerList.add(R.drawable.s28);
    }

    /**
     * Writes the bitmap as a full-quality JPEG named by the current time to the second, then asks
     * the media scanner to index it. Two saves within the same second get the same name, so the
     * later one replaces the earlier.
     */
    private void saveImage(Bitmap finalBitmap) {
        Log.v("TAG", "saveImageInCache is called");
        File root = Environment.getExternalStorageDirectory();

        File myDir = new File(root.getAbsolutePath() + "/" + Common.Edit_Folder_name);
        // If the folder can't be made, opening the stream below fails and _uri2 is cleared.
        myDir.mkdirs();
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        String fname = format + ".jpeg";
        File file = new File(myDir, fname);
        file.renameTo(file);

        // sourceUri is used only in the log line below.
        Uri sourceUri = Uri.parse("file://" + root.getAbsolutePath() + "/" + Common.Edit_Folder_name + "/" + fname);
        // The full path is kept in two static fields for other screens to read. Both are
        // overwritten on each save, and _uri2 is cleared again if the write fails.
        _uri2 = (root.getAbsolutePath() + "/" + Common.Edit_Folder_name + "/" + fname);
        urlForShareImage = _uri2;
        Log.d("cache uri=", sourceUri.toString());
        try {
            OutputStream out = new FileOutputStream(file);
            // A false return from compress becomes an exception so that it too clears _uri2.
            if (!finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Could not write " + file);
            }
            out.flush();

            out.close();

            // The scan broadcast lets the gallery list the new file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            _uri2 = null;
        }
    }


    /**
     * Sets the drawable that matches the tapped thumbnail's id; backgrounds 1, 4, 7, 10, 13, 16
     * and 19 also show the full-screen ad. An id with no case changes nothing.
     */
    public void SetBackground(View whichImage) {
        switch (whichImage.getId()) {

            case R.id.backgrond1:
                background_1.setImageResource(R.drawable.bg1);
                startAd();
                break;
            case R.id.backgrond2:
                background_1.setImageResource(R.drawable.bg2);

                break;
            case R.id.backgrond3:
                background_1.setImageResource(R.drawable.bg3);

                break;

            case R.id.backgrond4:
                background_1.setImageResource(R.drawable.bg4);
                startAd();
                break;

            case R.id.backgrond5:

                background_1.setImageResource(R.drawable.bg5);
                break;

            case R.id.backgrond6:
                background_1.setImageResource(R.drawable.bg6);
                break;

            case R.id.backgrond7:
                background_1.setImageResource(R.drawable.bg7);
                startAd();
                break;
            case R.id.backgrond8:
                background_1.setImageResource(R.drawable.bg8);
                break;

            case R.id.backgrond9:
                background_1.setImageResource(R.drawable.bg9);

                break;

            case R.id.backgrond10:
                background_1.setImageResource(R.drawable.bg10);
                startAd();
                break;
            case R.id.backgrond11:
                background_1.setImageResource(R.drawable.bg11);

                break;
            case R.id.backgrond12:
                background_1.setImageResource(R.drawable.bg12);

                break;

            case R.id.backgrond13:
                background_1.setImageResource(R.drawable.bg13);
                startAd();
                break;

            case R.id.backgrond14:

                background_1.setImageResource(R.drawable.bg14);
                break;

            case R.id.backgrond15:
                background_1.setImageResource(R.drawable.bg15);
                break;

            case R.id.backgrond16:
                background_1.setImageResource(R.drawable.bg16);
                startAd();
                break;
            case R.id.backgrond17:
                background_1.setImageResource(R.drawable.bg17);
                break;

            case R.id.backgrond18:
                background_1.setImageResource(R.drawable.bg18);

                break;

            case R.id.backgrond19:
                background_1.setImageResource(R.drawable.bg19);
                startAd();
                break;
            case R.id.backgrond20:
                background_1.setImageResource(R.drawable.bg20);

                break;
        }
    }

    // This method is used to flip the bitmap horizontally
    public Bitmap flip(Bitmap image) {
        // preScale(-1, 1) mirrors x, and createBitmap keeps the size, so a W x H picture comes
        // back as a new W x H bitmap, mirrored left to right; the input is not changed.
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap imageTemp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, false);
        // The density is set to the default of 160 dpi, which is what drawables built from this
        // bitmap scale by.
        imageTemp.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        return imageTemp;
    }

    // This method is used to flip the bitmap vertically
    public Bitmap flipVertically(Bitmap image) {
        // Same as flip, but mirrors y, so the picture comes back upside down.
        Matrix m = new Matrix();
        m.preScale(1, -1);
        Bitmap imageTemp = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, false);
        imageTemp.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        return imageTemp;
    }


    /**
     * Handles two results: the eraser's (Request_Code with result code 2) replaces the picture
     * sticker, and a gallery pick (IMAGE_GALLERY_REQUEST with RESULT_OK) becomes the background.
     * Any other combination is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == Request_Code) {
            if (resultCode == 2) {
                try {
                    // The eraser returns the path as the string extra erase_image, and it also
                    // becomes the static image field.
                    image = Uri.parse(intent.getStringExtra("erase_image"));
                    Log.e("IMAGE_Frame", intent.getStringExtra("erase_image"));
                    Toast.makeText(this, "PHOTOEDING_" + intent.getStringExtra("erase_image"), Toast.LENGTH_LONG).show();
                    InputStream image_stream = getContentResolver().openInputStream(image);
                    finalImage = BitmapFactory.decodeStream(image_stream);
                    image_stream.close();
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), finalImage);

                    // The old picture sticker is removed first so only the erased picture stays on
                    // stickerView.
                    stickerView.removeAllStickers();
                    stickerView.addSticker(new DrawableSticker(drawable));
                    // Files in /Temp1 are deleted once the erased picture has been loaded.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/Temp1");

                    if (dir.isDirectory()) {
                        String[] children = dir.list();
                        for (String aChildren : children) {
                            new File(dir, aChildren).delete();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else {
            if (requestCode == IMAGE_GALLERY_REQUEST) {
                if (resultCode == RESULT_OK) {

                    InputStream inputStream = null;
                    try {
                        inputStream = getContentResolver().openInputStream(intent.getData());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If the open failed, the stream is null and decodeStream returns null, which
                    // the check below handles.
                    Bitmap image = BitmapFactory.decodeStream(inputStream);
                    // A picture that can't be opened or decoded leaves the background as it is.
                    if (image == null) {
                        Toast.makeText(this, "Image can't be opened", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int imageWidth = image.getWidth();
                    int imageHeight = image.getHeight();

                    // Only landscape pictures are accepted; a square or portrait one is refused
                    // with a message.
                    if (imageWidth > imageHeight) {

                        // Shrinks by 10 percent per pass, cutting off fractions each time, until
                        // the size fits the screen. Example: 3000 x 2000 on a 1080 x 1920 screen
                        // ends at 1044 x 695 after ten passes.
                        while (imageWidth > D_width || imageHeight > D_height) {
                            imageWidth = (int) (imageWidth * 0.9);
                            imageHeight = (int) (imageHeight * 0.9);
                        }
                        // getting the  XScale  for  width .
                        int wi = imageWidth / imageWidth;
                        // wi and high are 1 for any positive size, so x and y are the screen's own
                        // width and height, and the picture is stretched to D_width x D_height
                        // whatever size the loop reached.
                        int x = wi * D_width;
                        // getting the  YScale  for height.
                        int high = imageHeight / imageHeight;
                        int y = high * D_height;
                        image = Bitmap.createScaledBitmap(image, x, y, true);
                        background_1.setImageBitmap(image);
                    } else {
                        Toast.makeText(this, "Incompatable Image !!! Width should be greater that height.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Makes a canvas 80 percent as wide and 70 percent as tall as the original and scales the
     * whole original into a rectangle 90 percent of its size at the top-left. Example: 1000 x 800
     * gives an 800 x 560 canvas and a 900 x 720 rectangle, so the rectangle's right 100 and bottom
     * 160 pixels fall outside the canvas and are cut off.
     */
    private Bitmap cropBitmap() {
        System.out.println();

        // width and height must be positive; with 0, as after a failed decode in onCreate,
        // createBitmap throws.
        Bitmap bmOverlay = Bitmap.createBitmap((int) (width * 0.8), (int) (height * 0.7), Bitmap.Config.ARGB_8888);
        Canvas canvs = new Canvas(bmOverlay);
        Rect rect = new Rect(0, 0, (int) (width * 0.9), (int) (height * 0.9));
        canvs.drawBitmap(this.OriginalImage, null, rect, new Paint());

        return bmOverlay;
    }


    /**
     * Opens a full-screen text dialog with a keyboard, a font grid and a color grid, showing at
     * most one of the two grids at a time; confirming adds the text as a ClipArt through AddText.
     */
    protected void SelectTextDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_text);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is forced open as the dialog opens; the font and color buttons hide it
        // again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // textView is never added to a layout; it only receives the chosen typeface, color and
        // alignment.
        final TextView textView = new TextView(ImageFrameEditing.this);
        edittext = dialog.findViewById(R.id.edittext);
        edittext.requestFocus();

        lyfontlist = dialog.findViewById(R.id.lyfontlist);
        lyfontlist.setVisibility(View.GONE);
        gvfontlist = dialog.findViewById(R.id.gvfontlist);
        gvfontlist.setAdapter(new FontStyleAdapter(this, fonts));
        gvfontlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Loads the font asset on each tap; position indexes fonts, the array the adapter
                // was built from.
                type = Typeface.createFromAsset(getAssets(), fonts[position]);
                edittext.setTypeface(type);
                textView.setTypeface(type);
            }
        });

        lycolorlist = dialog.findViewById(R.id.lycolorlist);
        lycolorlist.setVisibility(View.GONE);
        gvcolorlist = dialog.findViewById(R.id.gvcolorlist);
        // Colors come from HSVColors, and the adapter shows each one as a blank square cell.
        final ArrayList<Integer> colorlist = HSVColors();

        ArrayAdapter<Integer> colorAdapter =
                new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, colorlist) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView cell = (TextView) super.getView(position, convertView, parent);
                        cell.setBackgroundColor(colorlist.get(position));
                        cell.setText("");
                        // These fill-parent params are replaced at once by fixed ones, columnWidth
                        // pixels on each side.
                        cell.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams) cell.getLayoutParams();
                        params.width = columnWidth;
                        params.height = columnWidth;
                        cell.setLayoutParams(params);
                        cell.requestLayout();

                        return cell;
                    }
                };

        gvcolorlist.setAdapter(colorAdapter);

        gvcolorlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid item is the color int itself, so it can be used directly as the text
                // color.
                mPickedColor = (Integer) parent.getItemAtPosition(position);
                edittext.setTextColor(mPickedColor);
                textView.setTextColor(mPickedColor);
            }
        });

        iv_keyboard = dialog.findViewById(R.id.iv_keyboard);
        iv_keyboard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
                lyfontlist.setVisibility(View.GONE);
                lycolorlist.setVisibility(View.GONE);
            }
        });

        iv_fontstyle = dialog.findViewById(R.id.iv_fontstyle);
        iv_fontstyle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lyfontlist.setVisibility(View.VISIBLE);
                lycolorlist.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            }
        });


        iv_color = dialog.findViewById(R.id.iv_color);
        iv_color.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

                lycolorlist.setVisibility(View.VISIBLE);
                lyfontlist.setVisibility(View.GONE);
            }
        });

        iv_gravity = dialog.findViewById(R.id.iv_gravity);
        iv_gravity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cycles right, left, center; the icon shows the alignment just applied.
                if (w == 0) {
                    w = 1;
                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.alignright));
                    edittext.setGravity(Gravity.RIGHT);
                    textView.setGravity(Gravity.RIGHT);
                } else if (w == 1) {
                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.alignleft));
                    edittext.setGravity(Gravity.LEFT);
                    textView.setGravity(Gravity.LEFT);
                    w = 2;
                } else if (w == 2) {
                    w = 0;
                    iv_gravity.setImageDrawable(getResources().getDrawable(R.drawable.aligncenter));
                    edittext.setGravity(Gravity.CENTER);
                    textView.setGravity(Gravity.CENTER);
                }
            }
        });


        iv_done = dialog.findViewById(R.id.iv_done);
        final TextView txtEnteredText = dialog.findViewById(R.id.txtEnteredText);
        txtEnteredText.setDrawingCacheEnabled(true);
        iv_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String str = edittext.getText().toString();

                // Empty text is refused with a message and the dialog stays open; text made only
                // of spaces is not empty and is accepted.
                if (str.isEmpty()) {
                    Toast.makeText(ImageFrameEditing.this, "text empty", Toast.LENGTH_SHORT).show();
                } else {
                    txtEnteredText.setText(str);
                    txtEnteredText.setTypeface(type);
                    txtEnteredText.setTextColor(mPickedColor);
                    // The preview is centered here whatever alignment w holds.
                    txtEnteredText.setGravity(Gravity.CENTER);
                    ImageView imageview = new ImageView(ImageFrameEditing.this);
                    txtEnteredText.buildDrawingCache();
                    imageview.setImageBitmap(txtEnteredText.getDrawingCache());
                    // textBitmap keeps a trimmed picture of the preview; CropBitmapTransparency
                    // returns null when the preview has no visible pixel.
                    textBitmap = loadBitmapFromView(imageview);
                    textBitmap = CropBitmapTransparency(textBitmap);
                    txtEnteredText.setDrawingCacheEnabled(false);

                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);

                    // The sticker is drawn from the string, typeface and color, not from
                    // textBitmap.
                    AddText(str, type, mPickedColor);

                    dialog.dismiss();
                }
            }
        });

        dialog.show();
        // The window exists only after show, so its size is set here, copying the current
        // attributes first so that only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Draws the text left-aligned at size 100 into a bitmap just wide enough for it and adds that
     * bitmap as a new ClipArt.
     */
    private void AddText(String textToDraw, Typeface type, int mColor) {

        // Any failure is swallowed, which leaves nothing added and shows no message.
        try {
            Bitmap bitmap;
            BitmapDrawable drawable;
            Paint paint = new Paint();

            paint.setTextSize(100);
            paint.setTypeface(type);
            paint.setColor(mColor);
            paint.setTextAlign(Paint.Align.LEFT);

            // Example: text measuring 250.4 gives width 250; an ascent of -92.7 gives a baseline
            // of 93; a descent of 24.4 then gives a height of 167, the extra 50 pixels lying below
            // the descent.
            int width = (int) (paint.measureText(textToDraw) + 0.5f); // round
            float baseline = (int) (-paint.ascent() + 0.5f); // round
            int height = (int) (paint.descent() + baseline + 50);

            // A width of 0, which empty text would give, makes createBitmap throw;
            // SelectTextDialog refuses empty text before calling.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(textToDraw, 0, baseline, paint);

            drawable = new BitmapDrawable(getResources(), bitmap);
            // The text becomes a new ClipArt on rootRelative with the next count id, like stickers
            // in addStickerView; its click listener does nothing.
            ca = new ClipArt(ImageFrameEditing.this);
            ca.image.setImageDrawable(drawable);
            rootRelative.addView(ca);
            ca.setId(count++);
            ca.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Builds the palette in a fixed order: 19 full hues at 0, 20, up to 360 degrees, then a light
     * and a medium tint of each hue, then a dark shade of each, then grays from black toward
     * white.
     */
    public static ArrayList<Integer> HSVColors() {
        ArrayList<Integer> colors = new ArrayList<>();
        int sv = 20;
        int h;

        // fully saturated hues
        for (h = 0; h <= 360; h += sv) {
            colors.add(HSVColor(h, 1, 1));
        }

        // lighter tints of each hue
        for (h = 0; h <= 360; h += sv) {
            colors.add(HSVColor(h, .25f, 1));
            colors.add(HSVColor(h, .5f, 1));
        }

        // darker shades of each hue
        for (h = 0; h <= 360; h += sv) {
            colors.add(HSVColor(h, 1, .5f));
        }

        // grays from black to white
        for (float v = 0; v <= 1; v += 0.1f) {
            colors.add(HSVColor(0, 0, v));
        }

        return colors;
    }


    /**
     * Hue in degrees, saturation and value from 0 to 1; alpha 255 makes every color opaque.
     */
    public static int HSVColor(float h, float s, float v) {
        return Color.HSVToColor(255, new float[]{h, s, v});
    }

    /**
     * Keeps one text view in edit mode: the previous one is switched off before the given one is
     * switched on. The argument must not be null.
     */
    private void setCurrentEditForText(CustomTextViewSticker mCurrentTextEntity) {
        if (mCurrentTextView != null) {
            mCurrentTextView.setInEdit(false);
        }
        mCurrentTextView = mCurrentTextEntity;
        mCurrentTextView.setInEdit(true);
    }

    /**
     * A view that has not been measured is measured and laid out at the origin before drawing;
     * otherwise it is drawn at its current size. Either way the bitmap also lands in the static b
     * and its canvas in c, and a zero size makes createBitmap throw.
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (v.getMeasuredHeight() <= 0) {
            v.measure(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            b = Bitmap.createBitmap(v.getMeasuredWidth(),
                    v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            c = new Canvas(b);

            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            v.draw(c);

            return b;
        } else {
            b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                    Bitmap.Config.ARGB_8888);

            c = new Canvas(b);

            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            v.draw(c);

            return b;
        }
    }

    /**
     * Finds the smallest box holding every pixel with alpha above 0 and returns a copy of that
     * box. Example: in a 200 x 100 bitmap whose visible pixels span x 10 to 49 and y 20 to 39, the
     * result is 40 x 20, taken from (10, 20). Every pixel is read with getPixel, so the cost grows
     * with width times height.
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1, maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++) {
            for (int x = 0; x < sourceBitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int, so shifting by 24 and masking with 255
                // isolates it.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // maxX and maxY stay at -1 when no pixel is visible, which makes this true; callers must
        // handle null.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }
}
