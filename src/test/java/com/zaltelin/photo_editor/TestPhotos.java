package com.zaltelin.photo_editor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltelin.photo_editor.Activity.CropActivity;
import com.zaltelin.photo_editor.Activity.ImageFrameEditing;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** What the tests share: photos made on the spot, finger touches, and the screens' hand-overs. */
public final class TestPhotos {

    private TestPhotos() {
    }

    /** An opaque photo, its left half of one colour and its right half of another, as a file. */
    public static Uri photo(String name, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** One finger's stroke through the points, as x, y pairs, in the view's coordinates. */
    public static void stroke(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Lets the delayed saves run, up to the given seconds. */
    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts, as Android would, the activity that this one has just started. */
    public static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(to.getName())) {
            throw new AssertionError("expected " + to.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** The crop screen as the launcher opens it, with a 300 x 400 photo, red left and blue right. */
    public static CropActivity openCrop() throws IOException {
        Intent intent = new Intent().putExtra("image_Uri", photo("photo.png", 300, 400, Color.RED, Color.BLUE).toString());
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    /** The view the finger draws the outline on: the newest one in the crop container. */
    public static View freeCropView(CropActivity crop) {
        RelativeLayout container = crop.findViewById(R.id.relativeCrop_it);
        return container.getChildAt(container.getChildCount() - 1);
    }

    /** The editor as the crop screen opens it, storage granted, after the given outline and Done. */
    public static ImageFrameEditing openEditor(float... outline) throws IOException {
        grantStorage();
        return cropAndOpenEditor(outline);
    }

    /** The editor as the crop screen opens it after the given outline and Done. */
    public static ImageFrameEditing cropAndOpenEditor(float... outline) throws IOException {
        CropActivity crop = openCrop();
        stroke(freeCropView(crop), outline);
        crop.findViewById(R.id.llDone).performClick();
        idleFor(2);
        return follow(crop, ImageFrameEditing.class);
    }

    /** Draws a view as it shows. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
