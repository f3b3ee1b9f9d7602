/*
 * Makes sure a folder for recordings exists and that its path is stored in AppSettings.
 */
package dev.qt.hdl.calltimer.utils;

import android.content.Context;

import java.io.File;

import di.Injector;

/**
 * The recordings folder: until one is chosen, a "Call Record" folder in the app's own storage.
 */
public class AppUtils {

    public static void init() {
        initRecordDirectory();
    }

    public static void initRecordDirectory() {
        AppSettings settings = AppSettings.getInstance();
        // A stored path that still names a directory is kept, so a chosen folder is never replaced
        // while it exists.
        if (!settings.getSaveFilePath().isEmpty() && new File(settings.getSaveFilePath()).isDirectory()) return;
        Context context = Injector.INSTANCE.get(Context.class, null);
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, and internal files
        // are used then.
        File folder = new File(root != null ? root : context.getFilesDir(), "Call Record");
        // If the folder can neither be found nor made, the stored path stays as it was.
        if (folder.isDirectory() || folder.mkdirs()) settings.setSaveFilePath(folder.getAbsolutePath());
    }
}
