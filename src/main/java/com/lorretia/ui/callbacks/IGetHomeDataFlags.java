/*
 * Supplies a HomeDataFlags object to whoever asks for it.
 */
package com.lorretia.ui.callbacks;

import com.lorretia.ui.controllers.HomeDataFlags;

public interface IGetHomeDataFlags {
    HomeDataFlags getHomeDataFlags();
}
