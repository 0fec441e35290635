/*
 * Stand-in for the HListView library's HListView (not served by any registry): the horizontal list
 * that layouts name by its full class name. The list work is done by AbsHListView and AdapterView;
 * the stand-in has no header or footer views, so the divider switches have nothing to act on.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderDividersEnabled(boolean enabled) {
    }

    public void setFooterDividersEnabled(boolean enabled) {
    }
}
