/*
 * A splash screen that registers a language broadcast receiver once per process, sets up theme
 * storage paths and stores a composed token string in shared preferences. It then routes the user:
 * to AppIntroActivity if the intro flag is unset, to CopyDataActivity if the data directory is
 * missing, and otherwise to a delayed launch. That launch waits for storage permissions, requested
 * with code 201 and answered in onRequestPermissionsResult, then after 2000 ms opens
 * SliderActivity when the keyboard is not yet enabled, or MainActivity when it is. The Handler
 * callback is removed on back and on destroy.
 */
package com.lantavel.indickeyboard.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lantavel.download.AppConfig;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.tutorial.AppIntroActivity;
import com.lantavel.indickeyboard.utils.Constants;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;
import com.lantavel.indickeyboard.utils.LanguageReciever;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.io.File;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    KeyboardPreferences settings;
    /**
     * Static, so it is shared by all instances of this activity. The null check in onCreate keeps
     * it from being registered more than once.
     */
    static LanguageReciever reciever;

    /**
     * Created during field initialisation on the main thread, so postDelayed runs the launch on
     * the UI thread.
     */
    Handler handler = new Handler();
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // This is the same enabled-list text match used in SliderActivity.onResume.
            String enabledInputMethodList = imm.getEnabledInputMethodList().toString();

            if (!enabledInputMethodList.contains(getPackageName())) {
                // Stores true before the slider opens. SliderActivity's focus checker stores false
                // once the keyboard becomes the default.
                settings.setEnable(true);
                startActivity(new Intent(SplashActivity.this, SliderActivity.class));
            }
            else {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
            // Finishing keeps the splash out of the back stack whichever screen was started.
            finish();
        }
    };

    public void scheduleLaunch() {
        // 2000 ms splash delay. onBackPressed and onDestroy remove this callback so that back or a
        // recreation during the wait starts no next screen from this instance.
        handler.postDelayed(launchRunnable, 2000);
    }

    /**
     * Need to allow permission for storage
     */
    @SuppressLint("InlinedApi")
    boolean checkStoragePermissions() {
        // Both permissions are checked, and a denial of either one triggers a request.
        boolean writeDenied = (ContextCompat.checkSelfPermission(SplashActivity.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        boolean readDenied = (ContextCompat.checkSelfPermission(SplashActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);

        // Below API 23 runtime requests do not apply, so the method returns true. When it returns
        // false, the launch is left to onRequestPermissionsResult, and request code 201 must match
        // its case label.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (writeDenied || readDenied)) {
            ActivityCompat.requestPermissions(
                    SplashActivity.this,
                    new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                    201
            );
            return false;
        }
        return true;
    }

    public boolean isDataDirectoryPresent() {
        // Takes the parent directory of ThemeStorage.stickerDir by cutting at the last '/'. For
        // example, "/x/y/stickers" gives "/x/y". This is called after ThemeStorage.initPaths in
        // onCreate.
        String parentDir = ThemeStorage.stickerDir.substring(0, ThemeStorage.stickerDir.lastIndexOf('/'));
        if (new File(parentDir).exists()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Removing the pending launch means the back press closes the app instead of opening
            // the next screen 2000 ms later.
            handler.removeCallbacks(launchRunnable);
        } catch (Exception e) {
            //Ok no problem
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(launchRunnable);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        //Set Language Receiver
        // Registered once per process on the application context, so the receiver outlives this
        // activity.
        if (reciever == null) {
            reciever = new LanguageReciever();
            IntentFilter intentFilter = new IntentFilter(ThemeStorage.ACTION_SET_LANG);
            getApplicationContext().registerReceiver(reciever, intentFilter);
        }

        settings = new KeyboardPreferences(SplashActivity.this);
        // Uses the same preference file name as ThemeStorage and StartingActivity.
        prefs = getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        String sdState = Environment.getExternalStorageState();
        // The external storage state is passed in along with the preferences, and this runs before
        // isDataDirectoryPresent reads stickerDir.
        ThemeStorage.initPaths(getApplicationContext(), sdState, prefs);
        // The token is built from two string resources around the app code, a constants part and
        // ThemeStorage.code, and is rewritten under "tokenid" on every launch.
        String tokenId = getResources().getString(R.string.cd1) + AppConfig.appCode + Constants.tokenPart
                + ThemeStorage.code + getResources().getString(R.string.cd2);
        prefsEditor.putString("tokenid", tokenId);
        // apply writes in the background, while commit writes synchronously on older platforms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefsEditor.apply();
        } else {
            prefsEditor.commit();
        }

        Intent intent;
        // The intro flag defaults to false, so a first run always goes to AppIntroActivity and
        // skips the permission and launch steps.
        if (!prefs.getBoolean("AppIntro", false)) {
            intent = new Intent(getApplicationContext(), AppIntroActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (isDataDirectoryPresent()) {
                // A false result means a permission dialog is showing, and the launch waits for
                // its callback.
                if(checkStoragePermissions())
                    scheduleLaunch();
            } else {
                intent = new Intent(getApplicationContext(), CopyDataActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The indices follow the request array order: 0 is write and 1 is read. Both must be
        // granted to continue. A cancelled request gives an empty array, which fails the length
        // check and falls to the toast and finish.
        switch (requestCode) {
            case 201: {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    scheduleLaunch();
                } else {
                    Toast.makeText(SplashActivity.this, "Premission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }
}
