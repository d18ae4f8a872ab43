// Stand-in for Banner-Slider's image slide view holder (not served on Maven Central): one slide's
// ImageView; c(resId) shows a drawable in it through the slider's image loader.
package ss.com.bannerslider.d;

import android.widget.ImageView;

import ss.com.bannerslider.b_2;

public class a_2 {

    public final ImageView imageView;
    private final b_2 loader;

    public a_2(ImageView imageView, b_2 loader) {
        this.imageView = imageView;
        this.loader = loader;
    }

    public void c(int resId) {
        loader.a(resId, imageView);
    }
}
