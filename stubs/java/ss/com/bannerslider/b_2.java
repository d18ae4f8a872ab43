// Stand-in for Banner-Slider's image loading service (not served on Maven Central): the app's
// loader that puts a drawable into a slide's ImageView.
package ss.com.bannerslider;

import android.widget.ImageView;

public interface b_2 {

    void a(int resId, ImageView imageView);
}
