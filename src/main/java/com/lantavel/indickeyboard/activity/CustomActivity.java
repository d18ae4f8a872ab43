/*
 * Hosts a keyboard customization screen with five tabs and handles picking, cropping and saving a
 * custom background image. onCreate attaches all five fragments to their containers at once, so
 * each show method only toggles icon selection and container visibility, and fragment state
 * survives tab switches. Picking an image takes two activity results. Request 101 stores the
 * gallery URI in ApiCompat and opens MyCropActivity. Request 201 records the gallery choice,
 * refreshes two fragment adapters and writes ApiCompat.croppedBitmap to a PNG in the background.
 * The public static instance and prefs fields let other code reach the current activity and its
 * preferences.
 */
package com.lantavel.indickeyboard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.fragment.CustomBackgroundFragment;
import com.lantavel.indickeyboard.fragment.CustomColorFragment;
import com.lantavel.indickeyboard.fragment.CustomFontFragment;
import com.lantavel.indickeyboard.fragment.CustomFragment;
import com.lantavel.indickeyboard.fragment.SoundFragment;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.ThemeStorage;

import java.io.File;
import java.io.FileOutputStream;

public class CustomActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static fields hold the last created activity and preferences; the activity is let go when it
     * is destroyed.
     */
    public static CustomActivity instance = null;
    public static SharedPreferences prefs = null;
    /**
     * These are the five tab icons plus the button that toggles the soft keyboard; their view ids
     * select the branch in onClick.
     */
    ImageView bgTab, keysTab, fontTab, soundTab, liveTab, showKeyboardButton;
    ProgressDialog progressDialog;

    /**
     * The picked image comes back in onActivityResult with request code 101.
     */
    public void pickImage() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 101);
    }

    /**
     * Each show method selects one icon and sets its container to VISIBLE, setting the other four
     * to GONE so they take no layout space. A new tab must be added to all five methods and to
     * onCreate.
     */
    public void showBackgroundTab() {
        bgTab.setSelected(true);
        keysTab.setSelected(false);
        fontTab.setSelected(false);
        soundTab.setSelected(false);
        liveTab.setSelected(false);

        findViewById(R.id.rlbg).setVisibility(View.VISIBLE);
        findViewById(R.id.rlkeys).setVisibility(View.GONE);
        findViewById(R.id.rlfont).setVisibility(View.GONE);
        findViewById(R.id.rlsound).setVisibility(View.GONE);
        findViewById(R.id.rllive).setVisibility(View.GONE);
    }

    public void showKeysTab() {
        keysTab.setSelected(true);
        bgTab.setSelected(false);
        fontTab.setSelected(false);
        soundTab.setSelected(false);
        liveTab.setSelected(false);

        findViewById(R.id.rlkeys).setVisibility(View.VISIBLE);
        findViewById(R.id.rlbg).setVisibility(View.GONE);
        findViewById(R.id.rlfont).setVisibility(View.GONE);
        findViewById(R.id.rlsound).setVisibility(View.GONE);
        findViewById(R.id.rllive).setVisibility(View.GONE);
    }

    public void showFontTab() {
        fontTab.setSelected(true);
        bgTab.setSelected(false);
        keysTab.setSelected(false);
        soundTab.setSelected(false);
        liveTab.setSelected(false);

        findViewById(R.id.rlfont).setVisibility(View.VISIBLE);
        findViewById(R.id.rlbg).setVisibility(View.GONE);
        findViewById(R.id.rlkeys).setVisibility(View.GONE);
        findViewById(R.id.rlsound).setVisibility(View.GONE);
        findViewById(R.id.rllive).setVisibility(View.GONE);
    }

    public void showSoundTab() {
        soundTab.setSelected(true);
        bgTab.setSelected(false);
        keysTab.setSelected(false);
        fontTab.setSelected(false);
        liveTab.setSelected(false);

        findViewById(R.id.rlsound).setVisibility(View.VISIBLE);
        findViewById(R.id.rlbg).setVisibility(View.GONE);
        findViewById(R.id.rlkeys).setVisibility(View.GONE);
        findViewById(R.id.rlfont).setVisibility(View.GONE);
        findViewById(R.id.rllive).setVisibility(View.GONE);
    }

    public void showLiveTab() {
        liveTab.setSelected(true);
        bgTab.setSelected(false);
        keysTab.setSelected(false);
        fontTab.setSelected(false);
        soundTab.setSelected(false);

        findViewById(R.id.rllive).setVisibility(View.VISIBLE);
        findViewById(R.id.rlbg).setVisibility(View.GONE);
        findViewById(R.id.rlkeys).setVisibility(View.GONE);
        findViewById(R.id.rlfont).setVisibility(View.GONE);
        findViewById(R.id.rlsound).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data must be non-null because the picked image URI is read from it. The URI reaches the
        // crop screen through the static ApiCompat field, not through the intent.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            ApiCompat.selectedImageUri = data.getData();
            Intent in = new Intent(this, MyCropActivity.class);
            startActivityForResult(in, 201);
        } else if (requestCode == 201 && resultCode == RESULT_OK) {
            // Any exception ends this branch quietly, so a failure while refreshing either static
            // adapter also skips saveCustomImage.
            try {
                prefs.edit().putString("from", "gallery").commit();
                CustomBackgroundFragment.backgroundAdapter.notifyDataSetChanged();
                CustomFragment.liveAdapter.notifyDataSetChanged();
                saveCustomImage();
            } catch (Exception e) {
            }
        }
    }

    private void saveCustomImage() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @SuppressLint("InflateParams")
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread, so the dialog is already showing before
                // the background write begins.
                progressDialog = new ProgressDialog(CustomActivity.this, R.style.MyAlertDialogStyle);
                progressDialog.setMessage("Please Wait...");
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The image goes to a folder under external storage named after the package,
                // inside a subfolder named after the app. The leading dot on that subfolder hides
                // it from usual file listings.
                String savedPathWithoutFileName = Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/" + getPackageName() + "/." + getResources().getString(R.string.app_name);
                File dir = new File(savedPathWithoutFileName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, "custom_image" + ".png");
                // Deleting first means that if the new file cannot be opened, no old image is left
                // at this path.
                if (file.exists()) {
                    file.delete();
                }
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // For PNG the quality argument has no effect because the format is lossless,
                    // so the whole bitmap is written as is.
                    ApiCompat.croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The activity may have been closed or rotated meanwhile, and its window with it.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        };
        task.execute();
    }

    /**
     * When nothing has focus, a new View stands in. It is not attached to any window, so its
     * window token is null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivbg:
                showBackgroundTab();
                break;
            case R.id.ivfont:
                showFontTab();
                break;
            case R.id.ivkeys:
                showKeysTab();
                break;
            case R.id.ivlive:
                showLiveTab();
                break;
            case R.id.ivsound:
                showSoundTab();
                break;
            case R.id.ivshowkb:
                // SHOW_FORCED shows the keyboard even though no text field asked for it. Toggling
                // hides it again if it is already shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);

        // instance and prefs are set before the fragment transactions are committed, so the
        // fragments can read them once attached.
        instance = CustomActivity.this;
        prefs = getSharedPreferences(ThemeStorage.prefsName, Context.MODE_PRIVATE);

        bgTab = findViewById(R.id.ivbg);
        keysTab = findViewById(R.id.ivkeys);
        fontTab = findViewById(R.id.ivfont);
        soundTab = findViewById(R.id.ivsound);
        liveTab = findViewById(R.id.ivlive);
        showKeyboardButton = findViewById(R.id.ivshowkb);

        bgTab.setOnClickListener(this);
        keysTab.setOnClickListener(this);
        fontTab.setOnClickListener(this);
        soundTab.setOnClickListener(this);
        liveTab.setOnClickListener(this);
        showKeyboardButton.setOnClickListener(this);

        // Only the icon selection state is set here; which container is visible at start depends
        // on the layout.
        bgTab.setSelected(true);
        keysTab.setSelected(false);
        fontTab.setSelected(false);
        soundTab.setSelected(false);
        liveTab.setSelected(false);

        // Each container gets its fragment through a separate transaction. replace drops any
        // fragment already in that container, such as one restored after the activity is
        // recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.rlbg, new CustomBackgroundFragment()).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.rlkeys, new CustomColorFragment()).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.rlfont, new CustomFontFragment()).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.rlsound, new SoundFragment()).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.rllive, new CustomFragment()).commit();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this activity, so a newer instance
        // created before this one is destroyed stays reachable.
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
