// Stand-in for Banner-Slider's ImageLoadingService (not served on Maven Central): the app's
// loader that puts a drawable into a slide's ImageView.
package ss.com.bannerslider;

import android.widget.ImageView;

public interface ImageLoadingService {

    void loadImage(int resId, ImageView imageView);
}
