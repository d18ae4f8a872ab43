// Stand-in for Banner-Slider's ImageSlideViewHolder (not served on Maven Central): one slide's
// ImageView; bindImageSlide(resId) shows a drawable in it through the slider's image loader.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import ss.com.bannerslider.ImageLoadingService;

public class ImageSlideViewHolder {

    public final ImageView imageView;
    private final ImageLoadingService loader;

    public ImageSlideViewHolder(ImageView imageView, ImageLoadingService loader) {
        this.imageView = imageView;
        this.loader = loader;
    }

    public void bindImageSlide(int resId) {
        loader.loadImage(resId, imageView);
    }
}
