/*
 * Static settings for the content service: endpoint and download base URLs, the login and package
 * id sent with each request, and remote folder names; all are public and non-final, so any code
 * may reassign them.
 */
package com.lantavel.download;

public class AppConfig {
	/**
	 * Both URLs take their host from the content.url system property, else a built-in default,
	 * read once when the class loads.
	 */
	public static String serviceUrl = System.getProperty("content.url", "https://apps.contentservice.example") + "/AppDataAccessService.asmx?WSDL";
	public static String username = "USERNAME_PLACEHOLDER";
	public static String password = "PASSWORD_PLACEHOLDER";
	public static String adminBaseUrl = System.getProperty("content.url", "https://apps.contentservice.example") + "/admin/apps/";
	public static String pathSuffix = "hello.keyboard.all/";
	public static String packageId = "hello.keyboard.all";
	public static String appCode = "986";
	public static String gifFolder = "Gif";
	public static String gifThumbFolder = "GifThumb";
	public static String stickerFolder = "Sticker";
	public static String stickerThumbFolder = "StickerThumb";
	public static String liveThemeFolder = "LiveTheme";
	public static String themesFolder = "Themes";
}
