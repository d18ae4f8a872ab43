// Stand-in for Banner-Slider's slider adapter (not served on Maven Central): a() gives the number
// of slides, a(position, holder) binds one slide's image.
package ss.com.bannerslider.a;

import ss.com.bannerslider.d.a_2;

public abstract class b {

    public abstract int a();

    public abstract void a(int position, a_2 holder);
}
