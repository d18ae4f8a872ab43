/*
 * A thumbnail URL with the zip URL built from the same file name.
 */
package com.lantavel.download;

public class DownloadPair {
	public String thumbUrl;
	public String zipUrl;

	public DownloadPair(String thumbUrl, String zipUrl) {
		this.thumbUrl = thumbUrl;
		this.zipUrl = zipUrl;
	}
}
