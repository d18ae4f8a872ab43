// Stand-in for Banner-Slider's SliderAdapter (not served on Maven Central): getItemCount() gives the
// number of slides, onBindImageSlide(position, holder) binds one slide's image.
package ss.com.bannerslider.adapters;

import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public abstract class SliderAdapter {

    public abstract int getItemCount();

    public abstract void onBindImageSlide(int position, ImageSlideViewHolder holder);
}
