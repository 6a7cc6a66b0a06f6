/*
 * Robolectric tests of the crop screen, which TestPhotos.openCrop opens with a photo before each
 * test. An outline is traced on the FreeCropView, then Done writes the cut to Temp under external
 * storage as Temp_<digits>.png and opens ImageFrameEditing. A closed outline keeps its inside and
 * makes the rest transparent, while an open stroke keeps the outside. Other tests cover a failed
 * write, a file that won't decode, Done with no outline, rotation and the toolbar's back arrow.
 */
package com.zaltelin.photo_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zaltelin.photo_editor.Activity.CropActivity;
import com.zaltelin.photo_editor.Activity.ImageFrameEditing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    private CropActivity crop;

    @Before
    public void openWithPhoto() throws Exception {
        crop = TestPhotos.openCrop();
    }

    /**
     * Presses Done, lets the save finish, checks that the editor opens next, and decodes the saved
     * file through the static CropActivity.savedImageUri.
     */
    private Bitmap done() {
        crop.findViewById(R.id.llDone).performClick();
        TestPhotos.idleFor(2);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(ImageFrameEditing.class.getName(), next.getComponent().getClassName());
        return BitmapFactory.decodeFile(CropActivity.savedImageUri.getPath());
    }

    @Test
    public void closedOutlineKeepsTheInside() {
        // A rectangle from 75,100 to 225,300. Its last point, 80,105, is about 7 pixels from the
        // first, within FreeCropView's 40, so GetValue reads the outline as closed.
        TestPhotos.stroke(TestPhotos.freeCropView(crop), 75, 100, 225, 100, 225, 300, 75, 300, 80, 105);

        Bitmap saved = done();

        assertTrue(CropActivity.savedImageUri.getPath().matches(".*/Temp/Temp_\\d+\\.png"));
        // OR-ing in full alpha compares only the colour; the next line checks separately that the
        // pixel inside the outline is nearly opaque.
        assertEquals(Color.RED, saved.getPixel(110, 200) | 0xFF000000);
        assertTrue(Color.alpha(saved.getPixel(110, 200)) > 200);
        // The point 290,10 lies outside the rectangle, so it must be fully transparent.
        assertEquals(0, Color.alpha(saved.getPixel(290, 10)));
    }

    @Test
    public void openStrokeKeepsTheOutside() {
        // The ends, 250,350 and 250,50, are 300 apart, far beyond 40, so the stroke counts as
        // open.
        TestPhotos.stroke(TestPhotos.freeCropView(crop), 250, 350, 290, 200, 250, 50);

        Bitmap saved = done();

        // Points well to the left of the stroke keep the photo's red, which shows that the outside
        // was kept.
        assertEquals(Color.RED, saved.getPixel(100, 250));
        assertEquals(Color.RED, saved.getPixel(100, 80));
    }

    @Test
    public void failedWriteOpensNoEditor() throws Exception {
        // A plain file named Temp takes the place of the save folder, so the write into Temp
        // fails.
        new File(Environment.getExternalStorageDirectory(), "Temp").createNewFile();
        TestPhotos.stroke(TestPhotos.freeCropView(crop), 75, 100, 225, 100, 225, 300, 75, 300, 80, 105);

        crop.findViewById(R.id.llDone).performClick();
        TestPhotos.idleFor(2);

        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void photoThatDoesNotDecodeClosesTheScreen() throws Exception {
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(notes.toPath(), "not a photo".getBytes());
        // A text file is passed under the same "image_Uri" extra that MainActivity uses.
        Intent intent = new Intent().putExtra("image_Uri", Uri.fromFile(notes).toString());

        assertTrue(Robolectric.buildActivity(CropActivity.class, intent).setup().get().isFinishing());
        assertEquals("Image can't be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneWithoutOutlineAsksForOne() {
        crop.findViewById(R.id.imgDone).performClick();
        TestPhotos.idleFor(2);

        assertEquals("Please Crop Image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(crop).getNextStartedActivity());
        // No Temp folder exists afterwards, so nothing was written.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Temp").exists());
    }

    @Test
    public void rotateTurnsThePictureAQuarter() {
        RelativeLayout container = crop.findViewById(R.id.relativeCrop_it);
        int width = container.getLayoutParams().width;
        int height = container.getLayoutParams().height;

        crop.findViewById(R.id.llRotate).performClick();

        // A quarter turn swaps the container's width and height; a second turn through the other
        // control restores them.
        assertEquals(height, container.getLayoutParams().width);
        assertEquals(width, container.getLayoutParams().height);
        assertEquals(300, width);
        // The rotated view replaces the old one instead of being stacked on it.
        assertEquals(1, container.getChildCount());

        crop.findViewById(R.id.imgRotate).performClick();
        assertEquals(width, container.getLayoutParams().width);
        assertEquals(height, container.getLayoutParams().height);
    }

    @Test
    public void backArrowClosesTheScreen() {
        Toolbar toolbar = crop.findViewById(R.id.toolbar);
        // The navigation arrow is an ImageButton child of the toolbar, so each one found is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }

        assertTrue(crop.isFinishing());
    }
}
