package com.lorretia.ui.components;

import android.view.View;

import com.lorretia.ui.adapters.HomeAdapter;

import java.util.HashMap;

/**
 * Contract for home page tiles: prepare the view, fill it from tile data, and return it.
 */
public interface HomePageViewProvider {

    /**
     * Updates the view according to the provided data.
     *
     * @param data data to update view
     */
    void updateView(HashMap<HomeAdapter.viewTileType, Object> data);

    /**
     * View to be returned.
     */
    View getView();

    /**
     * Set properties for the view.
     */
    void prepare();
}
