// Stand-in for material-intro-screen's SlideFragment (not served on Maven Central): one page of
// MaterialIntroActivity. b() and c() give its background and buttons colour (colour resource ids);
// f() says whether the user may move past it, and g() is the message shown when not.
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public abstract class SlideFragment extends Fragment {

    public abstract int b();

    public abstract int c();

    public boolean f() {
        return true;
    }

    public String g() {
        return "Can't pass this slide";
    }

    /**
     * r7's Fragment has no permission callback; slides may declare one. The activity gets the
     * results of ActivityCompat requests and re-evaluates the current slide itself.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
