/*
 * Shows keyboard themes in a grid and downloads the chosen one. Thumbnails already on disk are
 * listed first by LocalThemesLoader; when the device is online, OnlineThemesLoader then appends
 * the fetched items. Tapping a downloadable item opens a preview dialog, and its OK button starts
 * ThemeDownloadTask, which saves the thumbnail, downloads and extracts the theme zip, then deletes
 * the zip. Tapping an item already on disk writes it into the keyboard preferences as the current
 * theme. Cancelling the dialog runs CleanupTask, which uses the "isothemecomplete" and
 * "othemedownpath" preferences written when a download starts to remove an unfinished theme.
 */
package com.lantavel.indickeyboard.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.durranilab.labprogresslayout.LabProgressLayout;
import com.lantavel.download.AppConfig;
import com.lantavel.download.AppDataFetcher;
import com.lantavel.download.DownloadItem;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.StartingActivity;
import com.lantavel.indickeyboard.adapter.OnlineThemeAdapter;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.NetworkUtils;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OnlineThemesFragment extends Fragment {
    /**
     * Static, so each new view replaces it; the async tasks below go through this field and so
     * notify whichever adapter is current.
     */
    public static OnlineThemeAdapter adapter;
    View rootView;
    GridView gridView;
    KeyboardPreferences appPrefs;
    SharedPreferences prefs;
    String token;
    ThemeDownloadTask downloadTask;
    TextView messageView;
    Dialog progressDialog;
    TextView progressText;
    LabProgressLayout progressBar;
    FrameLayout progressFrame;
    LinearLayout downloadLayout;
    /**
     * Grid position of the item whose dialog was opened last; -1 until a dialog's click listener
     * is built.
     */
    int pendingPosition = -1;
    /**
     * Items shown in the grid; both loaders append to this list and then notify the adapter.
     */
    ArrayList<DownloadItem> themes = new ArrayList<DownloadItem>();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.custom_fragment, container, false);
        gridView = rootView.findViewById(R.id.gvimg);
        messageView = rootView.findViewById(R.id.txtmsg);

        appPrefs = new KeyboardPreferences(getActivity());
        prefs = getActivity().getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        // Session token passed to the online fetch; empty when none has been stored.
        token = prefs.getString("tokenid", "");
        pendingPosition = -1;

        // A fresh list on every view creation, so items from an earlier view are not shown twice.
        themes = new ArrayList<DownloadItem>();
        adapter = new OnlineThemeAdapter(getActivity().getApplicationContext(), themes);

        gridView.setAdapter(adapter);
        gridView.setVisibility(View.VISIBLE);

        // From Honeycomb on, the thread pool lets this loader run alongside other AsyncTasks
        // instead of waiting in the default serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LocalThemesLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            new LocalThemesLoader().execute((Void) null);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Hides the soft keyboard before any dialog or theme change.
                StartingActivity.hideKeyboard(getActivity());
                DownloadItem selected = (DownloadItem) parent.getItemAtPosition(position);
                // Items built from local thumbnails have checked set to false, so they always take
                // the apply branch below.
                if (selected.checked) {
                    // need to download this theme
                    showDownloadDialog(selected.url, position, selected);
                } else {
                    // this was already downloaded. Just set it as current theme
                    StartingActivity.prefs.edit().putString("from", "online").commit();
                    // Makes the tapped theme current by writing its thumbnail path and the
                    // "online" source into the preferences.
                    appPrefs.setOnlinebg(selected.localPath);
                    appPrefs.setKeyfrom("online");
                    appPrefs.setThemeFrom("online");
                    // The folder name is the file name without its extension; for example
                    // "/x/thumbs/blue.png" gives "blue".
                    String dirName = selected.localPath.substring(selected.localPath.lastIndexOf('/') + 1, selected.localPath.lastIndexOf('.'));
                    appPrefs.setOnlineThemeName(dirName);
                    adapter.notifyDataSetChanged();
                    // Refreshes the other theme screens so that their own selection marks update.
                    StartingActivity.themesFragment.refresh();
                    StartingActivity.photoFragment.refreshAdapter();
                    StartingActivity.fancyFragment.refreshAdapter();
                }

            }
        });
        return rootView;
    }

    /**
     * Extracts the zip at targetPath + zipFileString into targetPath. Returns false on the first
     * IOException and leaves already written entries in place; otherwise returns true after the
     * last entry.
     */
    private boolean unzip(String targetPath, String zipFileString) {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(targetPath + zipFileString)))) {
            // The canonical form resolves ".." and links, so the prefix test below compares real
            // locations.
            String basePath = new File(targetPath).getCanonicalPath();
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String path = ze.getName();
                File entryFile = new File(targetPath + path);
                String entryPath = entryFile.getCanonicalPath();
                // Entries whose resolved path lies outside the target directory are skipped; for
                // example "../x.txt" resolves above it and is not written.
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    continue;
                }

                if (ze.isDirectory()) {
                    entryFile.mkdirs();
                } else {
                    // Archives often list no directory entries, so the entry's parent directories
                    // are made here.
                    entryFile.getParentFile().mkdirs();
                    try (FileOutputStream fout = new FileOutputStream(entryFile)) {

                        byte[] buffer = new byte[1024];
                        int read = 0;
                        // Within an entry, read returns -1 at the end of that entry, not of the
                        // whole archive.
                        while ((read = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, read);
                        }

                        // Ends this entry before getNextEntry moves on to the next one.
                        zin.closeEntry();
                    }
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Used by the OK button to decide between starting the download and showing a toast.
     */
    private boolean isNetworkAvailable() {
        return NetworkUtils.getInstance(getActivity()).isNetworkAvailable(getActivity().getApplicationContext());
    }

    /**
     * Builds and shows the preview dialog for one theme. The url is only used for the preview
     * image; nothing is downloaded until the OK button is pressed.
     */
    public void showDownloadDialog(String url, int position, DownloadItem item) {

        progressDialog = new Dialog(getActivity());
        // Back press cancels the dialog, as it is cancelable, and starts the cleanup of whatever
        // the download has left.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new CleanupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                    } else {
                        new CleanupTask().execute((Void) null);
                    }
                } catch (Exception e) {
                }
            }
        });
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(true);
        // Touches outside do not cancel it, so cleanup runs only on an explicit back press.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setContentView(R.layout.theme_download_dialog);

        ImageView imageView = progressDialog.findViewById(R.id.imageView);
        progressText = progressDialog.findViewById(R.id.txtprogress);
        downloadLayout = progressDialog.findViewById(R.id.lldown);
        progressFrame = progressDialog.findViewById(R.id.flprogress);
        progressBar = progressDialog.findViewById(R.id.pbdown);
        progressBar.setCurrentProgress(0);
        double width = (double) ApiCompat.screenWidth;
        double height = (double) ApiCompat.screenWidth;
        int cutHeight = ApiCompat.dpToPx(getActivity(), 65);
        // Both sides are derived from the same screenWidth value. For example, with 1080 the image
        // is 830 wide and 771 minus 65dp in pixels tall.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width / 1.3), (int) (height / 1.4) - cutHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setLayoutParams(params);

        // Glide caches the preview on disk and shows the placeholder until the image arrives.
        Glide.with(
                getActivity()
        )
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.load_icon)
                .into(imageView);

        progressDialog.show();
        RelativeLayout okayButton = progressDialog.findViewById(R.id.ok);
        // The listener records position into pendingPosition when it is created, so the download
        // task gets the position of this dialog.
        okayButton.setOnClickListener(new DownloadClickListener(item, position));

    }

    /**
     * Redraws the grid from the current list without reloading anything.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Lists the thumbnail files in the stored thumbnail directory as local theme items, then
     * decides whether to fetch online items.
     */
    public class LocalThemesLoader extends AsyncTask<Void, Void, Void> {

        ArrayList<DownloadItem> localThemes = new ArrayList<DownloadItem>();

        @Override
        protected Void doInBackground(Void... params) {

            // Also sets the shared thumbnail directory that ThemeDownloadTask and CleanupTask read
            // later.
            ThemeStorage.themeThumbsDir = prefs.getString("themethumbpath", "");
            File sdDirThumbs = new File(ThemeStorage.themeThumbsDir);
            File[] listFiles = sdDirThumbs.listFiles();
            // listFiles returns null when the path is missing or not a directory; then no local
            // items are added.
            if (listFiles != null) {
                for (File file : listFiles) {
                    String path = file.getAbsolutePath();
                    // Empty url and checked set to false mark the item as already downloaded; the
                    // path doubles as localPath.
                    DownloadItem item = new DownloadItem("", path, false);
                    // Collected apart from the list the adapter reads; they join it on the UI
                    // thread in onPostExecute.
                    localThemes.add(item);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                themes.addAll(localThemes);
                adapter.notifyDataSetChanged();

                // The online check happens only after the local items are visible, so they show
                // even without a network.
                boolean isOnline = NetworkUtils.getInstance(getActivity().getApplicationContext()).isOnline(getActivity().getApplicationContext());

                if (isOnline) {
                    messageView.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new OnlineThemesLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                    } else {
                        new OnlineThemesLoader().execute((Void) null);
                    }
                } else {
                    // The offline message appears only if there is nothing at all to show.
                    if (themes.size() == 0) {
                        messageView.setText("No Internet Connection...!");
                        messageView.setVisibility(View.VISIBLE);
                    } else {
                        messageView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches theme items from the server and appends them after the local ones.
     */
    public class OnlineThemesLoader extends AsyncTask<Void, Void, Void> {

        ArrayList<DownloadItem> loadedThemes;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The wait message is shown only while the grid is still empty.
            if (themes.size() == 0) {
                messageView.setText("Please Wait...!");
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            AppDataFetcher fetcher = new AppDataFetcher();
            // Runs the network fetch off the UI thread with the token read in onCreateView.
            loadedThemes = fetcher.fetchThemeItems(getActivity(), token, AppConfig.themesFolder);
            if (isCancelled())
                themes = null;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            messageView.setVisibility(View.GONE);

            try {
                // A null or empty result leaves the list as it is; the adapter is still notified.
                if (loadedThemes != null && loadedThemes.size() > 0)
                    themes.addAll(loadedThemes);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Click handler for the dialog's OK button; it starts the download of one theme.
     */
    class DownloadClickListener implements View.OnClickListener {
        DownloadItem theme;

        DownloadClickListener(DownloadItem item, int position) {
            theme = item;
            // Writes the fragment-wide field, so the listener of each new dialog overwrites the
            // position of the previous one.
            pendingPosition = position;
        }

        @Override
        public void onClick(View v) {

            try {
                if (isNetworkAvailable()) {
                    String url = theme.url;
                    // The zip sits next to the thumbnail with the same base name; for example
                    // ".../blue.png" becomes ".../blue.zip".
                    String dataUrl = theme.url.replace(".png", ".zip");
                    downloadTask = new ThemeDownloadTask(url, dataUrl, pendingPosition);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
                    } else {
                        downloadTask.execute((Void) null);
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection Found", 2).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads one theme's thumbnail and zip in the background, reports the zip progress to the
     * dialog, and extracts the zip into the themes directory.
     */
    public class ThemeDownloadTask extends AsyncTask<Void, String, Boolean> {

        String url, zipUrl, themesDir, thumbsDir, themeName;
        File downloadedFile, zipFile;
        int position;

        public ThemeDownloadTask(String packUrl, String packZipUrl, int position) {
            this.position = position;
            this.url = packUrl;
            this.zipUrl = packZipUrl;
            // Directories are captured once when the task is created, so later changes to
            // ThemeStorage do not affect a running download.
            this.themesDir = ThemeStorage.themesDir;
            this.thumbsDir = ThemeStorage.themeThumbsDir;
        }

        /**
         * Steps run in order: thumbnail, then zip, then extraction. Any exception along the way
         * returns false, which onPostExecute treats as a failed download.
         */
        protected Boolean downloadFile(Void... params) {
            try {

                URL imageURL = new URL(url);
                // Built from the url only to take its last path segment as the file name.
                File file = new File(url);
                File outDir = new File(thumbsDir);

                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                // The theme name is the file name up to its first dot; for example "blue.png"
                // gives "blue".
                themeName = file.getName().substring(0, file.getName().indexOf("."));
                try (BufferedInputStream in = new BufferedInputStream(imageURL.openStream());
                     BufferedOutputStream bout = new BufferedOutputStream(
                             new FileOutputStream(outDir + "/" + file.getName()))) {
                    int count;
                    // Copies one byte per call; the buffered streams keep this from hitting the
                    // network and disk for every byte.
                    while ((count = in.read()) != -1) {
                        bout.write(count);
                    }
                }
                // Remembers where the thumbnail was saved.
                downloadedFile = new File(outDir + "/" + file.getName());

                // the zip url without its extension gives the theme's folder name
                String zipBase = zipUrl.substring(0, zipUrl.lastIndexOf('.'));
                URL dataURL = new URL(zipUrl);
                URLConnection connection = dataURL.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLength);

                File outputFile = new File(themesDir);

                if (!outputFile.exists()) {
                    outputFile.mkdirs();
                }
                File f1 = new File(zipBase);

                // The zip is saved in the themes directory under the base name taken from its url,
                // for example "blue.zip".
                zipFile = new File(outputFile, f1.getName() + ".zip");
                try (InputStream input = new BufferedInputStream(dataURL.openStream());
                     OutputStream output = new FileOutputStream(zipFile)) {

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count1;
                    while ((count1 = input.read(data)) != -1) {
                        total = total + count1;
                        // Progress is the whole-number percentage of the Content-Length, for
                        // example 51200 of 204800 bytes gives 25. When the server sends no length,
                        // getContentLength is -1 and no progress is shown.
                        if (fileLength > 0)
                            publishProgress("" + (int) ((total * 100) / fileLength));
                        // Bytes are written after progress is published, so the shown percentage
                        // may be one buffer ahead of the file.
                        output.write(data, 0, count1);
                    }

                    // Flushes the remaining bytes before the zip is opened for extraction.
                    output.flush();
                }

                File f = new File(zipBase);
                // The zip is deleted either way; a failed extraction fails the task.
                boolean unzipped = unzip(themesDir + "/", f.getName() + ".zip");
                zipFile.delete();
                if (!unzipped) return false;

            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPreExecute() {
            downloadLayout.setVisibility(View.GONE);
            progressFrame.setVisibility(View.VISIBLE);
            // The theme's base name from the thumbnail url; for example ".../blue.png" gives
            // "blue".
            String downPreffix = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
            // Marks the theme as unfinished and records its folder before any bytes arrive, so a
            // cancel at any point can find what to delete.
            prefs.edit().putBoolean("isothemecomplete", false).commit();
            prefs.edit().putString("othemedownpath", themesDir + downPreffix).commit();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Progress arrives as a decimal string and is parsed for both the label and the bar.
            progressText.setText(Integer.parseInt(values[0]) + "%");
            progressBar.setCurrentProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (result) {
                    prefs.edit().putBoolean("isothemecomplete", true).commit();
                    // The position is the one recorded when the dialog's listener was created, so
                    // it marks the grid cell that was tapped, once the theme is on disk.
                    adapter.deselect(position);
                } else {
                    // The flag stays false, so the cleanup removes what the failed download left.
                    new CleanupTask().execute((Void) null);
                    Toast.makeText(getActivity().getApplicationContext(), "Download Failed", Toast.LENGTH_LONG).show();
                }
                // Dismissing does not call the cancel listener, so a finished download is not
                // cleaned up again.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // All the work happens in downloadFile; its result goes to onPostExecute.
            return downloadFile(params);
        }
    }

    // Cancels the running download and removes the files of an unfinished theme.
    public class CleanupTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Cancels the running download, then, only if the stored flag says the last theme is
         * unfinished, deletes its folder, its zip and its thumbnail. Returns false if cancelling
         * or reading the preferences throws, true otherwise.
         */
        protected Boolean cleanup(Void... voids) {
            try {
                downloadTask.cancel(true);
                // Defaults to true, so when no download has ever started nothing is deleted.
                boolean isComplete = prefs.getBoolean("isothemecomplete", true);
                if (!isComplete) {
                    try {
                        // Folder recorded in onPreExecute of the last download.
                        String path = prefs.getString("othemedownpath", "path");
                        File directory = new File(path);

                        if (directory.exists()) {
                            if (directory.isDirectory()) {
                                String[] children = directory.list();
                                // Clears at most two levels: files directly inside the folder, and
                                // files inside each of its subfolders; File.delete leaves any
                                // directory that still has contents in place.
                                for (int i = 0; i < children.length; i++) {
                                    String dir = children[i];
                                    File downloadedDirDel = new File(directory, dir);
                                    if (downloadedDirDel.isDirectory()) {
                                        String[] childrenDir = downloadedDirDel.list();
                                        for (int j = 0; j < childrenDir.length; j++) {
                                            String dirChild = childrenDir[j];
                                            File downloadedFileDel = new File(downloadedDirDel, dirChild);
                                            downloadedFileDel.delete();
                                        }
                                    } else
                                        downloadedDirDel.delete();

                                    // Removes the emptied subfolder once its files are gone.
                                    if (downloadedDirDel.exists())
                                        downloadedDirDel.delete();
                                }
                            }
                            // The folder itself is removed last, once its contents are gone.
                            if (directory.exists())
                                directory.delete();
                        }

                        // The zip name is the recorded folder path with ".zip" appended.
                        File zip = new File(path + ".zip");
                        if (zip.exists())
                            zip.delete();

                        // The theme name is the last segment of the recorded folder path; for
                        // example ".../blue" gives "blue".
                        String packname = path.substring(path.lastIndexOf('/') + 1);
                        // The thumbnail removed here is the one downloadFile wrote into
                        // thumbsDir, named after the same theme.
                        File image = new File(ThemeStorage.themeThumbsDir + "/" + packname + ".png");
                        if (image.exists()) {
                            image.delete();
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
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Redraws the grid after deletion so that removed files are no longer shown as
            // downloaded.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // All the work happens in cleanup; onPostExecute then refreshes the grid.
            return cleanup(params);
        }
    }

}
