/*
 * Asks a SOAP content service for the file names in one remote folder and turns each name not yet
 * on the device into download entries. Each fetch method builds the same GetAppsData request from
 * AppConfig plus a token and folder, calls the service synchronously on the calling thread, and
 * walks the returned properties as file names. fetchDownloadPairs picks sticker or gif folders
 * from ThemeStorage.extraDir and yields thumbnail/zip URL pairs; the other two take a folder from
 * the caller and yield DownloadItems saved under liveDir or themeThumbsDir. Any error while
 * reading the response gives an empty list.
 */
package com.lantavel.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppDataFetcher {
	/**
	 * Overwritten with the caller's values at the start of every fetch call.
	 */
	PackageManager packageManager;
	Activity activity;

	/**
	 * Returns one thumbnail/zip pair per listed name whose extensionless form is not already in
	 * the local sticker or gif directory; blocks on the network.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public ArrayList<DownloadPair> fetchDownloadPairs(Activity activity,
			String tokenId) {
		packageManager = activity.getPackageManager();
		this.activity = activity;
		ArrayList<DownloadPair> items = new ArrayList<DownloadPair>();
		// From Honeycomb on, the default policy makes network I/O on the main thread throw;
		// permitting all lets the blocking call below run there, and the policy stays changed for
		// this thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// The action is namespace + "/" + method name; all three fetches send this same call and
		// differ only in FolderName.
		final String SOAP_ACTION = "GetAppsData/GetAppsData";
		final String METHOD_NAME = "GetAppsData";
		final String NAMESPACE = "GetAppsData";
		final String URL = AppConfig.serviceUrl;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// 110 is ksoap2's SOAP 1.1 version value.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);

		PropertyInfo param1 = new PropertyInfo();
		param1.setName("UserId");
		param1.setValue(AppConfig.username);
		request.addProperty(param1);

		PropertyInfo param2 = new PropertyInfo();
		param2.setName("Password");
		param2.setValue(AppConfig.password);
		request.addProperty(param2);

		PropertyInfo param3 = new PropertyInfo();
		param3.setName("PackageId");
		param3.setValue(AppConfig.packageId);
		request.addProperty(param3);

		PropertyInfo param4 = new PropertyInfo();
		param4.setName("FolderName");
		// The thumb folder follows extraDir, "sticker" or "gif"; the same choice drives URL
		// building and the cache check below.
		if (ThemeStorage.extraDir.equals("sticker")) {
			param4.setValue(AppConfig.stickerThumbFolder);
		} else if (ThemeStorage.extraDir.equals("gif")) {
			param4.setValue(AppConfig.gifThumbFolder);
		}
		request.addProperty(param4);

		PropertyInfo param5 = new PropertyInfo();
		param5.setName("CallActionName");
		param5.setValue("name");
		request.addProperty(param5);

		PropertyInfo param6 = new PropertyInfo();
		param6.setName("TokenId");
		param6.setValue(tokenId);
		request.addProperty(param6);

		envelope.setOutputSoapObject(request);
		// Makes ksoap2 serialise the request in its .NET web service form, matching the asmx
		// endpoint.
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		// Transport errors are only printed; the envelope is then left without a response, so the
		// read below fails and an empty list is returned instead of an exception.
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			// A fault returned by the service is thrown here and caught below; each property's
			// text is taken as one file name, possibly with a leading path.
			SoapObject response = (SoapObject) envelope.getResponse();
			String[] files = new String[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); i++) {
				files[i] = response.getProperty(i).toString();
				// A name without an extension is skipped, not the whole list.
				if (files[i].lastIndexOf(".") < 0) {
					continue;
				}
				// Text between the last slash and the last dot: "a/cat.png" gives "cat", and
				// "cat.png", with no slash (-1 + 1 = 0), also gives "cat".
				String prefix = files[i].substring(files[i].lastIndexOf("/") + 1, files[i].lastIndexOf("."));
				// Skips the name when the local directory holds an entry named exactly the prefix,
				// without extension.
				if(isInCacheDir(prefix)){
					continue;
				}
				files[i] = response.getProperty(i).toString();
				DownloadPair pair = null;
				if (ThemeStorage.extraDir.equals("sticker")) {
					// Example with "cat.png": the thumb URL ends tokenId + "/" +
					// stickerThumbFolder + "/cat.png", the zip URL tokenId + "/" + stickerFolder +
					// "/cat.zip". A name without ".png" keeps its own extension in the zip URL.
					String url = AppConfig.adminBaseUrl
							+ AppConfig.pathSuffix + tokenId + "/"
							+ AppConfig.stickerThumbFolder + "/" + files[i];
					String pack = AppConfig.adminBaseUrl
							+ AppConfig.pathSuffix
							+ tokenId
							+ "/"
							+ AppConfig.stickerFolder
							+ "/"
							+ files[i].replace(".png", ".zip");

					pair = new DownloadPair(url, pack);
				} else if (ThemeStorage.extraDir.equals("gif")) {
					// Same scheme for gifs: "wave.gif" maps to the gif thumb folder for the
					// preview and to "wave.zip" in the gif folder.
					String url = AppConfig.adminBaseUrl
							+ AppConfig.pathSuffix + tokenId + "/"
							+ AppConfig.gifThumbFolder + "/" + files[i];
					String pack = AppConfig.adminBaseUrl
							+ AppConfig.pathSuffix + tokenId + "/"
							+ AppConfig.gifFolder + "/"
							+ files[i].replace(".gif", ".zip");

					pair = new DownloadPair(url, pack);
				} else
					continue;

				items.add(pair);

			}
		} catch (SoapFault e) {
			items = new ArrayList<DownloadPair>();
		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);
			items = new ArrayList<DownloadPair>();
		} catch (Exception e) {
			items = new ArrayList<DownloadPair>();
		}

		return items;
	}

	/**
	 * Lists a caller-chosen folder and returns an item, saved under liveDir, for each plain file
	 * name whose .gif copy is not there yet; same request, threading and error rules as
	 * fetchDownloadPairs.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public ArrayList<DownloadItem> fetchLiveThemeItems(Activity activity,
			String tokenId, String folderName) {
		packageManager = activity.getPackageManager();
		this.activity = activity;
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		final String SOAP_ACTION = "GetAppsData/GetAppsData";
		final String METHOD_NAME = "GetAppsData";
		final String NAMESPACE = "GetAppsData";
		final String URL = AppConfig.serviceUrl;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);

		PropertyInfo param1 = new PropertyInfo();
		param1.setName("UserId");
		param1.setValue(AppConfig.username);
		request.addProperty(param1);

		PropertyInfo param2 = new PropertyInfo();
		param2.setName("Password");
		param2.setValue(AppConfig.password);
		request.addProperty(param2);

		PropertyInfo param3 = new PropertyInfo();
		param3.setName("PackageId");
		param3.setValue(AppConfig.packageId);
		request.addProperty(param3);

		PropertyInfo param4 = new PropertyInfo();
		param4.setName("FolderName");
		param4.setValue(folderName);
		request.addProperty(param4);

		PropertyInfo param5 = new PropertyInfo();
		param5.setName("CallActionName");
		param5.setValue("name");
		request.addProperty(param5);

		PropertyInfo param6 = new PropertyInfo();
		param6.setName("TokenId");
		param6.setValue(tokenId);
		request.addProperty(param6);

		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			SoapObject response = (SoapObject) envelope.getResponse();
			String[] files = new String[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); i++) {
				files[i] = response.getProperty(i).toString();
				// A name without an extension is skipped, not the whole list.
				if (files[i].lastIndexOf(".") < 0) {
					continue;
				}
				// Keeps everything before the last dot, path included: "wave.gif" gives "wave".
				String fileName = files[i].substring(0,
						files[i].lastIndexOf("."));
				files[i] = response.getProperty(i).toString();

				DownloadItem item = null;
				// URL shape: base + suffix + tokenId + "/" + folderName + "/" + name.
				String url = AppConfig.adminBaseUrl + AppConfig.pathSuffix
						+ tokenId + "/" + folderName
						+ "/" + files[i];

				// Names that are empty, "." or "..", or hold a separator such as "sub/x.gif", are
				// skipped, so each local path below is a direct child of its directory.
				if (!isPlainFileName(files[i])) {
					continue;
				}

				// Presence is looked up as liveDir/<name>.gif whatever the listed extension:
				// "wave.png" is checked as "wave.gif" but saved as "wave.png".
				if(!hasLiveThemeFile(fileName))
				{
					String path = ThemeStorage.liveDir + "/" + files[i];
					item = new DownloadItem(url, path, true);
					items.add(item);
				}

			}
		} catch (SoapFault e) {
			items = new ArrayList<DownloadItem>();
		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);
			items = new ArrayList<DownloadItem>();
		} catch (Exception e) {
			items = new ArrayList<DownloadItem>();
		}

		return items;
	}
	/**
	 * Creates the sticker or gif directory if missing, then scans its entries for an exact match,
	 * so "cat" does not match "cat.png".
	 */
	public boolean isInCacheDir(String name){
		String path = null;
		if (ThemeStorage.extraDir.equals("sticker")) {
			path = ThemeStorage.stickerDir;

		} else if (ThemeStorage.extraDir.equals("gif")) {
			path = ThemeStorage.gifDir;
		}
		File dir = new File(path);
		if(dir.exists() == false){
			dir.mkdirs();
		}
		String[] files = dir.list();
		boolean isIncache = false;
		for(String file : files){
			if(file.equals(name)){
				isIncache = true;
			}
		}
		return isIncache;
	}
	/**
	 * Like fetchLiveThemeItems, but presence is judged in themesDir by the extensionless name, and
	 * new items are saved under themeThumbsDir.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public ArrayList<DownloadItem> fetchThemeItems(Activity activity,
			String tokenId, String folderName) {
		packageManager = activity.getPackageManager();
		this.activity = activity;
		ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		final String SOAP_ACTION = "GetAppsData/GetAppsData";
		final String METHOD_NAME = "GetAppsData";
		final String NAMESPACE = "GetAppsData";
		final String URL = AppConfig.serviceUrl;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);

		PropertyInfo param1 = new PropertyInfo();
		param1.setName("UserId");
		param1.setValue(AppConfig.username);
		request.addProperty(param1);

		PropertyInfo param2 = new PropertyInfo();
		param2.setName("Password");
		param2.setValue(AppConfig.password);
		request.addProperty(param2);

		PropertyInfo param3 = new PropertyInfo();
		param3.setName("PackageId");
		param3.setValue(AppConfig.packageId);
		request.addProperty(param3);

		PropertyInfo param4 = new PropertyInfo();
		param4.setName("FolderName");
		param4.setValue(folderName);
		request.addProperty(param4);

		PropertyInfo param5 = new PropertyInfo();
		param5.setName("CallActionName");
		param5.setValue("name");
		request.addProperty(param5);

		PropertyInfo param6 = new PropertyInfo();
		param6.setName("TokenId");
		param6.setValue(tokenId);
		request.addProperty(param6);

		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		try {
			SoapObject response = (SoapObject) envelope.getResponse();
			String[] files = new String[response.getPropertyCount()];
			for (int i = 0; i < response.getPropertyCount(); i++) {
				files[i] = response.getProperty(i).toString();
				// A name without an extension is skipped, not the whole list.
				if (files[i].lastIndexOf(".") < 0) {
					continue;
				}
				String fileName = files[i].substring(0,
						files[i].lastIndexOf("."));
				files[i] = response.getProperty(i).toString();

				DownloadItem item = null;
				String url = AppConfig.adminBaseUrl + AppConfig.pathSuffix
						+ tokenId + "/" + folderName
						+ "/" + files[i];

				if (!isPlainFileName(files[i])) {
					continue;
				}

				// Example: "blue.jpg" is skipped only if themesDir/blue exists; otherwise it is
				// queued as themeThumbsDir/blue.jpg.
				if(!hasThemeFile(fileName))
				{
					String path = ThemeStorage.themeThumbsDir + "/" + files[i];
					item = new DownloadItem(url, path, true);
					items.add(item);
				}

			}
		} catch (SoapFault e) {
			items = new ArrayList<DownloadItem>();
		} catch (NullPointerException e) {
			Log.e("main", "null pointer " + e);
			items = new ArrayList<DownloadItem>();
		} catch (Exception e) {
			items = new ArrayList<DownloadItem>();
		}

		return items;
	}
	/**
	 * Creates liveDir if needed, then reports whether liveDir/<fileName>.gif exists.
	 */
	public boolean hasLiveThemeFile(String fileName){
		File file = new File(ThemeStorage.liveDir);
		if(file.exists() == false){
			file.mkdirs();
		}
		file = new File(ThemeStorage.liveDir + "/" + fileName + ".gif");

		if(file.exists() == false){
			return false;
		}
		return true;
	}
	/**
	 * Creates themesDir if needed, then reports whether an entry named exactly fileName, no
	 * extension added, exists there.
	 */
	public boolean hasThemeFile(String fileName){
		File file = new File(ThemeStorage.themesDir);
		if(file.exists() == false){
			file.mkdirs();
		}
		file = new File(ThemeStorage.themesDir + "/" + fileName );
		if(file.exists() == false){
			return false;
		}
		return true;
	}

	/**
	 * File.getName keeps only the part after the last separator, so it equals the name only when
	 * none is present: "../x.png" gives "x.png" and fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}

}
