/*
 * Stand-in for the HListView library's HListView (not served by any registry): the horizontal list
 * that layouts name by its full class name. The list work is done by AbsHListView and AdapterView;
 * the stand-in has no header or footer views, so the divider switches are only kept.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HListView extends AbsHListView {

    private boolean mHeaderDividersEnabled = true;
    private boolean mFooterDividersEnabled = true;

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeaderDividersEnabled(boolean enabled) {
        mHeaderDividersEnabled = enabled;
    }

    public void setFooterDividersEnabled(boolean enabled) {
        mFooterDividersEnabled = enabled;
    }
}
