package com.lorretia.ui.compatibility;

import java.util.Set;

/**
 * Listener called back after a layout has been inflated.
 */
public interface OnInflate {

    /**
     * Called after a layout has been inflated.
     *
     * @param IDs set of resource IDs of views inflated from xml
     * @param extraIDs additional view IDs
     */
    void onInflate(Set<Integer> IDs, Set<Integer> extraIDs);
}
