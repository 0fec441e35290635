/*
 * Stand-in for the Toro library's ToroUtil (not served by any registry): measures how much of a
 * player's view is on screen.
 */
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {

    private ToroUtil() {
    }

    /**
     * The share (0 to 1) of the player view's area that is visible on screen and, when the parent
     * is a view, inside that parent as well.
     */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View playerView = player.getPlayerView();
        if (playerView == null) {
            return 0f;
        }
        float area = (float) playerView.getWidth() * playerView.getHeight();
        Rect visible = new Rect();
        if (area <= 0 || !playerView.getGlobalVisibleRect(visible)) {
            return 0f;
        }
        if (parent instanceof View) {
            Rect parentRect = new Rect();
            if (!((View) parent).getGlobalVisibleRect(parentRect) || !visible.intersect(parentRect)) {
                return 0f;
            }
        }
        return Math.min(1f, (float) visible.width() * visible.height() / area);
    }
}
