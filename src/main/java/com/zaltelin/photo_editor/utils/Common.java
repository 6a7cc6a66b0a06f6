package com.zaltelin.photo_editor.utils;

import java.io.File;
import java.util.ArrayList;

/**
 * State shared by the screens: the folder the editor saves into and the list of saved pictures
 * that the album shows.
 */
public class Common {

    /** Paths of the pictures found by listAllImages. */
    public static ArrayList<String> IMAGEALLARY = new ArrayList<>();

    /** The folder, under external storage, that the editor saves its pictures into. */
    public static String Edit_Folder_name = "PhotoEditor";

    /**
     * Adds the folder's jpeg, jpg and png files to IMAGEALLARY. A folder that doesn't exist adds
     * nothing.
     */
    public static void listAllImages(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".png"))) {
                IMAGEALLARY.add(file.getAbsolutePath());
            }
        }
    }
}
