/*
 * Drives the main screen under Robolectric along one path. On setup it must ask for both storage
 * permissions. The pick button must start an ACTION_PICK for images, awaiting a result. A made 300
 * x 400 photo returned as that result must open CropActivity with the photo's URI string under
 * "image_Uri". The album button must then open AlbumActvity.
 */
package com.zaltelin.photo_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.zaltelin.photo_editor.Activity.AlbumActvity;
import com.zaltelin.photo_editor.Activity.CropActivity;
import com.zaltelin.photo_editor.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void asksForStoragePicksAPhotoForCropAndOpensMyCreation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Only the last permission request is checked, and containsAll accepts it in any order and
        // with extra permissions.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        main.findViewById(R.id.btnPick).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri photo = TestPhotos.photo("photo.png", 300, 400, Color.RED, Color.BLUE);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        CropActivity crop = TestPhotos.follow(main, CropActivity.class);
        assertEquals(photo.toString(), crop.getIntent().getStringExtra("image_Uri"));

        // follow takes the next started intent, and the crop one was already taken above, so this
        // check sees only what the album click starts.
        main.findViewById(R.id.btnAlbum).performClick();
        TestPhotos.follow(main, AlbumActvity.class);
    }
}
