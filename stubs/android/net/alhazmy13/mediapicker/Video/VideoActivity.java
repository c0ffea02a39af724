// Stand-in for the alhazmy13 MediaPicker picker screen: asks the system for a video and answers with its file path.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VideoActivity extends Activity {
    static final String EXTRA_MP4 = "mp4";
    static final String EXTRA_DEBUG = "debug";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(getIntent().getBooleanExtra(EXTRA_MP4, false) ? "video/mp4" : "video/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        String path = null;
        if (requestCode == PICK && resultCode == RESULT_OK && uri != null) {
            try {
                path = toPath(uri);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            if (getIntent().getBooleanExtra(EXTRA_DEBUG, false)) Log.d("VideoPicker", "picked " + path);
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
        }
        finish();
    }

    /** A file: uri is its path; content is copied into the cache folder under its display name. */
    private String toPath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        }
        if (name == null) name = uri.getLastPathSegment();
        if (name == null) name = "video";
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, name.replace('/', '_'));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }
        return file.getAbsolutePath();
    }
}
