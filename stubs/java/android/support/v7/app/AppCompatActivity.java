// Stand-in for the Android support library's AppCompatActivity (appcompat-v7, not served): the
// app's activities only need a FragmentActivity (r7) under this name.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
