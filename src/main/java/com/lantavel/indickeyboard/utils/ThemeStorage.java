package com.lantavel.indickeyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.emojiart.EmojiArtCategories;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeStorage {

    /**
     * Filled only by cacheFiles and kept apart from stickerCache and gifCache, which the bulk
     * loaders fill.
     */
    public static HashMap<String, String[]> stickerFilesMap = new HashMap<>();
    public static HashMap<String, String[]> gifFilesMap = new HashMap<>();

    public static String defaultValue = "";
    /**
     * The directory fields stay null until initPaths assigns them.
     */
    public static String stickerDir;
    public static String stickerThumbDir;
    public static String gifDir;
    public static String gifThumbDir;
    public static String liveDir;
    public static String themesDir;
    public static String themeThumbsDir;
    public static String extraDir;
    /**
     * imageToShareIndex shares this declaration but is a plain int (the tapped item's position),
     * separate from the particle drawable array.
     */
    public static int imageToShareIndex, particleIcons[] = {R.drawable.partical1,
            R.drawable.partical2,
            R.drawable.partical3,
            R.drawable.partical4,
            R.drawable.partical5,
            R.drawable.partical6,
            R.drawable.partical7,
            R.drawable.partical8,
            R.drawable.partical9,
            R.drawable.partical10,
            R.drawable.partical11,
            R.drawable.partical12,
            R.drawable.partical13,
            R.drawable.partical14,
            R.drawable.partical15,
            R.drawable.partical16,
            R.drawable.partical17,
            R.drawable.partical18,
            R.drawable.partical19,
            R.drawable.partical20,
            R.drawable.partical21,
            R.drawable.partical22,
            R.drawable.partical23,
            R.drawable.partical24,
            R.drawable.partical25,
            R.drawable.partical26,
            R.drawable.partical27,
            R.drawable.partical28,
            R.drawable.partical29,
            R.drawable.partical30,
            R.drawable.partical31};

    /**
     * stickerFiles and gifFiles are scratch arrays, replaced for each folder a loader or
     * cacheFiles visits. After a load they hold the last folder's list, while the maps keep their
     * own reference to each folder's array.
     */
    public static String imageToShare, code = "653", stickerFiles[],
            gifFiles[];
    /**
     * Set to true by initPaths on API 11 and above and never set back to false.
     */
    public static boolean useApply;
    /**
     * Each map stays null until its loader runs: loadStickerFiles, loadGifFiles or loadEmojiArt.
     */
    public static HashMap<String, String[]> stickerCache, gifCache, emojiArts;


    /**
     * Sizes the buffer from available(), fills it with a single read call, and decodes the bytes
     * with the platform default charset. An IOException from open or read propagates to the
     * caller.
     */
    public static String readAsset(String filename, Context context) throws IOException {
        InputStream inputStream = null;
        inputStream = context.getAssets().open(filename);
        byte[] bytes = new byte[inputStream.available()];
        inputStream.read(bytes);
        inputStream.close();
        return new String(bytes);
    }

    public static String prefsName = "THEME_PREFS";

    /**
     * The trailing comma in the initializer adds no element, so the array holds nine package
     * names.
     */
    static String[] messengerPackages = {"com.whatsapp", "com.facebook.orca",
            "com.snapchat.android", "com.google.android.talk",
            "jp.naver.line.android", "com.viber.voip",
            "com.skype.raider", "com.twitter.android", "com.bsb.hike",};

    /**
     * Copied into an ArrayList so it can be searched with contains and changed at runtime; changes
     * do not reach messengerPackages.
     */
    public static ArrayList<String> messengerPackageList = new ArrayList<String>(Arrays.asList(messengerPackages));


    /**
     * The four layout arrays and the five language arrays below are parallel, 18 entries each, in
     * the same order, so index i in each names the same language. For example, index 4 gives
     * hindi_other, hindi_other_shift, hindi_symbols, hindi_symbols_shift, Hindi, HI, true and
     * hi-t-i0-und.
     */
    public static int[] otherLayouts = {R.xml.arabic_other,
            R.xml.bangla_other,
            R.xml.gujarati_other,
            R.xml.gurmukhi_other,
            R.xml.hindi_other,
            R.xml.kannada_other,
            R.xml.khmer_other,
            R.xml.malayalam_other,
            R.xml.marathi_other,
            R.xml.mongolian_other,
            R.xml.mayanmar_other,
            R.xml.nepali_other,
            R.xml.odia_other,
            R.xml.punjabi_other,
            R.xml.sanskrit_other,
            R.xml.tamil_other,
            R.xml.telugu_other,
            R.xml.urdu_other};
    /**
     * Same order as otherLayouts, holding the shifted variant of each layout.
     */
    public static int[] otherShiftLayouts = {R.xml.arabic_other_shift,
            R.xml.bangla_other_shift,
            R.xml.gujarati_other_shift,
            R.xml.gurmukhi_other_shift,
            R.xml.hindi_other_shift,
            R.xml.kannada_other_shift,
            R.xml.khmer_other_shift,
            R.xml.malayalam_other_shift,
            R.xml.marathi_other_shift,
            R.xml.mongolian_other_shift,
            R.xml.mayanmar_other_shift,
            R.xml.nepali_other_shift,
            R.xml.odia_other_shift,
            R.xml.punjabi_other_shift,
            R.xml.sanskrit_other_shift,
            R.xml.tamil_other_shift,
            R.xml.telugu_other_shift,
            R.xml.urdu_other_shift};
    /**
     * Same order again, holding the symbol layouts; symbolShiftLayouts holds their shifted
     * variants.
     */
    public static int[] symbolLayouts = {R.xml.arabic_symbols,
            R.xml.bangla_symbols,
            R.xml.gujarati_symbols,
            R.xml.gurmukhi_symbols,
            R.xml.hindi_symbols,
            R.xml.kannada_symbols,
            R.xml.khmer_symbols,
            R.xml.malayalam_symbols,
            R.xml.marathi_symbols,
            R.xml.mongolian_symbols,
            R.xml.mayanmar_symbols,
            R.xml.nepali_symbols,
            R.xml.odia_symbols,
            R.xml.punjabi_symbols,
            R.xml.sanskrit_symbols,
            R.xml.tamil_symbols,
            R.xml.telugu_symbols,
            R.xml.urdu_symbols};

    public static int[] symbolShiftLayouts = {R.xml.arabic_symbols_shift,
            R.xml.bangla_symbols_shift,
            R.xml.gujarati_symbols_shift,
            R.xml.gurmukhi_symbols_shift,
            R.xml.hindi_symbols_shift,
            R.xml.kannada_symbols_shift,
            R.xml.khmer_symbols_shift,
            R.xml.malayalam_symbols_shift,
            R.xml.marathi_symbols_shift,
            R.xml.mongolian_symbols_shift,
            R.xml.mayanmar_symbols_shift,
            R.xml.nepali_symbols_shift,
            R.xml.odia_symbols_shift,
            R.xml.punjabi_symbols_shift,
            R.xml.sanskrit_symbols_shift,
            R.xml.tamil_symbols_shift,
            R.xml.telugu_symbols_shift,
            R.xml.urdu_symbols_shift};


    public static String ACTION_SET_LANG = "com.lantavel.indickeyboard.ACTION_SET_LANG";

    public static String[] languageNames = {"Arabic",
            "Bangla",
            "Gujarati",
            "Gurmukhi",
            "Hindi",
            "Kannada",
            "Khmer",
            "Malayalam",
            "Marathi",
            "Mongolian",
            "Myanmar(Burmese)",
            "Nepali",
            "Odia",
            "Punjabi",
            "Sanskrit",
            "Tamil",
            "Telugu",
            "Urdu"};
    public static String[] languageCodes = {"AR",
            "BN",
            "GU",
            "GR",
            "HI",
            "KN",
            "KH",
            "ML",
            "MR",
            "MN",
            "MY",
            "NE",
            "OD",
            "PU",
            "SN",
            "TA",
            "TE",
            "UR"};
    /**
     * Four entries are false: Gurmukhi (3), Khmer (6), Mongolian (9) and Myanmar(Burmese) (10).
     * These are also the four whose languageTags entry is a plain name instead of the xx-t-i0-und
     * pattern.
     */
    public static boolean[] languageEnabled = {true,
            true,
            true,
            false,
            true,
            true,
            false,
            true,
            true,
            false,
            false,
            true,
            true,
            true,
            true,
            true,
            true,
            true};
    /**
     * Tags are not derived from languageCodes. For example, Odia has code OD but tag or-t-i0-und,
     * and Punjabi has PU but pa-t-i0-und, so one cannot be built from the other.
     */
    public static String[] languageTags = {"ar-t-i0-und",
            "bn-t-i0-und",
            "gu-t-i0-und",
            "Gurmukhi",
            "hi-t-i0-und",
            "kn-t-i0-und",
            "Khmer",
            "ml-t-i0-und",
            "mr-t-i0-und",
            "Mongolian",
            "Myanmar(Burmese)",
            "ne-t-i0-und",
            "or-t-i0-und",
            "pa-t-i0-und",
            "sa-t-i0-und",
            "ta-t-i0-und",
            "te-t-i0-und",
            "ur-t-i0-und"};


    public static void loadStickerFiles() {
        stickerCache = new HashMap<>();
        try {
            File f = new File(stickerDir);
            File file[] = f.listFiles();
            // File.listFiles guarantees no order, so neither the folder order nor the file order
            // within a folder is fixed.
            for (int j = 0; j < file.length; j++) {
                String folder = file[j].getName();
                if (!folder.equals("thumb")) {
                    if (!stickerCache.containsKey(folder)) {
                        String pathStk = stickerDir + "/" + folder;
                        File f2 = new File(pathStk);
                        File subFile[] = f2.listFiles();
                        // A plain file or an unreadable folder holds no stickers; the others still load.
                        if (subFile == null) continue;
                        stickerFiles = new String[subFile.length];
                        for (int i = 0; i < subFile.length; i++) {
                            stickerFiles[i] = "file://" + subFile[i];
                        }
                        stickerCache.put(folder, stickerFiles);
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Lists the JsonEmojiArt asset folder and maps each file name, cut at its first dot, to the
     * artid values of its artInfo array; love.json, for example, becomes the key love. A file that
     * fails to parse is skipped and the rest still load. Every asset name must contain a dot,
     * because indexOf returns -1 otherwise and substring then throws, which neither catch handles.
     */
    public static void loadEmojiArt(Context context) {
        try {
            String[] fileNames = context.getAssets().list("JsonEmojiArt");
            // Created only after list succeeds, so an IOException from list leaves emojiArts as it
            // was.
            emojiArts = new HashMap<>();
            for (String fileName : fileNames) {
                try {
                    JSONObject jsonObject = new JSONObject(ThemeStorage.readAsset("JsonEmojiArt/" + fileName, context));
                    JSONArray jsonArray = jsonObject.getJSONArray("artInfo");
                    String[] artIds = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        artIds[i] = jsonArray.getJSONObject(i).getString("artid");
                    }
                    int index = fileName.indexOf(".");
                    fileName = fileName.substring(0, index);
                    emojiArts.put(fileName, artIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Constructed once the loop has filled emojiArts; the instance is not kept.
            new EmojiArtCategories();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the external storage root when state equals MEDIA_MOUNTED and the app's internal
     * files directory otherwise, then appends the same relative suffixes in both cases. Six of the
     * paths are saved into SP; themesDir is set but not saved, and it is the only path ending in a
     * slash.
     */
    public static void initPaths(Context context, String state, SharedPreferences SP) {
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            stickerDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.StickerGif/Stickers";
            stickerThumbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.StickerGif/Stickers/thumb";
            gifDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.StickerGif/ImageGif";
            gifThumbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.StickerGif/ImageGif/thumb";
            liveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.StickerGif/live";
            themesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.Themes/";
            themeThumbsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + context.getPackageName() + "/.Themes/thumbs";
        } else {
            stickerDir = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.StickerGif/Stickers";
            stickerThumbDir = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.StickerGif/Stickers/thumb";
            gifDir = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.StickerGif/ImageGif";
            gifThumbDir = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.StickerGif/ImageGif/thumb";
            liveDir = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.StickerGif/live";
            themesDir = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.Themes/";
            themeThumbsDir = context.getFilesDir().getAbsolutePath().toString() + "/android/data/" + context.getPackageName() + "/.Themes/thumbs";
        }
        SharedPreferences.Editor editor = SP.edit();
        editor.putString("zippath", stickerDir);
        editor.putString("thumbpath", stickerThumbDir);
        editor.putString("gifpath", gifDir);
        editor.putString("gifthumbpath", gifThumbDir);
        editor.putString("livepath", liveDir);
        editor.putString("themethumbpath", themeThumbsDir);
        // apply writes in the background and returns nothing, while commit writes synchronously
        // and returns a success flag that is ignored here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            useApply = true;
        }
        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Skips the thumb folder. When from is sticker, it returns early if loadStickerFiles already
     * cached the folder and otherwise stores the listing in stickerFilesMap; any other from value
     * takes the gif branch. Preconditions: stickerCache and gifCache must already exist, and the
     * folder must exist, because a null listing throws and nothing here catches it.
     */
    public static void cacheFiles(String tag, String from) {
        if (tag.equals("thumb")) {
            return;
        }
        if (from.equals("sticker")) {
            if (stickerCache.containsKey(tag)) {
                return;
            }
            String pathStk = stickerDir + "/" + tag;
            File f2 = new File(pathStk);
            File subFile[] = f2.listFiles();
            stickerFiles = new String[subFile.length];
            for (int i = 0; i < subFile.length; i++) {
                stickerFiles[i] = "file://" + subFile[i];
            }
            stickerFilesMap.put(tag, stickerFiles);
            return;
        }
        if (gifCache.containsKey(tag)) {
            return;
        }
        String pathGif = gifDir + "/" + tag;
        File f3 = new File(pathGif);
        File subFilegif[] = f3.listFiles();
        gifFiles = new String[subFilegif.length];
        for (int i = 0; i < subFilegif.length; i++) {
            gifFiles[i] = "file://" + subFilegif[i];
        }
        gifFilesMap.put(tag, gifFiles);
    }

    /**
     * Mirrors loadStickerFiles for gifDir, rebuilding gifCache from scratch on each call; a
     * missing gifDir leaves the map empty.
     */
    public static void loadGifFiles() {
        gifCache = new HashMap<>();
        try {
            File f = new File(gifDir);
            File gifFile[] = f.listFiles();
            for (int j = 0; j < gifFile.length; j++) {
                String folder = gifFile[j].getName();
                if (!folder.equals("thumb")) {

                    if (!gifCache.containsKey(folder)) {
                        String pathStk = gifDir + "/" + folder;
                        File f2 = new File(pathStk);
                        File subFile[] = f2.listFiles();
                        // A plain file or an unreadable folder holds no gifs; the others still load.
                        if (subFile == null) continue;
                        // Each folder gets a fresh array, so entries already stored in gifCache
                        // are not overwritten by later folders.
                        gifFiles = new String[subFile.length];
                        for (int i = 0; i < subFile.length; i++) {
                            gifFiles[i] = "file://" + subFile[i];
                        }
                        gifCache.put(folder, gifFiles);
                    }
                }
            }
        } catch (Exception run) {

        }
    }


}
