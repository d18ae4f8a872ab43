/*
 * Blocks the intro until the app holds the usage stats app-op, which the user can only grant on
 * the system usage access screen. The grant button checks that op for the app's own uid and
 * package; if it is not allowed, the button shows a dialog whose positive button opens that
 * screen. canMoveFurther repeats the same AppOps check on each attempt to advance, so coming back
 * from settings with access granted unlocks the slide.
 */
package com.lantavel.indickeyboard.tutorial;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import agency.tango.materialintroscreen.SlideFragment;

import com.lantavel.indickeyboard.R;

public class UsageAccessSlide extends SlideFragment {

    ImageView grantButton;
    private int requestCode = 23;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.custom_slide2, container, false);

        grantButton = mLayout.findViewById(R.id.btn_grant_permission);

        grantButton.setOnClickListener(new UsageClickListener());

        return mLayout;
    }

    class UsageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // checkOpNoThrow returns a mode instead of throwing. Any mode other than MODE_ALLOWED
            // shows the dialog; when access is already held, the click does nothing.
            if( ((AppOpsManager)getActivity().getApplicationContext().getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow("android:get_usage_stats", Process.myUid(), getActivity().getApplicationContext().getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                showUsageAccessDialog();
            }
        }
    }

    private void showUsageAccessDialog(){
        // Takes AppIntroActivity.instance rather than getActivity() as the context, so it depends
        // on that activity having set the field in its onCreate.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(AppIntroActivity.instance, R.style.MyAlertDialogStyle);
        builder1.setTitle("Notification");
        // Not cancelable, so Back and taps outside the dialog do not close it; only its two
        // buttons dismiss it.
        builder1.setCancelable(false);
        builder1.setMessage("Android needs special permission to work " + getResources().getString(R.string.app_name) + " App.\n\nWithout permission App Will Not Work properly.");
        builder1.setPositiveButton("Permissions", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // The settings screen opens in a new task under request code 7; the slide learns
                // the outcome only through the next canMoveFurther check.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 7);
                dialog.dismiss();
            }
        });
        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder1.create().show();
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

        AppOpsManager mgr = (AppOpsManager) getActivity().getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
        int result = mgr.checkOpNoThrow("android:get_usage_stats", Process.myUid(), getActivity().getApplicationContext().getPackageName());
        // Only MODE_ALLOWED passes. MODE_DEFAULT, ignored and errored modes all keep the user on
        // this slide.
        if (result == AppOpsManager.MODE_ALLOWED) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return "Grant permission to move further";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode) {
        }
    }
}
