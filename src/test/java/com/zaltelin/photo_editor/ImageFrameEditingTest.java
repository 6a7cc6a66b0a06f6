/*
 * Robolectric tests of the editing screen, opened from a crop with a closed rectangular outline.
 * rootRelative is the editing area: it holds the clips and is the part that is zoomed, panned and
 * saved. The tests cover the background strip and a gallery background, which must be wider than
 * it is tall. They also cover pinch-zoom and pan, and clip arts and ClipCamera clips that drag,
 * scale, rotate, delete and take colours independently. The rest cover the storage permission, the
 * text dialog, flip, and saving a jpeg that SavedImage shows and shares.
 */
package com.zaltelin.photo_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltelin.photo_editor.Activity.ImageFrameEditing;
import com.zaltelin.photo_editor.Activity.SavedImage;
import com.zaltelin.photo_editor.utils.ClipArt;
import com.zaltelin.photo_editor.utils.ClipCamera;
import com.zaltelin.photo_editor.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageFrameEditingTest {

    private ImageFrameEditing editor;
    private RelativeLayout rootRelative;

    @Before
    public void openFromCrop() throws Exception {
        // The same ten-point closed rectangle as the crop tests, so the editor starts with a
        // cut-out picture.
        editor = TestPhotos.openEditor(75, 100, 225, 100, 225, 300, 75, 300, 80, 105);
        rootRelative = editor.findViewById(R.id.rootRelative);
    }

    /**
     * Collects the ClipArt children of the editing area and skips its other children.
     */
    private List<ClipArt> clipArts() {
        List<ClipArt> found = new ArrayList<>();
        for (int i = 0; i < rootRelative.getChildCount(); i++) {
            if (rootRelative.getChildAt(i) instanceof ClipArt) {
                found.add((ClipArt) rootRelative.getChildAt(i));
            }
        }
        return found;
    }

    /**
     * Reads which drawable resource an ImageView was given, through Robolectric's shadow of its
     * drawable.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void backgroundTapShowsThatBackgroundAndMirrorHidesTheStrip() {
        // The background button shows the strip; after bg5 is chosen, the mirror tool hides the
        // strip again.
        editor.findViewById(R.id.llBackground).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.backgrounds).getVisibility());

        editor.findViewById(R.id.backgrond5).performClick();

        assertEquals(R.drawable.bg5, resourceOf(editor.findViewById(R.id.background)));
        editor.findViewById(R.id.llMirror).performClick();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.backgrounds).getVisibility());
        // The close control for zoom and pan hides itself when pressed.
        editor.findViewById(R.id.imgClose_zoom_pan).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.imgClose_zoom_pan).getVisibility());
    }

    @Test
    public void galleryBackgroundMustBeLandscape() throws Exception {
        // The gallery option is the first child of the strip, which is itself the first child of
        // backgrounds.
        ViewGroup strip = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.backgrounds)).getChildAt(0);
        ImageView background = editor.findViewById(R.id.background);

        strip.getChildAt(0).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // At 100 by 200 the picture is taller than wide, so it is refused with a toast and no
        // background is set.
        Uri portrait = TestPhotos.photo("portrait.png", 100, 200, Color.GREEN, Color.GREEN);
        shadowOf(editor).receiveResult(pick, ImageFrameEditing.RESULT_OK, new Intent().setData(portrait));

        assertEquals("Incompatable Image !!! Width should be greater that height.", ShadowToast.getTextOfLatestToast());
        assertNull(background.getDrawable());

        // At 600 by 300 the picture is accepted and stretched to the display's full width and
        // height.
        Uri landscape = TestPhotos.photo("landscape.png", 600, 300, Color.GREEN, Color.GREEN);
        shadowOf(editor).receiveResult(pick, ImageFrameEditing.RESULT_OK, new Intent().setData(landscape));

        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        assertEquals(editor.getResources().getDisplayMetrics().heightPixels, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(10, 10));
    }

    /** A touch of one or two fingers, at window points given as x, y pairs, sent to the editor's window. */
    private void touch(long down, int action, float... xy) {
        // Each finger takes two floats: one x, y pair makes a one-finger event, two pairs a
        // two-finger one.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs, so the first pair stays finger 0 through
            // a gesture.
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        // Every event of one gesture gets the same down time; the event is recycled once it is
        // dispatched.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
        editor.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pinchOutsideThePictureZoomsTheEditingAreaAndADragPansIt() {
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        rootRelative.getLocationInWindow(at);
        // A point 10 pixels into the editing area, which this test treats as outside the picture.
        float y = at[1] + 10;
        touch(down, MotionEvent.ACTION_DOWN, 10, y);
        // The action carries the second finger's index, 1, in its pointer-index bits.
        touch(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, y, 110, y);
        // The fingers move from 100 to 290 pixels apart in 20-pixel steps, so the scale grows.
        for (int spread = 120; spread <= 300; spread += 20) {
            touch(down, MotionEvent.ACTION_MOVE, 10, y, spread, y);
        }
        touch(down, MotionEvent.ACTION_POINTER_UP, 10, y, 300, y);
        touch(down, MotionEvent.ACTION_UP, 300, y);
        assertTrue(rootRelative.getScaleX() > 1);
        // The zoom is uniform, so X and Y scale must be exactly equal.
        assertEquals(rootRelative.getScaleX(), rootRelative.getScaleY(), 0);

        // A one-finger drag of 30 by 25 must move the area by exactly 30 and 25, not divided by
        // the zoom.
        TestPhotos.stroke(editor.getWindow().getDecorView(), 10, y, 40, y + 25, 40, y + 25);
        assertEquals(30, rootRelative.getTranslationX(), 0);
        assertEquals(25, rootRelative.getTranslationY(), 0);

        View save = editor.findViewById(R.id.imgSaved);
        save.getLocationInWindow(at);
        // The whole window is drawn to a bitmap to sample the pixel under the save button's centre
        // after the zoom and pan.
        Bitmap window = TestPhotos.draw(editor.getWindow().getDecorView());
        assertNotEquals(Color.WHITE, window.getPixel(at[0] + save.getWidth() / 2, at[1] + save.getHeight() / 2));
    }

    @Test
    public void pickedStickerBecomesAClipArtThatDragsScalesRotatesAndDeletes() {
        editor.findViewById(R.id.llSticker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridStickerList);
        // The sticker dialog offers 30 stickers.
        assertEquals(30, grid.getAdapter().getCount());

        // The cell at position 11 must hold drawable s29.
        grid.performItemClick(null, 11, 11);

        // Picking a sticker closes the dialog and adds exactly one ClipArt.
        assertFalse(dialog.isShowing());
        assertEquals(1, clipArts().size());
        ClipArt clipArt = clipArts().get(0);
        assertEquals(R.drawable.s29, resourceOf(clipArt.findViewById(R.id.clipart)));
        assertDragsScalesRotatesAndDeletes(clipArt);
    }

    @Test
    public void clipCameraDragsLikeAClipArt() {
        // A ClipCamera added by hand to the editing area must answer touches the same way a
        // ClipArt does.
        ClipCamera clipCamera = new ClipCamera(editor);
        rootRelative.addView(clipCamera);

        assertDragsScalesRotatesAndDeletes(clipCamera);
    }

    private void assertDragsScalesRotatesAndDeletes(RelativeLayout clip) {
        // Waits for layout so the clip has a size before it is dragged.
        TestPhotos.idleFor(1);
        // A drag of 50 by 30 over the clip's body leaves its margins at 50 and 30.
        TestPhotos.stroke(clip, 100, 100, 150, 130, 150, 130);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clip.getLayoutParams();
        assertEquals(50, params.leftMargin);
        assertEquals(30, params.topMargin);

        int width = clip.getWidth();
        // Dragging the scale handle 60 to the right widens the clip by 120, twice the drag, and
        // moves its left margin 60 to the left (50 - 60 = -10), so the clip grows about its
        // centre.
        TestPhotos.stroke(clip.findViewById(R.id.sacle), 300, 300, 360, 300, 360, 300);
        assertEquals(width + 120, params.width);
        assertEquals(-10, params.leftMargin);

        TestPhotos.idleFor(1);
        int[] parent = new int[2];
        rootRelative.getLocationOnScreen(parent);
        // The clip's centre on screen is the area's screen origin plus the margins plus half the
        // clip's size.
        int centreX = parent[0] + params.leftMargin + clip.getWidth() / 2;
        int centreY = parent[1] + params.topMargin + clip.getHeight() / 2;
        // Moving from 100 right of the centre to 100 below it is a quarter turn clockwise on
        // screen, which must read as 90 degrees.
        TestPhotos.stroke(clip.findViewById(R.id.rotate), centreX + 100, centreY, centreX, centreY + 100, centreX, centreY + 100);
        assertEquals(90f, clip.getRotation(), 0.01f);

        int height = clip.getHeight();
        int top = params.topMargin;
        // After the quarter turn, the same rightward scale drag shrinks the height by 120 and
        // lowers the top margin by 60, keeping the centre in place.
        TestPhotos.stroke(clip.findViewById(R.id.sacle), 300, 300, 360, 300, 360, 300);
        assertEquals(height - 120, params.height);
        assertEquals(top + 60, params.topMargin);

        // Delete removes the clip from its parent.
        clip.findViewById(R.id.del).performClick();
        assertNull(clip.getParent());
    }

    @Test
    public void eachClipColoursItsOwnImage() {
        // Adds two stickers, from positions 0 and 1.
        for (int sticker = 0; sticker < 2; sticker++) {
            editor.findViewById(R.id.llSticker).performClick();
            ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridStickerList)).performItemClick(null, sticker, sticker);
        }
        ClipCamera firstCamera = new ClipCamera(editor);
        ClipCamera secondCamera = new ClipCamera(editor);
        rootRelative.addView(firstCamera);
        rootRelative.addView(secondCamera);
        List<RelativeLayout> clips = new ArrayList<>(clipArts());
        clips.add(firstCamera);
        clips.add(secondCamera);
        // All four clips show the same drawable, so a colour that reached the wrong clip would
        // show in the tags.
        for (RelativeLayout clip : clips) {
            ((ImageView) clip.findViewById(R.id.clipart)).setImageResource(R.drawable.s1);
        }

        clipArts().get(0).setColor(Color.RED);
        firstCamera.setColor(Color.RED);

        // setColor records the colour as the image view's tag, and the clips that were not
        // coloured still hold 0 there.
        assertEquals(Color.RED, clips.get(0).findViewById(R.id.clipart).getTag());
        assertEquals(0, clips.get(1).findViewById(R.id.clipart).getTag());
        assertEquals(Color.RED, clips.get(2).findViewById(R.id.clipart).getTag());
        assertEquals(0, clips.get(3).findViewById(R.id.clipart).getTag());
    }

    @Test
    public void pictureIsPlacedOnceStorageIsGranted() throws Exception {
        // Storage is denied before the crop, so the editor first opens without the picture.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageFrameEditing fresh = TestPhotos.cropAndOpenEditor(75, 100, 225, 100, 225, 300, 75, 300, 80, 105);
        View stickerView = fresh.findViewById(R.id.sticker_view);
        // A snapshot of the empty sticker view, compared after the grant.
        Bitmap empty = TestPhotos.draw(stickerView);
        ShadowActivity.PermissionsRequest asked = shadowOf(fresh).getLastRequestedPermission();

        // Storage is granted in the shadow first, then the request's answer is replayed, which
        // must place the picture.
        TestPhotos.grantStorage();
        fresh.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertFalse(TestPhotos.draw(stickerView).sameAs(empty));
    }

    @Test
    public void typedTextBecomesAClipArt() {
        editor.findViewById(R.id.llText).performClick();
        TestPhotos.idleFor(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.edittext);

        // Done with empty text shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.iv_done).performClick();
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        GridView fonts = dialog.findViewById(R.id.gvfontlist);
        // There are twelve fonts; picking the third changes the edit field's typeface.
        assertEquals(12, fonts.getAdapter().getCount());
        fonts.performItemClick(null, 2, 2);
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        text.setText("Hello");
        dialog.findViewById(R.id.iv_done).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, clipArts().size());
        Bitmap drawn = ((BitmapDrawable) ((ImageView) clipArts().get(0).findViewById(R.id.clipart)).getDrawable()).getBitmap();
        // The one-word text is drawn into a bitmap that is wider than it is tall.
        assertTrue(drawn.getWidth() > drawn.getHeight());
    }

    private Bitmap erasersCopy() {
        // Presses the eraser button and decodes the file whose uri the editor passes under
        // "image_Uri", which is the picture it hands to the eraser.
        editor.findViewById(R.id.llEraser).performClick();
        Intent eraser = shadowOf(editor).getNextStartedActivityForResult().intent;
        return BitmapFactory.decodeFile(Uri.parse(eraser.getStringExtra("image_Uri")).getPath());
    }

    private static void assertMirrored(Bitmap before, Bitmap after) {
        // The sameAs check rules out a symmetric picture passing trivially. After that, each
        // sampled pixel must equal the one at the mirrored column of the same row: with a width of
        // 300, x = 7 is compared with before's x = 292.
        assertFalse(after.sameAs(before));
        int width = before.getWidth();
        for (int y = 0; y < before.getHeight(); y += 7) {
            for (int x = 0; x < width; x += 7) {
                assertEquals(before.getPixel(width - 1 - x, y), after.getPixel(x, y));
            }
        }
    }

    @Test
    public void flipMirrorsThePictureAndTheErasersCopy() {
        View stickerView = editor.findViewById(R.id.sticker_view);
        Bitmap shown = TestPhotos.draw(stickerView);
        Bitmap copy = erasersCopy();

        // Flip must mirror both the picture on screen and the copy handed to the eraser.
        editor.findViewById(R.id.llFilp).performClick();
        TestPhotos.idleFor(1);

        assertMirrored(shown, TestPhotos.draw(stickerView));
        assertMirrored(copy, erasersCopy());
    }

    @Test
    public void saveRightAfterAStickerLeavesOutItsHandlesAndKeepsTheWhite() {
        editor.findViewById(R.id.llSticker).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridStickerList)).performItemClick(null, 0, 0);
        TestPhotos.idleFor(1);
        ClipArt clipArt = clipArts().get(0);
        View delete = clipArt.findViewById(R.id.del);
        // The sticker's delete handle is showing when the save is pressed.
        assertEquals(View.VISIBLE, delete.getVisibility());

        editor.findViewById(R.id.llSaved).performClick();
        TestPhotos.idleFor(2);

        File[] saved = new File(Environment.getExternalStorageDirectory(), Common.Edit_Folder_name).listFiles();
        // saved[0] is taken to be the file this save wrote.
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        int[] corner = {0, picture.getHeight() - 1};
        // The handle's centre in the editing area is the clip's position plus the handle's
        // position within it.
        int[] handle = {clipArt.getLeft() + delete.getLeft() + delete.getWidth() / 2,
                clipArt.getTop() + delete.getTop() + delete.getHeight() / 2};
        for (int[] point : new int[][]{corner, handle}) {
            int pixel = picture.getPixel(point[0], point[1]);
            // Both the corner and the handle's spot must come out near-white; any channel above
            // 245 passes, which allows for jpeg loss.
            assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 245 && Color.green(pixel) > 245 && Color.blue(pixel) > 245);
        }
    }

    @Test
    public void saveWritesTheLayoutAndShareSendsIt() throws Exception {
        // Background bg3 is chosen so the saved corner can be compared with its drawable.
        editor.findViewById(R.id.backgrond3).performClick();

        editor.findViewById(R.id.llSaved).performClick();
        TestPhotos.idleFor(2);

        File[] saved = new File(Environment.getExternalStorageDirectory(), Common.Edit_Folder_name).listFiles();
        assertEquals(1, saved.length);
        // The name is eight digits, an underscore and six digits, then .jpeg.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture is exactly the editing area's size.
        assertEquals(rootRelative.getWidth(), picture.getWidth());
        assertEquals(rootRelative.getHeight(), picture.getHeight());
        Bitmap background = BitmapFactory.decodeResource(editor.getResources(), R.drawable.bg3);
        // The corner pixel must be within 8 of bg3's first pixel on each channel, which allows for
        // jpeg loss.
        int expected = background.getPixel(0, 0);
        int actual = picture.getPixel(2, 2);
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);

        View stickerView = editor.findViewById(R.id.sticker_view);
        Bitmap beforeDrag = TestPhotos.draw(stickerView);
        float x = stickerView.getWidth() / 2f;
        float y = stickerView.getHeight() / 2f;
        // Dragging still moves the picture in the sticker view after saving.
        TestPhotos.stroke(stickerView, x, y, x + 40, y + 30, x + 40, y + 30);
        assertFalse(TestPhotos.draw(stickerView).sameAs(beforeDrag));

        // Moves on to the SavedImage screen that the save opened.
        SavedImage savedImage = TestPhotos.follow(editor, SavedImage.class);
        assertNotNull(((ImageView) savedImage.findViewById(R.id.imgSavedPicture)).getDrawable());
        savedImage.findViewById(R.id.btnShare).performClick();
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent share = shadowOf(savedImage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the shared content uri must give back as many bytes as the saved file holds.
        try (InputStream in = savedImage.getContentResolver().openInputStream(stream)) {
            assertEquals(saved[0].length(), in.readAllBytes().length);
        }
    }
}
