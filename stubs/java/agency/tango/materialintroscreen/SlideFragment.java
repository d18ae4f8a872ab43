// Stand-in for material-intro-screen's SlideFragment (not served on Maven Central): one page of
// MaterialIntroActivity. backgroundColor() and buttonsColor() give its colours (colour resource
// ids); canMoveFurther() says whether the user may move past it, and cantMoveFurtherErrorMessage()
// is the message shown when not.
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public abstract class SlideFragment extends Fragment {

    public abstract int backgroundColor();

    public abstract int buttonsColor();

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "Can't pass this slide";
    }

    /**
     * r7's Fragment has no permission callback; slides may declare one. The activity gets the
     * results of ActivityCompat requests and re-evaluates the current slide itself.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
