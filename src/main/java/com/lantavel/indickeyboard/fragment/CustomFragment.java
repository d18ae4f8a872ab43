/*
 * Lists live theme backgrounds in a grid and either downloads the one tapped or applies it as the
 * keyboard background. onCreateView starts LocalFilesTask, which lists image files in the folder
 * stored under "livepath". When online, that task then starts ItemsLoadTask, which fetches remote
 * items with the saved token. Both tasks append to the shared items list in onPostExecute on the
 * UI thread, and the static liveAdapter draws that list. DownloadTask saves a checked item to its
 * localPath behind a modal progress dialog and records its state in the "islivecomplete" and
 * "livedownpath" preferences.
 */
package com.lantavel.indickeyboard.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.download.AppConfig;
import com.lantavel.download.AppDataFetcher;
import com.lantavel.download.DownloadItem;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.CustomActivity;
import com.lantavel.indickeyboard.adapter.LiveThemeAdapter;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.NetworkUtils;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class CustomFragment extends Fragment {
    View rootView;
    String tokenId;
    /**
     * Static so code without a reference to this fragment can refresh the grid; it is replaced on
     * every onCreateView, so it points at the adapter of the most recently created view.
     */
    public static LiveThemeAdapter liveAdapter;
    ArrayList<DownloadItem> items = new ArrayList();
    KeyboardPreferences settings;
    GridView gridView;
    TextView messageView;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * Position of the item whose download is running; -1 until a checked item is tapped, and
     * passed to liveAdapter.deselect after a successful download.
     */
    int selectedPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.custom_fragment, container, false);
        this.gridView = this.rootView.findViewById(R.id.gvimg);
        this.messageView = this.rootView.findViewById(R.id.txtmsg);
        settings=new KeyboardPreferences(getActivity());
        this.prefs = getActivity().getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        // Empty when no token has been stored; the value is passed as is to the remote fetch in
        // ItemsLoadTask.
        this.tokenId = this.prefs.getString("tokenid", "");
        this.selectedPosition = -1;
        // The list is rebuilt on every view creation, so a recreated view lists each item once.
        this.items = new ArrayList();
        liveAdapter = new LiveThemeAdapter(getActivity().getApplicationContext(), this.items);
        this.gridView.setAdapter(liveAdapter);
        this.gridView.setVisibility(View.VISIBLE);
        // On API 11 and later, executeOnExecutor runs the task in the parallel pool instead of the
        // default serial queue, so it is not held behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LocalFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new LocalFilesTask().execute(new Void[0]);
        }
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomActivity.hideKeyboard(getActivity());
                DownloadItem local = (DownloadItem) parent.getItemAtPosition(position);
                // A checked item is downloaded to its localPath instead of being applied. Items
                // listed from local files are created unchecked, so tapping one applies it at
                // once.
                if (local.checked) {
                    selectedPosition = position;
                    if (isNetworkAvailable()) {
                        // Uses plain execute, so on API 11 and later this task waits in the serial
                        // queue behind any other task started that way.
                        new DownloadTask(local.url, local.localPath).execute(new Void[0]);
                        return;
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "No Internet Connection Found", 2).show();
                        return;
                    }
                }
                // Setting "from" to "live" makes the theme fragments ask before replacing this
                // background.
                CustomActivity.prefs.edit().putString("from", "live").commit();
                settings.setIsbg(local.localPath);
                liveAdapter.notifyDataSetChanged();
                // Also redraws the other background fragment's grid, which shares the same
                // background preference.
                CustomBackgroundFragment.backgroundAdapter.notifyDataSetChanged();
            }
        });
        return rootView;
    }

    /**
     * True when the active network is connected.
     */
    private boolean isNetworkAvailable() {
        return NetworkUtils.getInstance(getActivity()).isNetworkAvailable(getActivity().getApplicationContext());
    }

    /**
     * Runs first: lists the files in the live folder off the UI thread, then on the UI thread
     * shows them and decides whether to fetch remote items.
     */
    public class LocalFilesTask extends AsyncTask<Void, Void, Void> {
        ArrayList<DownloadItem> localItems = new ArrayList<DownloadItem>();

        protected Void doInBackground(Void... params) {
            // Reads the folder path again on each run and stores it in ThemeStorage.liveDir. If
            // the path is not an existing directory, listFiles returns null and nothing is added.
            ThemeStorage.liveDir = prefs.getString("livepath", "");
            File[] listFiles = new File(ThemeStorage.liveDir).listFiles();
            if (listFiles != null) {
                int length = listFiles.length;
                int i = 0;
                while (i < length) {
                    File imgFile = listFiles[i];
                    String localPath = imgFile.getAbsolutePath();
                    // An empty url and an unchecked flag mark the file as already on disk, so a
                    // tap applies it directly.
                    DownloadItem currentItem = new DownloadItem("", localPath, false);
                    // Collected apart from the list the grid reads; they join it on the UI thread.
                    localItems.add(currentItem);
                    i++;
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                items.addAll(localItems);
                liveAdapter.notifyDataSetChanged();
                // When online, the remote fetch follows. When offline, the message appears only if
                // no local file was found.
                if (NetworkUtils.getInstance(getActivity().getApplicationContext()).isOnline(getActivity().getApplicationContext())) {
                    messageView.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new ItemsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        new ItemsLoadTask().execute(new Void[0]);
                    }
                } else if (items.size() == 0) {
                    messageView.setText("No Internet Connection...!");
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Downloads one item. onPreExecute marks it incomplete and shows the dialog, doInBackground
     * streams the bytes and reports percent, and onPostExecute records the outcome unless
     * onCancelled ran first.
     */
    public class DownloadTask extends AsyncTask<Void, String, Boolean> {
        boolean cancelled = false;
        File downloadedFile;
        String savePath;
        String url;

        public DownloadTask(String downloadUrl, String localPath) {
            url = downloadUrl;
            savePath = localPath;
        }

        protected void onPreExecute() {
            cancelled = false;
            // "islivecomplete" stays false until a successful download sets it true, and
            // "livedownpath" records where this download is being written.
            prefs.edit().putBoolean("islivecomplete", false).commit();
            prefs.edit().putString("livedownpath", savePath).commit();
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();
            super.onPreExecute();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // The percent travels as a String and is parsed back here, for example "50" sets the
            // bar to 50 of 100.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                URL url = new URL(this.url);
                // Built from the URL text only so that getName() can supply the last path segment.
                File downloadFile = new File(this.url);
                File saveFile = new File(this.savePath);
                URLConnection connection = url.openConnection();
                connection.connect();
                // -1 when the server sends no length; no percent is shown then.
                int fileLength = connection.getContentLength();
                if (!saveFile.getParentFile().exists()) {
                    saveFile.getParentFile().mkdirs();
                }
                // The bytes come through a second connection opened by openStream; the first
                // connection supplies only the length.
                try (InputStream input2 = new BufferedInputStream(url.openStream());
                     OutputStream output2 = new BufferedOutputStream(new FileOutputStream(saveFile))) {
                    byte[] data = new byte[1024];
                    long total = 0;
                    while (true) {
                        int count = input2.read(data);
                        if (count == -1) {
                            break;
                        }
                        total += (long) count;
                        if (fileLength > 0)
                            publishProgress(new String[]{"" + ((int) ((100 * total) / ((long) fileLength)))});
                        output2.write(data, 0, count);
                    }
                }
                this.downloadedFile = new File(saveFile + "/" + downloadFile.getName());
            } catch (Exception e) {
                // Any failure returns false, and onPostExecute then leaves the item to download.
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(true);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Set only by onCancelled; if it is set, no preference, toast or dismissal happens
                // here.
                if (!this.cancelled) {
                    if (result) {
                        prefs.edit().putBoolean("islivecomplete", true).commit();
                        // Marks success for readers of "islivecomplete" and clears the checked
                        // state at the stored position.
                        liveAdapter.deselect(selectedPosition);
                    } else {
                        // The partial file goes, and the item stays to download.
                        new File(savePath).delete();
                        Toast.makeText(getActivity().getApplicationContext(), "Download Failed", Toast.LENGTH_LONG).show();
                    }
                    // Reached on both success and failure, so the non-cancelable dialog always
                    // closes unless the task was cancelled.
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected void onCancelled() {
            try {
                if (this.downloadedFile != null && this.downloadedFile.exists()) {
                    this.downloadedFile.delete();
                }
            } catch (Exception e) {
            }
            this.cancelled = true;
            super.onCancelled();
        }
    }

    /**
     * Fetches remote live theme items with tokenId and the configured folder, then appends them
     * after any local files already shown.
     */
    public class ItemsLoadTask extends AsyncTask<Void, Void, Void> {
        ArrayList<DownloadItem> fetchedItems;

        ItemsLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // "Please Wait" shows only when no local file is listed; otherwise the existing items
            // stay visible while the fetch runs.
            if (items.size() == 0) {
                messageView.setText("Please Wait...!");
                messageView.setVisibility(View.VISIBLE);
                return;
            }
            messageView.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread, but the result is added to items only in onPostExecute, so
            // the adapter's list changes only on the UI thread.
            this.fetchedItems = new AppDataFetcher().fetchLiveThemeItems(getActivity(), tokenId, AppConfig.liveThemeFolder);
            if (isCancelled()) {
                items = null;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            messageView.setVisibility(View.GONE);
            try {
                // A null or empty result leaves the list as it is; the grid is redrawn either way.
                if (this.fetchedItems != null && this.fetchedItems.size() > 0) {
                    items.addAll(this.fetchedItems);
                }
                liveAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }
}
