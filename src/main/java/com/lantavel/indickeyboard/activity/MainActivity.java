/*
 * Acts as the launcher screen: it goes full screen with the screen kept on, starts two background
 * tasks, and wires three image buttons. CleanupTask reads flags from the ThemeStorage preferences
 * file and deletes files left by a download whose flag says it did not complete. PreloadTask fills
 * the static sticker, gif and emoji-art lists in ThemeStorage so later screens can read them. The
 * buttons open StartingActivity, the system keyboard chooser, or a popup menu with privacy, rating
 * and sharing items. CleanupTask reads the prefs field, so prefs must be assigned before that task
 * is started.
 */
package com.lantavel.indickeyboard.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    ImageView startButton, changeKbButton, privacyButton;
    /**
     * CleanupTask reads this on a worker thread; onCreate assigns it before starting that task.
     */
    SharedPreferences prefs;

    /**
     * Asks the system to show its keyboard chooser. If getSystemService returns null, nothing
     * happens.
     */
    private void showInputMethodPicker() {
        InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        }
    }

    @Override
    public void onBackPressed() {
        // From API 21, finishAndRemoveTask also drops the task from the recents list; older
        // versions only finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The flag is passed as its own mask, so only the fullscreen bit changes and the
        // keep-screen-on flag added above stays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        startButton = findViewById(R.id.ivstart);
        changeKbButton = findViewById(R.id.ivchangekb);
        privacyButton = findViewById(R.id.ivprivacy);

        // This must run before CleanupTask starts, because that task reads prefs in the
        // background.
        prefs = getApplicationContext().getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        try {
            // From Honeycomb on, plain execute() runs tasks one at a time on a serial executor.
            // Asking for the thread pool lets cleanup and preload run side by side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                new CleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                new CleanupTask().execute();
            }
        }
        catch (Exception e) {
        }
        // Sticker and gif lists are cached in ThemeStorage
        if (ThemeStorage.stickerCache == null || ThemeStorage.gifCache == null) {
            // Preload starts only when one of these two caches is still null. PreloadTask then
            // reloads each list that is null or empty, including the emoji art, which this check
            // does not look at.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                new PreloadTask().execute();
            }
        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, StartingActivity.class));


            }
        });
        changeKbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethodPicker();
            }
        });
        privacyButton.setOnClickListener(new PopupMenuListener());

        }

    /**
     * Each of the two blocks below runs only when its flag in prefs is false. The default is true,
     * so a missing key means there is nothing to clean. The result is false only if reading prefs
     * throws; errors while deleting are swallowed inside each block.
     */
    public class CleanupTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... args) {

            try {
                // A false value means the download recorded under livedownpath did not finish, so
                // the path stored there is removed.
                boolean islivecomplete = prefs.getBoolean("islivecomplete", true);
                if (!islivecomplete) {
                    try {
                        String livekbpath = prefs.getString("livedownpath", "path");
                        File deleteDir = new File(livekbpath);
                        if (deleteDir.exists()) {
                            // File.delete removes a plain file or an empty directory; a directory
                            // that still holds entries is not removed.
                            deleteDir.delete();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {

                return false;
            }


            try {
                boolean isothemecomplete = prefs.getBoolean("isothemecomplete", true);
                if (!isothemecomplete) {
                    try {
                        String livethemepath = prefs.getString("othemedownpath", "path");
                        File deleteDir = new File(livethemepath);
                        if (deleteDir.exists()) {
                            // The folder is emptied two levels deep. For a subfolder, the branch
                            // below deletes its entries, and the exists check after it then
                            // deletes the now-empty subfolder. Entries found two levels down are
                            // deleted as files.
                            if (deleteDir.isDirectory()) {
                                String[] listfiles = deleteDir.list();
                                for (int k = 0; k < listfiles.length; k++) {
                                    File newfile = new File(deleteDir, listfiles[k]);
                                    if (newfile.isDirectory()) {
                                        File childDir = newfile;
                                        String[] listFiles1 = childDir.list();
                                        for (int a = 0; a < listFiles1.length; a++) {
                                            File childFile = new File(childDir, listFiles1[a]);
                                            childFile.delete();
                                        }
                                    } else {
                                        newfile.delete();
                                    }
                                    if (newfile.exists()) {
                                        newfile.delete();
                                    }
                                }
                            }
                            // This runs only after the loop has emptied the folder, because
                            // File.delete cannot remove a folder that still has entries.
                            if (deleteDir.exists()) {
                                deleteDir.delete();
                            }
                        }
                        // The archive sits beside the folder under the same path plus .zip; for
                        // example, /x/theme1 gives /x/theme1.zip.
                        File deleteZip = new File(livethemepath + ".zip");
                        if (deleteZip.exists()) {
                            deleteZip.delete();
                        }
                        // The last path segment names the thumbnail: /x/theme1 gives theme1 and
                        // the file theme1.png in themeThumbsDir. With no slash, lastIndexOf
                        // returns -1, so the whole path is used.
                        String name = livethemepath.substring(livethemepath.lastIndexOf('/') + 1);
                        File themepng = new File(ThemeStorage.themeThumbsDir + "/" + name + ".png");
                        if (themepng.exists()) {
                            themepng.delete();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {

                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {


            // The success flag goes only to the base AsyncTask onPostExecute through
            // finishCleanup; nothing on screen reacts to it.
            finishCleanup(isSuccess);
        }

        protected void finishCleanup(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
        }
    }

    /**
     * Runs on a worker thread. loadEmojiArt receives the application context rather than this
     * activity.
     */
    public class PreloadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return loadData(params);
        }

        /**
         * Each list is loaded only when it is null or empty, so a second run after a completed
         * load does nothing.
         */
        protected Void loadData(Void... unused) {
            if (ThemeStorage.stickerCache == null || ThemeStorage.stickerCache.size() == 0) {
                ThemeStorage.loadStickerFiles(); // load the first time...
            }
            if (ThemeStorage.gifCache == null || ThemeStorage.gifCache.size() == 0) {
                ThemeStorage.loadGifFiles(); // load the first time...
            }
            if (ThemeStorage.emojiArts == null || ThemeStorage.emojiArts.size() == 0) {
                ThemeStorage.loadEmojiArt(getApplicationContext()); // load the first time...
            }
            return null;
        }
    }
    /**
     * Builds a new popup, anchored to the privacy button, on every click. Any exception while
     * building or showing it is logged instead of thrown.
     */
    class PopupMenuListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            try {
                PopupMenu popup = new PopupMenu(MainActivity.this, privacyButton);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.privacy, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true marks every click as handled, including item ids that
                        // none of these branches match.
                        if (item.getItemId() == R.id.privacy) {
                            startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
                        } else if (item.getItemId() == R.id.rateus) {
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            // The market: scheme opens the store app. When no app can handle it,
                            // ActivityNotFoundException is thrown and the same details page is
                            // opened over https instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } else if (item.getItemId() == R.id.tellfriend) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Take a look at:");
                            // The shared text is the tellafriend string followed directly by the
                            // package name, with no separator added.
                            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tellafriend) + getPackageName());
                            intent.setType("text/plain");
                            startActivity(Intent.createChooser(intent, "Share using"));
                        }
                        return true;
                    }
                });
                popup.show();
            } catch (Exception e) {

                Log.i("Exception :", e.getMessage());
            }
        }
    }
}
