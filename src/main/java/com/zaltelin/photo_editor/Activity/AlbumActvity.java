/*
 * Shows a grid of the images found in the app's edit folder on external storage, or a placeholder
 * image when that folder yields nothing. Each onResume rebuilds the screen: fetchImage clears the
 * shared static list Common.IMAGEALLARY and passes the folder to Common.listAllImages. initView
 * then picks the visible view by the list's size, sorts the list in reverse natural order and
 * gives it to a new AlbumAdapter. A banner ad is loaded once, in onCreate.
 */
package com.zaltelin.photo_editor.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltelin.photo_editor.Adapter.AlbumAdapter;
import com.zaltelin.photo_editor.R;
import com.zaltelin.photo_editor.utils.Common;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Collections;

public class AlbumActvity extends Activity {

    private static final int MY_REQUEST_CODE = 5;
    private AlbumAdapter galleryAdapter;
    private GridView gridviewAlbum;
    private ImageView imgNoVideo, bback;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_my_creation);
        // Any exception while finding or loading the banner is only logged, so the layout set
        // above stays up without the ad.
        try {
            final AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(new AdRequest.Builder().build());
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int error) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // SINGLE_TOP brings this screen back instead of stacking a copy on it.
                    Intent intent = new Intent(AlbumActvity.this,AlbumActvity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Building the view in onResume rather than onCreate refetches the folder each time this
        // screen comes back to the front.
        initView();
    }

    private void initView() {
        imgNoVideo = findViewById(R.id.imgNoVideo);
        gridviewAlbum = findViewById(R.id.gridviewAlbum);

        // The list is static and shared, so it must be refilled before its size is read here, or
        // it could still hold an earlier result.
        getImages();
        if (Common.IMAGEALLARY.size() <= 0) {
            imgNoVideo.setVisibility(View.VISIBLE);
            gridviewAlbum.setVisibility(View.GONE);
        } else {
            imgNoVideo.setVisibility(View.GONE);
            gridviewAlbum.setVisibility(View.VISIBLE);
        }
        bback = findViewById(R.id.back);
        bback.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        // An ascending sort followed by a reverse gives descending natural order, and the grid
        // shows the items in that order.
        Collections.sort(Common.IMAGEALLARY);
        Collections.reverse(Common.IMAGEALLARY);
        galleryAdapter = new AlbumAdapter(AlbumActvity.this, Common.IMAGEALLARY);
        gridviewAlbum.setAdapter(galleryAdapter);
    }

    private void getImages() {

        fetchImage();
    }


    private void fetchImage() {
        // Clearing first stops each fetch from adding a second copy of every entry left by an
        // earlier fetch.
        Common.IMAGEALLARY.clear();
        Common.listAllImages(new File(Environment.getExternalStorageDirectory(), Common.Edit_Folder_name));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        // Only this screen's own request code triggers a refetch.
        if (requestCode == MY_REQUEST_CODE) {
            fetchImage();

        }
    }
}
