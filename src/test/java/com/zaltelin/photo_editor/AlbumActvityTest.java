/*
 * Robolectric tests of the album screen. Pictures in the editor's save folder under external
 * storage appear in the grid with the later name first and non-pictures left out. An empty folder
 * shows the placeholder instead of the grid. The album refreshes when it returns to the front
 * after the editor has saved a picture.
 */
package com.zaltelin.photo_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.zaltelin.photo_editor.Activity.AlbumActvity;
import com.zaltelin.photo_editor.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AlbumActvityTest {

    @Test
    public void gridShowsTheSavedPicturesNewestFirst() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), Common.Edit_Folder_name);
        folder.mkdirs();
        // Two jpegs whose names differ only in their timestamp digits; the later name must come
        // first in the grid.
        TestPhotos.photo(Common.Edit_Folder_name + "/20260101_090000.jpeg", 40, 30, Color.RED, Color.RED);
        TestPhotos.photo(Common.Edit_Folder_name + "/20260102_090000.jpeg", 40, 30, Color.BLUE, Color.BLUE);
        // A file that is not a picture, which the grid must leave out, so the count stays 2.
        new File(folder, "notes.txt").createNewFile();

        AlbumActvity album = Robolectric.buildActivity(AlbumActvity.class).setup().get();

        GridView grid = album.findViewById(R.id.gridviewAlbum);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.imgNoVideo).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("20260102_090000.jpeg"));
        assertTrue(((String) grid.getAdapter().getItem(1)).endsWith("20260101_090000.jpeg"));

        // The back control must finish the screen.
        album.findViewById(R.id.back).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void emptyFolderShowsThePlaceholderAndAPictureSavedByTheEditorShowsOnResume() throws Exception {
        ActivityController<AlbumActvity> controller = Robolectric.buildActivity(AlbumActvity.class).setup();
        AlbumActvity album = controller.get();
        assertEquals(View.VISIBLE, album.findViewById(R.id.imgNoVideo).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.gridviewAlbum).getVisibility());

        // The album is stopped before the editor saves, so the new file can reach the grid only
        // through restart and resume.
        controller.pause().stop();
        // Opens the editor with the same closed outline the crop tests use and saves its layout
        // into the album's folder.
        TestPhotos.openEditor(75, 100, 225, 100, 225, 300, 75, 300, 80, 105).findViewById(R.id.llSaved).performClick();
        TestPhotos.idleFor(2);
        controller.restart().resume();

        GridView grid = album.findViewById(R.id.gridviewAlbum);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
