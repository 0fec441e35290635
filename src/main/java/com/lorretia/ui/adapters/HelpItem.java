/*
 * Maps a help screen id string to a drawable resource and a string resource for one help tile,
 * chosen once in the constructor.
 */
package com.lorretia.ui.adapters;

import com.lorretia.activity.R;

class HelpItem {
    /**
     * Both fields hold resource IDs, not the image or the text itself; an unrecognized screen id
     * leaves both at 0.
     */
    int mResourceId;
    int mHelpText;
    public HelpItem(String screenId) {
        setResourceAndHelpText(screenId);
    }

    private void setResourceAndHelpText(String screenId) {
        // equals is called on screenId, so a null id throws NullPointerException.
        if(screenId.equals("cart_screen_help")){
            mResourceId = R.drawable.menu_help_cart;
            mHelpText = R.string.help_cart_tile;
        } else if(screenId.equals("home_screen_help")){
            mResourceId = R.drawable.menu_help_home1;
            mHelpText = R.string.help_home_tile;
        } else if(screenId.equals("home_screen_swipe_help")){
            mResourceId = R.drawable.menu_help_home2;
            mHelpText = R.string.help_home_swipe_tile;
        } else if(screenId.equals("pdp_screen_help")){
            mResourceId = R.drawable.menu_help_pdp;
            mHelpText = R.string.help_pdp_tile;
        }else if(screenId.equals("search_screen_help")){
            mResourceId = R.drawable.menu_help_browses;
            mHelpText = R.string.help_search_tile;
        }else if(screenId.equals("tv_screen_help")){
            mResourceId = R.drawable.menu_help_tv_reminder;
            mHelpText = R.string.help_tv_tile;
        }else if(screenId.equals("checkout_screen_help")){
            mResourceId = R.drawable.menu_help_checkout;
            mHelpText = R.string.help_checkout_tile;
        }
    }
}
