/*
 * Runs a one-time setup screen that copies bundled sticker and gif assets to storage, unpacks any
 * archives among them, then sends the user on to the next screen. onCreate loads the preferences
 * and starts AssetCopyTask. That task's background step copies four asset folders and records
 * sticker and gif names, and its onPostExecute starts LaunchTask. LaunchTask unzips the archives
 * in the sticker and gif folders off the main thread, then waits five seconds before opening the
 * setup slides or the main screen and closing this activity. The prefs and settings fields are set
 * in onCreate before either task starts, and both tasks read them.
 */
package com.lantavel.indickeyboard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CopyDataActivity extends Activity {

    SharedPreferences prefs;
    KeyboardPreferences settings;

    /**
     * Copies until read returns -1, writing only the bytesRead filled by each read, so a final
     * partial chunk (e.g. 300 of 1024 bytes) is written without stale bytes from the previous
     * chunk.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Each file is copied independently, so one failure is logged and skipped; its streams are
     * closed either way.
     */
    private void copyAssetFiles(String[] assets, String destDir, String assetDir) {
        AssetManager assetManager = getAssets();
        for (String str : assets) {
            // The asset keeps its file name at the destination. Any file already there is
            // overwritten, since FileOutputStream truncates it.
            try (InputStream inputStream = assetManager.open(assetDir + "/" + str);
                 OutputStream fileOutputStream = new FileOutputStream(destDir + "/" + str)) {
                copyStream(inputStream, fileOutputStream);
                fileOutputStream.flush();
            } catch (Exception e) {
                Log.v("abcdefg", e.getMessage());
            }
        }
    }

    /**
     * Copies the assets on a background thread. assets holds the listing of whichever asset folder
     * is being processed and is reused for each of the four folders in turn.
     */
    public class AssetCopyTask extends AsyncTask<Void, Void, Void> {

        public Context context;
        String[] assets;

        public AssetCopyTask(Context ctx) {
            context = ctx;
        }

        private String[] listAssets(String path) throws IOException {
            return getAssets().list(path);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // All four folders share one try, so an IOException while listing any of them
                // skips that folder and every later one. Per-file failures are handled inside
                // copyAssetFiles instead.
                assets = listAssets("Stickers");
                File stickerFolder = new File(ThemeStorage.stickerDir);
                // The destination folder must exist before copying because FileOutputStream does
                // not create missing parent folders.
                if (!stickerFolder.exists()) {
                    stickerFolder.mkdirs();
                }
                copyAssetFiles(assets, ThemeStorage.stickerDir, "Stickers");

                // The stored sticker names come from the thumbnail folder's listing, not the full
                // sticker folder, so the thumbnails define the saved name list.
                assets = listAssets("stickersthumb");
                saveStickerNames(assets);
                File stickerThumbFolder = new File(ThemeStorage.stickerThumbDir);
                if (!stickerThumbFolder.exists()) {
                    stickerThumbFolder.mkdirs();
                }
                copyAssetFiles(assets, ThemeStorage.stickerThumbDir, "stickersthumb");

                assets = listAssets("imagegif");
                File gifFolder = new File(ThemeStorage.gifDir);
                if (!gifFolder.exists()) {
                    gifFolder.mkdirs();
                }
                copyAssetFiles(assets, ThemeStorage.gifDir, "imagegif");

                assets = listAssets("imagegifthumb");
                saveGifNames(assets);
                File gifThumbFolder = new File(ThemeStorage.gifThumbDir);
                if (!gifThumbFolder.exists()) {
                    gifThumbFolder.mkdirs();
                }
                copyAssetFiles(assets, ThemeStorage.gifThumbDir, "imagegifthumb");

            } catch (IOException e) {
                Log.v("abcdefg", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread. executeOnExecutor with THREAD_POOL_EXECUTOR
            // lets LaunchTask run alongside other tasks instead of waiting in the default serial
            // queue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new LaunchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new LaunchTask().execute();

            super.onPostExecute(result);
        }
    }

    public class LaunchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This must run after all asset copying has finished. Starting LaunchTask from
                // AssetCopyTask's onPostExecute ensures that order.
                copyDataFolders();
            } catch (Exception e) {
                Log.v("abcdefg", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The Handler is created in onPostExecute on the main thread, so the runnable runs
            // there 5000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Show the setup slides until this keyboard is enabled in the system settings
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard counts as enabled when this package name appears in the text
                    // form of the enabled input method list.
                    String s = imm.getEnabledInputMethodList().toString();
                    if (!s.contains(getPackageName())) {
                        settings.setEnable(true);
                        startActivity(new Intent(CopyDataActivity.this, SliderActivity.class));
                    } else {
                        startActivity(new Intent(CopyDataActivity.this, MainActivity.class));
                    }
                    // finish closes this screen, so pressing back on the next screen does not
                    // return to the setup copy.
                    finish();
                }
            }, 5000);
        }
    }

    // Extracts every archive found in the sticker and gif folders in place
    public void copyDataFolders() {
        // listFiles is called once before the loop, so files extracted during this pass are not
        // themselves passed to unzipFile. Every plain file in the folder is treated as an archive
        // and is deleted once processed.
        File[] files = new File(ThemeStorage.stickerDir).listFiles();
        for (File f : files) {
            if (!f.isDirectory()) {
                unzipFile(f, new File(ThemeStorage.stickerDir));
            }
        }
        File[] files_gif = new File(ThemeStorage.gifDir).listFiles();
        for (File f : files_gif) {
            if (!f.isDirectory()) {
                unzipFile(f, new File(ThemeStorage.gifDir));
            }
        }
    }

    /**
     * Entries are written to dest joined with the entry name as stored; an entry whose path
     * resolves outside dest is skipped. The source archive is deleted in finally whether
     * extraction succeeded or not, so a failed archive is not retried on the next run.
     */
    public void unzipFile(File file, File dest) {
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(file)));
            ZipEntry ze = null;
            // The trailing separator keeps a sibling folder from passing the prefix test. For
            // example, with dest /d/stk, an entry ../stk2/a resolves to /d/stk2/a, which does not
            // start with /d/stk/ and is skipped.
            String basePath = dest.getCanonicalPath() + File.separator;

            byte[] buffer = new byte[8192];
            while ((ze = zin.getNextEntry()) != null) {

                File f = new File(dest, ze.getName());
                if (!f.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }

                // A directory entry needs its own folder created, while a file entry needs its
                // parent folder, since an archive may hold files without separate directory
                // entries.
                File dir = ze.isDirectory() ? f : f.getParentFile();

                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                }

                if (ze.isDirectory()) {
                    continue;
                }

                try (FileOutputStream fout = new FileOutputStream(f)) {
                    int count;

                    // zin.read returns -1 at the end of the current entry, not of the whole
                    // archive, so this loop copies exactly one entry before getNextEntry moves on.
                    while ((count = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                }
            }

        } catch (Exception e) {
            Log.v("abcdefg", e.getMessage());
        } finally {
            file.delete();
            try {
                // zin is still null if the FileInputStream could not be opened.
                if (zin != null) zin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each stored name is the part before the first dot: smile.png gives smile, and a.b.png gives
     * a. Every name must contain a dot, because indexOf returning -1 makes substring throw.
     */
    public void saveStickerNames(String[] names) {
        String baseNames[] = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            baseNames[i] = names[i].substring(0, names[i].indexOf("."));
        }
        // The names array is serialized by Gson and stored under "stknm"; commit writes
        // synchronously, which is acceptable because this runs on the background thread.
        prefs.edit().putString("stknm", new Gson().toJson(baseNames)).commit();
    }

    public void saveGifNames(String[] names) {
        String baseNames[] = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            baseNames[i] = names[i].substring(0, names[i].indexOf("."));
        }
        // Uses the same trimming as saveStickerNames and stores the result under gifnm with a
        // synchronous commit on the background thread.
        prefs.edit().putString("gifnm", new Gson().toJson(baseNames)).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_copy_data);

        // prefs and settings are assigned before the task is started because the background steps
        // and the delayed hand-off read them.
        prefs = getApplicationContext().getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        settings = new KeyboardPreferences(CopyDataActivity.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new AssetCopyTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new AssetCopyTask(getApplicationContext()).execute();
    }
}
