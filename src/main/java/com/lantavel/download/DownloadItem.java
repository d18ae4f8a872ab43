/*
 * One file to download: its remote URL, local save path and a checked flag.
 */
package com.lantavel.download;

public class DownloadItem {

	public String url;
	public String localPath;
	public boolean checked;
	public DownloadItem(String url, String localPath,
			boolean checked) {
		this.url = url;
		this.localPath = localPath;
		this.checked = checked;
	}

}
