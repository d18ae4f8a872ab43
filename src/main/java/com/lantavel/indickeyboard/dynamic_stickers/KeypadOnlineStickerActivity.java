/*
 * Shows a store grid of downloadable sticker or GIF packs, chosen by ThemeStorage.extraDir, and
 * installs the pack the user taps. onCreate builds an empty grid and, when online, starts
 * LoadStickersTask, which fetches the pack list off the UI thread and hands it to the adapter. A
 * tap runs DownloadTask, which saves the thumbnail into the thumbnail folder, downloads the zip
 * into the pack folder behind a progress dialog, and extracts it. On success the pack name is
 * appended to a JSON list in preferences and the item leaves the grid. UnpackTask then passes the
 * thumbnail name to ThemeStorage.cacheFiles and closes the dialog, which these tasks share as an
 * activity field along with downloadedFile.
 */
package com.lantavel.indickeyboard.dynamic_stickers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lantavel.download.AppDataFetcher;
import com.lantavel.download.DownloadPair;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.activity.MainActivity;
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
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressLint("NewApi") 
public class KeypadOnlineStickerActivity extends Activity
{
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	GridView stickerGrid;
	/**
	 * LoadStickersTask replaces this with the fetch result. A non-empty result is handed to
	 * stickerAdapter as the same list object, so removals made by the adapter show here too.
	 */
	ArrayList<DownloadPair> stickers;	
	StickerGridAdapter stickerAdapter;
	TextView messageView,headerView;
	/**
	 * Each DownloadTask creates this. It is dismissed on the failure path of finishDownload or by
	 * UnpackTask, so it stays open from the start of the download until unpacking ends.
	 */
	ProgressDialog progressDialog;
	ImageButton backButton;
	/**
	 * DownloadTask sets this to the saved thumbnail. UnpackTask takes the pack name from it, so it
	 * must be set before UnpackTask runs.
	 */
	File downloadedFile;
	/**
	 * tokenId is read from the preference key "tokenid" and passed to the pack fetch; from holds
	 * the "froms" intent extra, or "none".
	 */
	String tokenId,from;
	/**
	 * Preference key of the JSON list of installed pack names: "stknm" for stickers, "gifnm" for
	 * GIFs.
	 */
	String nameKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_sticker);
		prefs = getSharedPreferences(ThemeStorage.prefsName,Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		from = "none";
		// A missing extras bundle makes getString throw here, which leaves from as "none".
		try{
			Bundle extras = getIntent().getExtras(); 
			from = extras.getString("froms","none");
		   }
		   catch(Exception e)
		   {
			   from = "none";
		   }
	    tokenId = prefs.getString("tokenid", "");
		backButton = findViewById(R.id.ivback);
		stickerGrid = findViewById(R.id.gvonlinestk);
		messageView = findViewById(R.id.textView1);
		headerView = findViewById(R.id.textHeader);
		// extraDir decides the title and which installed-name list this screen updates; for any
		// other value nameKey is left unset.
		if(ThemeStorage.extraDir.equals("sticker"))
		{
			headerView.setText("Sticker Store");
			nameKey = "stknm";
		}
		else if(ThemeStorage.extraDir.equals("gif"))
		{
			headerView.setText("Gif Store");
			nameKey = "gifnm";
		}
		stickers = new ArrayList<DownloadPair>();
		stickerAdapter = new StickerGridAdapter(getApplicationContext(), stickers);
		stickerGrid.setAdapter(stickerAdapter);
		// When offline, the grid stays empty and only the message shows; no fetch is started.
		if(!ConnectionChecker.isConnected(getApplicationContext()))
		{
			messageView.setVisibility(View.VISIBLE);
			messageView.setText("Please Connect to Internet");
		}
		else
		{
			// From HONEYCOMB on, execute() runs tasks one at a time, so the pool executor lets the
			// list load alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			new LoadStickersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new LoadStickersTask().execute();
		}
	backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	// A tap downloads that pack. The grid position is kept so the item can be removed after a
	// successful download.
	stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				DownloadPair sticker = (DownloadPair) parent.getItemAtPosition(position);
				if(isOnline())
				{
					new DownloadTask(sticker.thumbUrl,sticker.zipUrl,position).execute();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "No Internet Connection Found",2).show();
				}
			}	
		});	
	}	
	/**
	 * Loads the pack list in the background; the message view is shown while it runs and hidden at
	 * the end.
	 */
	public class LoadStickersTask extends AsyncTask<Void, Void, Void>
	{
		public LoadStickersTask()
		{
			// The token is reread when the task is created on the UI thread, so a token saved
			// since onCreate is used.
			tokenId = prefs.getString("tokenid", "");
		}
		@Override
		protected void onPreExecute() {
			messageView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Runs off the UI thread and replaces the stickers field with the fetch result.
			stickers = fetchStickers();
			return null;
		}
		private void finishLoad(Void result)
		{
			messageView.setVisibility(View.GONE);
			// A null or empty result leaves the adapter on its earlier list, so on a first load
			// the grid stays empty.
			if(stickers != null && stickers.size()> 0)	
			stickerAdapter.setStickers(stickers);
			super.onPostExecute(result);
		}	
		@Override
		protected void onPostExecute(Void result) {
			finishLoad(result);
		}
	}
	/**
	 * Makes a network call, so LoadStickersTask runs it off the UI thread.
	 */
	public ArrayList<DownloadPair> fetchStickers() {
		return new AppDataFetcher().fetchDownloadPairs(this, tokenId);
	}
	/**
	 * Extracts the archive at toLocation + fileName into toLocation, keeping entry paths, so
	 * toLocation must end in a separator. It returns false on any I/O error, by which point some
	 * entries may already be written.
	 */
	private boolean unzip(final String toLocation,final String fileName) {
		try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(toLocation + fileName)))) {
			// entries may only be written inside the target folder
			String basePath = new File(toLocation).getCanonicalPath() + File.separator;
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				String filename = ze.getName();
				// For example, an entry named ../x.png resolves outside basePath and is skipped
				// without failing the whole extraction.
				if (!new File(toLocation + filename).getCanonicalPath().startsWith(basePath)) {
					continue;
				}
				if (ze.isDirectory()) {
					new File(toLocation + filename).mkdirs();
					continue;
				} 
				// Archives often list no folder entries, so the entry's folder is made here.
				new File(toLocation + filename).getParentFile().mkdirs();
				try (FileOutputStream fout = new FileOutputStream(toLocation + filename)) {
					byte[] buffer = new byte[1024];
					int len;
					// Reads only the current entry's bytes, because read returns -1 at the end of
					// each entry.
					while ((len = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, len);
					}
				}
				zin.closeEntry();
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
	        return false;
		}
	   return true;
	}
	/**
	 * Downloads one pack in doInBackground: the thumbnail first, then the zip, then extraction.
	 * The dialog it opens is closed by the result path.
	 */
	public class DownloadTask extends AsyncTask<Void, String, Boolean>
	{
		String url;
		String zipUrl;
		String stickerName;
		String unzipDir,targetDir;
		
		File zipFile;
		/**
		 * onCancelled sets this. When it is true, the zip is not extracted and the result counts
		 * as failed.
		 */
		boolean cancelled = false;
		int position;
		
		public DownloadTask(String url, String zipUrl,int position)
		{
			this.position = position;
			this.url = url;
			this.zipUrl = zipUrl;
			// For any other extraDir both folders stay null, so new File(unzipDir) throws in
			// doInBackground and the task returns false.
			if(ThemeStorage.extraDir.equals("sticker"))
			{
				targetDir = ThemeStorage.stickerDir;
				unzipDir = ThemeStorage.stickerThumbDir;
			}
			else if(ThemeStorage.extraDir.equals("gif"))
			{
				targetDir = ThemeStorage.gifDir;
				unzipDir = ThemeStorage.gifThumbDir;
			}
			else 
				return;			
		}
		@Override
		protected void onPreExecute() {
			cancelled = false;
			progressDialog = new ProgressDialog(KeypadOnlineStickerActivity.this, R.style.MyAlertDialogStyle);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Downloading file..");
	        progressDialog.setIndeterminate(false);
	        // The dialog can't be cancelled, so it stays up until finishDownload or UnpackTask
	        // dismisses it.
	        progressDialog.setCancelable(false);
	        progressDialog.setProgress(0);
	        progressDialog.setMax(100);
	        progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected  Boolean doInBackground(Void... params) 
		{
			try{
				URL u = new URL(url);
				// The File is used only to take the last path segment of the URL as a name: a
				// thumbnail URL ending in /cats.png gives cats.png and the stickerName cats.
				File file = new File(url);
				File folder = new File(unzipDir);

				if (!folder.exists()) 
					folder.mkdirs();
				
				String outPutFile = folder + "/" + file.getName();
				// The name is cut at the first dot, so cats.v2.png gives cats. A name with no dot
				// makes substring throw, and the task returns false.
				stickerName = file.getName().substring(0, file.getName().indexOf("."));
				try (InputStream in = new BufferedInputStream(u.openStream());
					 OutputStream out = new BufferedOutputStream(new FileOutputStream(outPutFile))) {
					int i;

					// Copies one byte at a time; the buffered streams keep this from reading the
					// network once per byte.
					while ((i = in.read()) != -1) 
						out.write(i);
				}
				downloadedFile = new File(outPutFile);

				// This is zipUrl without its extension. Its last segment names the zip, so a URL
				// ending in /cats.zip is saved as targetDir/cats.zip.
				String thiId = zipUrl.substring(0,zipUrl.lastIndexOf('.'));
			
				URL zipLink = new URL(zipUrl);
				// This connection is used only for the length. The body is read through
				// zipLink.openStream(), which opens a separate connection.
				URLConnection connection = zipLink.openConnection();
			    connection.connect();
			    // This is -1 when the server gives no length; progress is then not shown.
			    int fileLength = connection.getContentLength();
			    Log.d("ANDRO_ASYNC", "Lenght of file: " + fileLength);	
			    File zipFolder = new File(targetDir);
				if(!zipFolder.exists())
					zipFolder.mkdirs();
				String zipNameFolder = new File(thiId).getName();
				zipFile = new File(zipFolder, zipNameFolder + ".zip");
				try (InputStream input = new BufferedInputStream(zipLink.openStream());
					 OutputStream output = new FileOutputStream(zipFile)) {
					byte data[] = new byte[1024];

					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) 
					{
						total += count;
						if (fileLength > 0)
							publishProgress("" + (int)((total*100)/fileLength));
						output.write(data, 0, count);
					}

					output.flush();
				}
			
				if(!cancelled)
				{
				File  folderr = new File(thiId);
				// The zip is deleted either way; a failed extraction fails the task.
				boolean unzipped = unzip(targetDir+"/",folderr.getName()+".zip");
				zipFile.delete();
				if (!unzipped) return false;
				}
			}
			catch(Exception e)
			{
				return false;
				
			}
			return true;
		}
		/**
		 * Receives the percentage strings from publishProgress and sets the dialog's bar.
		 */
		protected void updateProgress(String progress[])
		{
			super.onProgressUpdate(progress);
			progressDialog.setProgress(Integer.parseInt(progress[0]));	 
		}
		@Override
		protected void onProgressUpdate(String... values) {
			
			updateProgress(values);
		}
		protected void finishDownload(Boolean result)
		{
			super.onPostExecute(result);
		    try
		    {
			// Only a finished download is recorded as installed, removed from the grid and unpacked.
			if(!cancelled && result)
			{
			String json = prefs.getString(nameKey, "");
			Gson gson = new Gson();
			// Before the first name is stored nameKey holds "", which parses to null: no names yet.
			String[] parts = gson.fromJson(json, String[].class); 
			ArrayList<String> wordList = parts == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(parts));
		    // A name already in the list is appended again: ["a"] plus cats gives ["a","cats"],
		    // and a second install of cats gives ["a","cats","cats"].
		    wordList.add(stickerName);
		    String[] stNames = wordList.toArray(new String[wordList.size()]);
		    String newJson = gson.toJson(stNames);        
		    prefs.edit().putString(nameKey, newJson).commit();
			// Removes the item by the position captured at tap time.
			stickerAdapter.removeSticker(position);
			// The dialog stays open here; UnpackTask dismisses it once caching is done.
			new UnpackTask().execute();
			}
			else
			{
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Download Failed", Toast.LENGTH_LONG).show();
			}
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    	// The download is then neither recorded nor unpacked, so its dialog closes here.
		    	try{
		    		progressDialog.dismiss();}catch(Exception e1){}
		    }
		}
		@Override
		protected void onPostExecute(Boolean result) {
		  finishDownload(result);
		}
		
		/**
		 * Deletes the partly saved thumbnail and zip, and marks the task cancelled so no
		 * extraction or recording follows.
		 */
		@Override
		protected void onCancelled() {
			try {
				if (downloadedFile != null && downloadedFile.exists())
					downloadedFile.delete();
				if (zipFile != null && zipFile.exists())
					zipFile.delete();
			} catch (Exception e) {
			}
			cancelled = true;
			super.onCancelled();
		}
	}
	/**
	 * Runs after a successful download. It caches the pack under its thumbnail name, then closes
	 * the dialog and reports completion.
	 */
	public class UnpackTask  extends AsyncTask<Void, Void, Void>
	{
		String toSplit,category;
		protected Void unpackInBackground(Void... params)
		{
			if(ThemeStorage.extraDir.equals("sticker"))
			{
				category = "sticker";
				// This is the thumbnail name without its last extension, trimmed: cats.png gives
				// cats.
				toSplit = downloadedFile.getName().substring(0,downloadedFile.getName().lastIndexOf(".")).trim();
			}
		    else if(ThemeStorage.extraDir.equals("gif"))
			{
				category = "gif";
				toSplit = downloadedFile.getName().substring(0,downloadedFile.getName().lastIndexOf(".")).trim();
			}
			else 
				return null;
		
			// Reached only for "sticker" or "gif". For any other value nothing is cached, yet
			// finishUnpack still reports the download as completed.
			ThemeStorage.cacheFiles(toSplit, category);
			return null;
		}
		protected void finishUnpack(Void result)
		{
        // Each call is guarded on its own, so a failed dismiss does not stop the toast.
        try{
        	progressDialog.dismiss();}catch(Exception e){}
        try{
        	Toast.makeText(getApplicationContext(), "Download Completed" , Toast.LENGTH_LONG).show();}catch(Exception e){}
        
        super.onPostExecute(result);
		}
		@Override
		protected Void doInBackground(Void... params) {
			return unpackInBackground(params);
		}
		@Override
		protected void onPostExecute(Void result) {
			finishUnpack(result);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void onBackPressed() {
		// setFlags replaces the NEW_TASK flag added just before it, so only CLEAR_TOP is sent.
		// This returns to an existing MainActivity and clears the activities above it.
		Intent intent = new Intent(KeypadOnlineStickerActivity.this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent); 
		finish();
	}
	/**
	 * Used for grid taps; onCreate uses ConnectionChecker instead.
	 */
	private boolean isOnline() {
		return NetworkUtils.getInstance(this).isNetworkAvailable(getApplicationContext());
	}
}
