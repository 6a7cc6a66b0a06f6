/*
 * Robolectric tests of the eraser screen, opened the way the editor opens it: the editor's eraser
 * button starts EraserActivity for a result, and that same intent builds the eraser. A stroke
 * across the middle of its ScaleImageEditView clears a band. Saving writes
 * Temp1/Temp1_<digits>.png, returns result code 2 with the path under "erase_image", and the
 * editor then shows the band. Other tests cover a failed save, undo and redo, the brush slider and
 * zoom mode.
 */
package com.zaltelin.photo_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zaltelin.photo_editor.Activity.EraserActivity;
import com.zaltelin.photo_editor.Activity.ImageFrameEditing;
import com.zaltelin.photo_editor.Activity.ScaleImageEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    private ImageFrameEditing editor;
    private Intent opened;
    private EraserActivity eraser;
    private ScaleImageEditView canvas;

    /** The editor with a picture kept whole but for a small open cut at the top, and its eraser. */
    @Before
    public void openFromEditor() throws Exception {
        // The ends, 100,20 and 200,20, are 100 apart, so the crop counts as open and keeps the
        // picture's outside, and the middle is still opaque before erasing.
        editor = TestPhotos.openEditor(100, 20, 150, 30, 200, 20);
        editor.findViewById(R.id.llEraser).performClick();
        // This intent is kept so the editor's reply can be fed back later as the answer to the
        // request it made.
        opened = shadowOf(editor).getNextStartedActivityForResult().intent;
        eraser = Robolectric.buildActivity(EraserActivity.class, opened).setup().get();
        TestPhotos.idleFor(1);
        // The drawing view is the paint layout's first child.
        canvas = (ScaleImageEditView) ((RelativeLayout) eraser.findViewById(R.id.paintlayout)).getChildAt(0);
    }

    /** A stroke across the view's middle, at the height where the picture's middle is. */
    private void strokeAcrossTheMiddle() {
        // ScaleImageEditView centres the fitted picture, so while it is unzoomed this row of the
        // view falls on the picture's middle row.
        float y = canvas.getHeight() / 2f;
        // The stroke starts and ends 20 pixels in from each side, so the band runs across the
        // picture's middle.
        TestPhotos.stroke(canvas, 20, y, canvas.getWidth() / 2f, y, canvas.getWidth() - 20, y);
    }

    /**
     * below shifts the sampled row down from the middle; a negative value samples above it.
     */
    private int alphaAtMiddle(Bitmap picture, int below) {
        return Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2 + below));
    }

    @Test
    public void erasedStrokeIsSavedAndShownInTheEditor() {
        eraser.findViewById(R.id.llEraser).performClick();
        strokeAcrossTheMiddle();

        eraser.findViewById(R.id.imgSaved).performClick();
        TestPhotos.idleFor(2);

        ShadowActivity result = shadowOf(eraser);
        // Code 2 is the result the editor expects from the eraser.
        assertEquals(2, result.getResultCode());
        String path = result.getResultIntent().getStringExtra("erase_image");
        assertTrue(path.matches(".*/Temp1/Temp1_\\d+\\.png"));
        Bitmap erased = BitmapFactory.decodeFile(Uri.parse(path).getPath());
        // At the default brush of 30 and no zoom, mapRadius(1) is 1, so the stroke is 30 picture
        // pixels wide. It clears the middle row, while rows 40 above and 40 below stay opaque.
        assertEquals(0, alphaAtMiddle(erased, 0));
        assertEquals(255, alphaAtMiddle(erased, 40));
        assertEquals(255, alphaAtMiddle(erased, -40));

        // Hands the eraser's result to the editor as the reply to the request recorded in setup.
        shadowOf(editor).receiveResult(opened, 2, result.getResultIntent());
        TestPhotos.idleFor(1);
        Bitmap shown = TestPhotos.draw(editor.findViewById(R.id.sticker_view));
        // The erased picture is expected to be centred in the sticker view, and the offsets must
        // be non-negative for the pixel checks to land on it.
        int left = (shown.getWidth() - erased.getWidth()) / 2;
        int top = (shown.getHeight() - erased.getHeight()) / 2;
        assertTrue(left >= 0 && top >= 0);
        assertEquals(0, Color.alpha(shown.getPixel(left + erased.getWidth() / 2, top + erased.getHeight() / 2)));
        assertEquals(255, Color.alpha(shown.getPixel(left + erased.getWidth() / 2, top + erased.getHeight() / 2 + 40)));
    }

    @Test
    public void failedSaveReturnsNothingAndKeepsTheScreenOpen() throws Exception {
        // A plain file named Temp1 takes the place of the eraser's save folder.
        new File(Environment.getExternalStorageDirectory(), "Temp1").createNewFile();

        eraser.findViewById(R.id.imgSaved).performClick();
        TestPhotos.idleFor(2);

        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(eraser.isFinishing());
        // Result code 2 is not set, so the editor gets no picture.
        assertNotEquals(2, shadowOf(eraser).getResultCode());
    }

    @Test
    public void undoTakesTheStrokeBackAndRedoPutsItBack() {
        // This test selects erasing through the icon, while the others use its layout.
        eraser.findViewById(R.id.imgEraser).performClick();
        strokeAcrossTheMiddle();
        assertEquals(0, alphaAtMiddle(canvas.getBitmap(), 0));

        eraser.findViewById(R.id.llUndo).performClick();
        // Undo rebuilds from the fitted picture without the stroke, so the middle is opaque again.
        assertEquals(255, alphaAtMiddle(canvas.getBitmap(), 0));

        eraser.findViewById(R.id.imgRedo).performClick();
        // Redo puts the stroke back and clears the same row again.
        assertEquals(0, alphaAtMiddle(canvas.getBitmap(), 0));
    }

    @Test
    public void brushSliderWidensTheStroke() {
        eraser.findViewById(R.id.llEraser).performClick();
        eraser.findViewById(R.id.imgBrush).performClick();
        ((SeekBar) eraser.findViewById(R.id.seek)).setProgress(80);
        strokeAcrossTheMiddle();

        assertEquals(0, alphaAtMiddle(canvas.getBitmap(), 30));
    }

    @Test
    public void dragInZoomModePansAndErasesNothing() {
        // In zoom mode a one-finger drag pans the view, so the stroke moves the view and erases
        // nothing.
        eraser.findViewById(R.id.llZoom).performClick();
        // This copy is taken because getBitmap returns the live bitmap that strokes draw on.
        Bitmap before = canvas.getBitmap().copy(Bitmap.Config.ARGB_8888, false);

        strokeAcrossTheMiddle();

        assertTrue(canvas.getBitmap().sameAs(before));
        assertTrue(canvas.isZoomed());
    }
}
