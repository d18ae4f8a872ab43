// Stand-in for the Android support library's PopupMenu (appcompat-v7, not served): the framework
// PopupMenu under the support name, so PopupMenu.OnMenuItemClickListener is the framework one.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
