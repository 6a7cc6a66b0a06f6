/*
 * Shows the picture decoded from the path in ImageFrameEditing._uri2 and shares the file at
 * ImageFrameEditing.urlForShareImage, so both static fields must be set before this screen opens.
 * The share goes out through a chooser as a content uri, not a file path.
 */
package com.zaltelin.photo_editor.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zaltelin.photo_editor.R;

import java.io.File;

/**
 * Shows the picture the editor has just saved (ImageFrameEditing._uri2) and shares the file named
 * by ImageFrameEditing.urlForShareImage.
 */
public class SavedImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_image);

        ImageView picture = findViewById(R.id.imgSavedPicture);
        picture.setImageBitmap(BitmapFactory.decodeFile(ImageFrameEditing._uri2));

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority is the package name plus ".fileprovider"; a provider with that
                // authority must cover the file's folder, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(SavedImage.this, getPackageName() + ".fileprovider",
                        new File(ImageFrameEditing.urlForShareImage));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the app picked in the chooser read the uri without storage access of its
                // own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
    }
}
