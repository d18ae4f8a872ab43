// Stand-in for the SuperNova emoji library's repeat listener
// (hani.momanii.supernova_emoji_library.Helper.EmojiconsPopup.RepeatListener): a touch listener
// that clicks on press, again after the initial interval, then every normal interval until released.
package hani.momanii.supernova_emoji_library.Helper;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * A press posts the repeat task, which re-posts itself before each click. Release or cancel
 * removes the task and clears downView, which also stops a run that is already queued.
 */
public class EmojiconsPopup {
    public static class RepeatListener implements View.OnTouchListener {
        final int initialInterval, normalInterval;
        final View.OnClickListener clickListener;
        final Handler handler = new Handler(Looper.getMainLooper());
        View downView;

        final Runnable repeat = new Runnable() {
            @Override
            public void run() {
                if (downView == null) return;
                handler.postDelayed(this, normalInterval);
                clickListener.onClick(downView);
            }
        };

        public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
            this.initialInterval = initialInterval;
            this.normalInterval = normalInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downView = view;
                    handler.removeCallbacks(repeat);
                    handler.postDelayed(repeat, initialInterval);
                    view.setPressed(true);
                    clickListener.onClick(view);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(repeat);
                    view.setPressed(false);
                    downView = null;
                    return true;
            }
            return false;
        }
    }
}
