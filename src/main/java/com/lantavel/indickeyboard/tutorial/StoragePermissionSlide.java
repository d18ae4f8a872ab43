/*
 * Blocks the intro until the write storage, read storage and record audio permissions are all
 * granted at runtime. The grant button asks for all three together through the hosting activity.
 * canMoveFurther queries the current grant state of each permission whenever the user tries to
 * advance, so the gate does not rely on the result callback. AppIntroActivity adds this slide only
 * on API 23 and above.
 */
package com.lantavel.indickeyboard.tutorial;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import agency.tango.materialintroscreen.SlideFragment;

import com.lantavel.indickeyboard.R;

public class StoragePermissionSlide extends SlideFragment {

    ImageView grantButton;
    private int requestCode = 23;
    /**
     * Set in onRequestPermissionsResult and reflects only the first entry of the last result that
     * carried requestCode.
     */
    boolean permissionGranted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.custom_slide1, container, false);

        grantButton = mLayout.findViewById(R.id.btn_grant_permission);

        grantButton.setOnClickListener(new GrantClickListener());

        return mLayout;
    }

    class GrantClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            requestStoragePermissions();
        }
    }

    private void requestStoragePermissions() {
        // Either outcome of the rationale check leads to the same request, for all three
        // permissions under requestCode 23.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            ActivityCompat.requestPermissions(getActivity(), new String[]
                    { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, requestCode);

        } else {

            ActivityCompat.requestPermissions(getActivity(), new String[]
                    { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, requestCode);
        }
    }

    @Override
    public int backgroundColor() {
        return R.color.backnextcolor;
    }

    @Override
    public int buttonsColor() {
        return R.color.backnextcolor;
    }

    @Override
    public boolean canMoveFurther() {

        // All three permissions must be granted. For example, if both storage permissions are
        // granted but RECORD_AUDIO is denied, this returns false and the user stays on the slide.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Grant permission to move further";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored and leave permissionGranted unchanged.
        if (requestCode != this.requestCode) {
            return ;
        }

        // An empty result array, which the platform delivers when the request is interrupted,
        // counts as not granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        } else {
            permissionGranted = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode) {
        }
    }
}
