/*
 * A setup screen that shows three banner images and guides the user through three steps: enable
 * this keyboard in the system input settings, pick it as the current input method, then continue
 * to MainActivity. Each step has a plain layout and an "activated" layout, and the three
 * show*State methods decide which of each pair is visible. onResume checks the enabled input
 * method list and picks the disabled or enabled state. Every window focus change posts a check 100
 * ms later that switches to the done state once the secure default input method names this
 * package.
 */
package com.lantavel.indickeyboard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.KeyboardPreferences;

import ss.com.bannerslider.ImageLoadingService;
import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class SliderActivity extends AppCompatActivity implements View.OnClickListener {

    Slider bannerSlider;
    ImageView privacyImage;
    /**
     * The icons and layouts come in pairs, one plain and one activated, for each of the enable,
     * select and done steps.
     */
    ImageView enableIcon, enableActivatedIcon, selectIcon, selectActivatedIcon, doneIcon, doneActivatedIcon;
    LinearLayout enableLayout, enableActivatedLayout, selectLayout, selectActivatedLayout, doneLayout, doneActivatedLayout;

    /**
     * Created in onCreate and written by InputEnabledChecker, which runs only after a focus
     * change, so it is already set when the checker reads it.
     */
    KeyboardPreferences settings;


    /**
     * The slider asks for getItemCount and then binds each position. bindImageSlide hands the
     * resource id to the loader registered through Slider.init in onCreate.
     */
    public class BannerPageAdapter extends SliderAdapter {
        // Slide drawables
        int num[] = {R.drawable.slider1_bg, R.drawable.slider2_bg, R.drawable.slider3_bg};

        @Override
        public int getItemCount() {
            return num.length;
        }
        @Override
        public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
            // Loading the images
            switch (position){
                case 0: {
                    imageSlideViewHolder.bindImageSlide(num[0]);
                }
                break;
                case 1: {
                    imageSlideViewHolder.bindImageSlide(num[1]);
                }
                break;
                case 2: {
                    imageSlideViewHolder.bindImageSlide(num[2]);
                }
                break;
            }

        }

    }

    /**
     * Bridges the slider library's ImageLoadingService to Picasso, which loads a drawable resource
     * id into the given view. The context is the activity passed in onCreate.
     */
    public class PicassoImageLoader implements ImageLoadingService {

        public Context context;

        public PicassoImageLoader(Context context) {
            this.context = context;
        }

        @Override
        public void loadImage(int resId, ImageView imageView) {
            Picasso.with(context).load(resId).into(imageView);
        }
    }

    private void openInputMethodSettings() {
        // The action string is the system input method settings screen, and the request code is 0.
        // onActivityResult is not overridden, so when the user returns, onResume re-reads the
        // enabled list and updates the step rows.
        startActivityForResult(new Intent("android.settings.INPUT_METHOD_SETTINGS"),0);
    }

    private void showInputMethodPicker() {
        // Uses the application context. If the service lookup gives null, the tap does nothing.
        InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        }
    }

    /**
     * The plain layout is shown only for the current step, here "enable". The select and done
     * steps show their activated variant.
     */
    private void showDisabledState(){
        enableLayout.setVisibility(View.VISIBLE);
        enableActivatedLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.GONE);
        selectActivatedLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.GONE);
        doneActivatedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The plain layout is shown only for "select", while enable and done show their activated
     * variant.
     */
    private void showEnabledState(){
        enableLayout.setVisibility(View.GONE);
        enableActivatedLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.VISIBLE);
        selectActivatedLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        doneActivatedLayout.setVisibility(View.VISIBLE);
    }
    /**
     * The plain layout is shown only for "done", while enable and select show their activated
     * variant.
     */
    private void showDoneState(){
        enableLayout.setVisibility(View.GONE);
        enableActivatedLayout.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        selectActivatedLayout.setVisibility(View.VISIBLE);
        doneLayout.setVisibility(View.VISIBLE);
        doneActivatedLayout.setVisibility(View.GONE);
    }

    /**
     * Check if your Input Method is selected as default
     */
    public boolean isDefaultInputMethod() {
        // DEFAULT_INPUT_METHOD holds the component id of the current input method, which starts
        // with the owning package name, so a substring match on getPackageName identifies this
        // keyboard.
        String defaultInputMethod = Settings.Secure.getString(
                getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD
        );
        return defaultInputMethod.contains(getPackageName());
    }
    /**
     * Runs on the main thread through a Handler. Only when this package is the default input
     * method does it show the done state, store false through settings.setEnable and apply the
     * slide animation pair. Otherwise it leaves the view unchanged.
     */
    class InputEnabledChecker implements Runnable{
        @Override
        public void run() {
            if(isDefaultInputMethod()){
                showDoneState();
                settings.setEnable(false);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Only the three plain icons registered in onCreate reach this switch.
        switch (v.getId()){
            case R.id.iv_enable:{
                openInputMethodSettings();
                break;
            }
            case R.id.iv_select:{
                showInputMethodPicker();
                break;
            }
            case R.id.iv_done:{
                // Waits 1000 ms, then opens MainActivity and finishes this screen; a second tap
                // meanwhile queues nothing more.
                v.setEnabled(false);
                // The Handler is created on the UI thread, so the delayed runnable runs on the
                // main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SliderActivity.this, MainActivity.class));
                        finish();
                    }
                },1000);
                break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        // Keeps the screen on and hides the status bar while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bannerSlider = findViewById(R.id.banner_slider1);
        // The Picasso loader is registered before the adapter is set, so it is in place when
        // slides are bound.
        Slider.init(new PicassoImageLoader(this));
        bannerSlider.setAdapter(new BannerPageAdapter());
        privacyImage = findViewById(R.id.ivprivacy);
        privacyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SliderActivity.this, PrivacyPolicyActivity.class));
            }
        });

        settings = new KeyboardPreferences(this);

        enableIcon = findViewById(R.id.iv_enable);
        enableActivatedIcon = findViewById(R.id.iv_enable_activated);
        selectIcon = findViewById(R.id.iv_select);
        selectActivatedIcon = findViewById(R.id.iv_select_activated);
        doneIcon = findViewById(R.id.iv_done);
        doneActivatedIcon = findViewById(R.id.iv_done_activated);
        enableLayout = findViewById(R.id.ll_enable);
        enableActivatedLayout = findViewById(R.id.ll_enable_activated);
        selectLayout = findViewById(R.id.ll_select);
        selectActivatedLayout = findViewById(R.id.ll_select_activated);
        doneLayout = findViewById(R.id.ll_done);
        doneActivatedLayout = findViewById(R.id.ll_done_activated);
        // The activated icons are looked up but get no listener, so only the plain icon of each
        // step responds to taps.
        enableIcon.setOnClickListener(this);
        selectIcon.setOnClickListener(this);
        doneIcon.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The list of InputMethodInfo is turned into one string, and the package name is searched
        // within that text.
        String enabledInputMethodList = imm.getEnabledInputMethodList().toString();

        if (!enabledInputMethodList.contains(getPackageName())) {
            showDisabledState();
        }
        else {
            showEnabledState();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fires both when focus is gained and when it is lost. The picker dialog is a separate
        // window, so choosing there changes this window's focus and triggers a re-check.
        new Handler().postDelayed(new InputEnabledChecker(), 100);
    }
}
