// Replacement for the portable-saves restorer the game ships as outside code: copies a game's saves kept in
// a portable copy (<external storage>/SavesRestoringPortable/<package>/) into the app's own data folder, once:
// a marker in the data folder keeps later starts from rolling back the saves the game wrote since.
package com.savegame;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SavesRestoringPortable {

    public static void DoSmth(Context context) {
        try {
            File from = new File(Environment.getExternalStorageDirectory(), "SavesRestoringPortable/" + context.getPackageName());
            File marker = new File(context.getApplicationInfo().dataDir, ".saves_restored");
            if (from.isDirectory() && !marker.exists()) {
                copy(from, marker.getParentFile());
                marker.createNewFile();
            }
        } catch (Exception e) {
            Log.w("SavesRestoringPortable", "saves not restored: " + e);
        }
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
