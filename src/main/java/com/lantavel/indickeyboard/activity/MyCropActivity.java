/*
 * Lets the user crop an image and turn it in 90-degree steps; the image arrives through static
 * fields in ApiCompat and the result goes back the same way. onCreate takes the image from
 * ApiCompat.selectedImageUri, or from the file at ApiCompat.cameraImagePath when the intent
 * carries isFromMain and the camera extra camera1image. The camera source runs later, so it wins
 * when both apply. The crop frame is locked to a 720 by 491 ratio. The crop button scales the cut
 * to exactly that size, stores it in ApiCompat.croppedBitmap and finishes with RESULT_OK, so the
 * caller reads the field rather than a result intent.
 */
package com.lantavel.indickeyboard.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.edmodo.cropper.CropImageView;
import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.ApiCompat;
import com.lantavel.indickeyboard.utils.BitmapUtils;

public class MyCropActivity extends Activity implements View.OnClickListener{

    CropImageView cropImageView;
    Bitmap bitmap;
    Uri imageUri;
    ImageButton leftButton, rightButton, cropButton;
    ImageView backImage;
    int screenHeight, screenWidth;
    Boolean isFromMain=false;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private void initViews(){

        leftButton = findViewById(R.id.Button_left);
        rightButton = findViewById(R.id.Button_right);
        cropButton = findViewById(R.id.Button_crop);
        backImage = findViewById(R.id.imgback);
        cropImageView =  findViewById(R.id.cropImageView);
        // Because the frame keeps a 720:491 shape, the scaling in the crop step changes only the
        // size of the cut, not its proportions.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(720,491);

    }
    /**
     * Returns a new bitmap turned by angle degrees. createBitmap enlarges the output to fit the
     * turned image, so turning a 400x300 image by 90 degrees gives 300x400, and filter true
     * smooths the result.
     */
    public Bitmap rotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.preRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    @Override
    public void onBackPressed()
    {
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgback:
                onBackPressed();
                break;
            case R.id.Button_left:
                cropImageView.rotateImage(-90);
                break;
            case R.id.Button_right:
                cropImageView.rotateImage(90);
                break;
            case R.id.Button_crop:
                // Whatever size the cut has, it is scaled to exactly 720x491 without filtering;
                // for example, a 1440x982 cut is halved each way.
                ApiCompat.croppedBitmap = Bitmap.createScaledBitmap(cropImageView.getCroppedImage(), 720, 491, false);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_crop);
        initViews();

        DisplayMetrics metrics2 = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = metrics2.widthPixels;
        screenHeight = metrics2.heightPixels;

        prefs = getSharedPreferences("mypref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        isFromMain = getIntent().getBooleanExtra("isFromMain",false);
        // The camera extra is copied into the shared ApiCompat.imageSource and also kept locally
        // for the source test below.
        ApiCompat.imageSource = getIntent().getStringExtra("camera");
        String src = ApiCompat.imageSource;

        // A gallery pick arrives as a URI; the decoder is given the screen height.
        if (ApiCompat.selectedImageUri != null){
            imageUri =  ApiCompat.selectedImageUri;
            try {
                bitmap = BitmapUtils.decodeUriBitmap(getApplicationContext(), imageUri, screenHeight);
                // A mutable ARGB_8888 copy; if decoding fails, bitmap stays null and the screen
                // closes below.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // This branch runs after the URI branch, so when both apply, the camera bitmap replaces
        // the one decoded from the URI.
        if (isFromMain.equals(true) && src.equals("camera1image")){

            try {
                bitmap = BitmapUtils.decodeFileBitmap(ApiCompat.cameraImagePath,screenHeight,screenWidth);
                bitmap = BitmapUtils.rotateImageIfRequired(ApiCompat.cameraImagePath,bitmap);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }catch (Exception e){
                e.printStackTrace();
            }


        }
        // An image that could not be read leaves nothing to crop or turn, so the screen closes.
        if (bitmap == null) {
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        backImage.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);


    }
    @Override
    protected void onDestroy()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
