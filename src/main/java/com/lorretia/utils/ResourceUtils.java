/*
 * Maps free-text color names to color resource ids and hands out drawable ids and decoded bitmaps
 * for notifications and toolbar icons. Color names are wrapped in ItemColor, which strips plain
 * spaces and compares without regard to case, so the static table built at class load answers
 * lookups such as "Light Blue" or "DARKRED". getColorResource returns -1 for names not in the
 * table, and getString returns an empty string instead of throwing when a string resource cannot
 * be read. The icon getters choose between fixed drawables from a boolean flag.
 */
package com.lorretia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorretia.activity.R;

import java.util.HashMap;

public class ResourceUtils {

    /*Static HashMap for getting color from Color Name*/
    public static HashMap<ItemColor, Integer> sItemColors = new HashMap<>();

    static /* Static init block */ {
        // Filled once when the class loads; every key is normalized by the ItemColor constructor,
        // and a later put with an equal key replaces the earlier value, so the last put for a name
        // wins.
        sItemColors.put(new ItemColor("silver"), R.color.silver);
        sItemColors.put(new ItemColor("aliceblue"), R.color.aliceblue);
        sItemColors.put(new ItemColor("antiquewhite"), R.color.antiquewhite);
        sItemColors.put(new ItemColor("aqua"), R.color.aqua);
        sItemColors.put(new ItemColor("aquamarine"), R.color.aquamarine);
        sItemColors.put(new ItemColor("azure"), R.color.azure);
        sItemColors.put(new ItemColor("beige"), R.color.beige);
        sItemColors.put(new ItemColor("bisque"), R.color.bisque);
        sItemColors.put(new ItemColor("black"), R.color.black);
        sItemColors.put(new ItemColor("blanchedalmond"), R.color.blanchedalmond);
        // This entry takes its id from com.moengage.R rather than the app's own R class.
        sItemColors.put(new ItemColor("blue"), com.moengage.R.color.blue);
        sItemColors.put(new ItemColor("blueviolet"), R.color.blueviolet);
        sItemColors.put(new ItemColor("brown"), R.color.brown);
        sItemColors.put(new ItemColor("burlywood"), R.color.burlywood);
        sItemColors.put(new ItemColor("cadetblue"), R.color.cadetblue);
        sItemColors.put(new ItemColor("chartreuse"), R.color.chartreuse);
        sItemColors.put(new ItemColor("chocolate"), R.color.chocolate);
        sItemColors.put(new ItemColor("coral"), R.color.coral);
        sItemColors.put(new ItemColor("cornflowerblue"), R.color.cornflowerblue);
        sItemColors.put(new ItemColor("cornsilk"), R.color.cornsilk);
        sItemColors.put(new ItemColor("crimson"), R.color.crimson);
        sItemColors.put(new ItemColor("cyan"), R.color.cyan);
        sItemColors.put(new ItemColor("darkblue"), R.color.darkblue);
        sItemColors.put(new ItemColor("darkcyan"), R.color.darkcyan);
        sItemColors.put(new ItemColor("darkgoldenrod"), R.color.darkgoldenrod);
        sItemColors.put(new ItemColor("darkgray"), R.color.darkgray);
        sItemColors.put(new ItemColor("darkgreen"), R.color.darkgreen);
        sItemColors.put(new ItemColor("darkkhaki"), R.color.darkkhaki);
        sItemColors.put(new ItemColor("darkmagenta"), R.color.darkmagenta);
        sItemColors.put(new ItemColor("darkolivegreen"), R.color.darkolivegreen);
        sItemColors.put(new ItemColor("darkorange"), R.color.darkorange);
        sItemColors.put(new ItemColor("darkorchid"), R.color.darkorchid);
        sItemColors.put(new ItemColor("darkred"), R.color.darkred);
        sItemColors.put(new ItemColor("darksalmon"), R.color.darksalmon);
        sItemColors.put(new ItemColor("darkseagreen"), R.color.darkseagreen);
        sItemColors.put(new ItemColor("darkslateblue"), R.color.darkslateblue);
        sItemColors.put(new ItemColor("darkslategray"), R.color.darkslategray);
        sItemColors.put(new ItemColor("darkturquoise"), R.color.darkturquoise);
        sItemColors.put(new ItemColor("darkviolet"), R.color.darkviolet);
        sItemColors.put(new ItemColor("deeppink"), R.color.deeppink);
        sItemColors.put(new ItemColor("deepskyblue"), R.color.deepskyblue);
        sItemColors.put(new ItemColor("dimgray"), R.color.dimgray);
        sItemColors.put(new ItemColor("dodgerblue"), R.color.dodgerblue);
        sItemColors.put(new ItemColor("firebrick"), R.color.firebrick);
        sItemColors.put(new ItemColor("floralwhite"), R.color.floralwhite);
        sItemColors.put(new ItemColor("forestgreen"), R.color.forestgreen);
        sItemColors.put(new ItemColor("fuchsia"), R.color.fuchsia);
        sItemColors.put(new ItemColor("gainsboro"), R.color.gainsboro);
        sItemColors.put(new ItemColor("ghostwhite"), R.color.ghostwhite);
        sItemColors.put(new ItemColor("gold"), R.color.gold);
        sItemColors.put(new ItemColor("goldenrod"), R.color.goldenrod);
        sItemColors.put(new ItemColor("gray"), R.color.gray);
        sItemColors.put(new ItemColor("green"), R.color.green);
        sItemColors.put(new ItemColor("greenyellow"), R.color.greenyellow);
        sItemColors.put(new ItemColor("honeydew"), R.color.honeydew);
        sItemColors.put(new ItemColor("hotpink"), R.color.hotpink);
        // The trailing spaces in these two names are removed by ItemColor, so the keys become
        // "indianred" and "indigo".
        sItemColors.put(new ItemColor("indianred "), R.color.indianred);
        sItemColors.put(new ItemColor("indigo "), R.color.indigo);
        sItemColors.put(new ItemColor("ivory"), R.color.ivory);
        sItemColors.put(new ItemColor("khaki"), R.color.khaki);
        sItemColors.put(new ItemColor("lavender"), R.color.lavender);
        sItemColors.put(new ItemColor("lavenderblush"), R.color.lavenderblush);
        sItemColors.put(new ItemColor("lawngreen"), R.color.lawngreen);
        sItemColors.put(new ItemColor("lemonchiffon"), R.color.lemonchiffon);
        sItemColors.put(new ItemColor("lightblue"), R.color.lightblue);
        sItemColors.put(new ItemColor("lightcoral"), R.color.lightcoral);
        sItemColors.put(new ItemColor("lightcyan"), R.color.lightcyan);
        sItemColors.put(new ItemColor("lightgoldenrodyellow"), R.color.lightgoldenrodyellow);
        sItemColors.put(new ItemColor("lightgrey"), R.color.lightgrey);
        sItemColors.put(new ItemColor("lightgreen"), R.color.lightgreen);
        sItemColors.put(new ItemColor("lightpink"), R.color.lightpink);
        sItemColors.put(new ItemColor("lightsalmon"), R.color.lightsalmon);
        sItemColors.put(new ItemColor("lightseagreen"), R.color.lightseagreen);
        sItemColors.put(new ItemColor("lightskyblue"), R.color.lightskyblue);
        sItemColors.put(new ItemColor("lightslategray"), R.color.lightslategray);
        sItemColors.put(new ItemColor("lightsteelblue"), R.color.lightsteelblue);
        sItemColors.put(new ItemColor("lightyellow"), R.color.lightyellow);
        sItemColors.put(new ItemColor("lime"), R.color.lime);
        sItemColors.put(new ItemColor("limegreen"), R.color.limegreen);
        sItemColors.put(new ItemColor("linen"), R.color.linen);
        sItemColors.put(new ItemColor("magenta"), R.color.magenta);
        sItemColors.put(new ItemColor("maroon"), R.color.maroon);
        sItemColors.put(new ItemColor("mediumaquamarine"), R.color.mediumaquamarine);
        sItemColors.put(new ItemColor("mediumblue"), R.color.mediumblue);
        sItemColors.put(new ItemColor("mediumorchid"), R.color.mediumorchid);
        sItemColors.put(new ItemColor("mediumpurple"), R.color.mediumpurple);
        sItemColors.put(new ItemColor("mediumseagreen"), R.color.mediumseagreen);
        sItemColors.put(new ItemColor("mediumslateblue"), R.color.mediumslateblue);
        sItemColors.put(new ItemColor("mediumspringgreen"), R.color.mediumspringgreen);
        sItemColors.put(new ItemColor("mediumturquoise"), R.color.mediumturquoise);
        sItemColors.put(new ItemColor("mediumvioletred"), R.color.mediumvioletred);
        sItemColors.put(new ItemColor("midnightblue"), R.color.midnightblue);
        sItemColors.put(new ItemColor("mintcream"), R.color.mintcream);
        sItemColors.put(new ItemColor("mistyrose"), R.color.mistyrose);
        sItemColors.put(new ItemColor("moccasin"), R.color.moccasin);
        sItemColors.put(new ItemColor("navajowhite"), R.color.navajowhite);
        sItemColors.put(new ItemColor("navy"), R.color.navy);
        sItemColors.put(new ItemColor("oldlace"), R.color.oldlace);
        sItemColors.put(new ItemColor("olive"), R.color.olive);
        sItemColors.put(new ItemColor("olivedrab"), R.color.olivedrab);
        sItemColors.put(new ItemColor("orange"), R.color.orange);
        sItemColors.put(new ItemColor("orangered"), R.color.orangered);
        sItemColors.put(new ItemColor("orchid"), R.color.orchid);
        sItemColors.put(new ItemColor("palegoldenrod"), R.color.palegoldenrod);
        sItemColors.put(new ItemColor("palegreen"), R.color.palegreen);
        sItemColors.put(new ItemColor("paleturquoise"), R.color.paleturquoise);
        sItemColors.put(new ItemColor("palevioletred"), R.color.palevioletred);
        sItemColors.put(new ItemColor("papayawhip"), R.color.papayawhip);
        sItemColors.put(new ItemColor("peachpuff"), R.color.peachpuff);
        sItemColors.put(new ItemColor("peru"), R.color.peru);
        sItemColors.put(new ItemColor("pink"), R.color.pink);
        sItemColors.put(new ItemColor("plum"), R.color.plum);
        sItemColors.put(new ItemColor("powderblue"), R.color.powderblue);
        sItemColors.put(new ItemColor("purple"), R.color.purple);
        sItemColors.put(new ItemColor("red"), R.color.red);
        sItemColors.put(new ItemColor("rosybrown"), R.color.rosybrown);
        sItemColors.put(new ItemColor("royalblue"), R.color.royalblue);
        sItemColors.put(new ItemColor("saddlebrown"), R.color.saddlebrown);
        sItemColors.put(new ItemColor("salmon"), R.color.salmon);
        sItemColors.put(new ItemColor("sandybrown"), R.color.sandybrown);
        sItemColors.put(new ItemColor("seagreen"), R.color.seagreen);
        sItemColors.put(new ItemColor("seashell"), R.color.seashell);
        sItemColors.put(new ItemColor("sienna"), R.color.sienna);
        // Equal to the key put at the top of the block with the same id, so the map keeps one
        // "silver" entry with its value unchanged.
        sItemColors.put(new ItemColor("silver"), R.color.silver);
        sItemColors.put(new ItemColor("skyblue"), R.color.skyblue);
        sItemColors.put(new ItemColor("slateblue"), R.color.slateblue);
        sItemColors.put(new ItemColor("slategray"), R.color.slategray);
        sItemColors.put(new ItemColor("snow"), R.color.snow);
        sItemColors.put(new ItemColor("springgreen"), R.color.springgreen);
        sItemColors.put(new ItemColor("steelblue"), R.color.steelblue);
        sItemColors.put(new ItemColor("tan"), R.color.tan);
        sItemColors.put(new ItemColor("teal"), R.color.teal);
        sItemColors.put(new ItemColor("thistle"), R.color.thistle);
        sItemColors.put(new ItemColor("tomato"), R.color.tomato);
        sItemColors.put(new ItemColor("turquoise"), R.color.turquoise);
        sItemColors.put(new ItemColor("violet"), R.color.violet);
        sItemColors.put(new ItemColor("wheat"), R.color.wheat);
        sItemColors.put(new ItemColor("white"), R.color.white);
        sItemColors.put(new ItemColor("whitesmoke"), R.color.whitesmoke);
        sItemColors.put(new ItemColor("yellow"), R.color.yellow);
        sItemColors.put(new ItemColor("yellowgreen"), R.color.yellowgreen);

        // These puts repeat names already added above with the same ids; each replaces an equal
        // key's value with the identical id, so lookups and map size stay as they were.
        sItemColors.put(new ItemColor("gray"), R.color.gray);
        sItemColors.put(new ItemColor("black"), R.color.black);

        sItemColors.put(new ItemColor("red"), R.color.red);
        sItemColors.put(new ItemColor("maroon"), R.color.maroon);

        sItemColors.put(new ItemColor("yellow"), R.color.yellow);
        sItemColors.put(new ItemColor("olive"), R.color.olive);

        sItemColors.put(new ItemColor("lime"), R.color.lime);
        sItemColors.put(new ItemColor("green"), R.color.green);

        sItemColors.put(new ItemColor("aqua"), R.color.aqua);
        sItemColors.put(new ItemColor("teal"), R.color.teal);

        // Again from com.moengage.R, the same id as the first "blue" entry.
        sItemColors.put(new ItemColor("blue"), com.moengage.R.color.blue);
        sItemColors.put(new ItemColor("navy"), R.color.navy);

        sItemColors.put(new ItemColor("purple"), R.color.purple);

        // "light blue" becomes the key "lightblue", equal to the earlier entry, so from here on
        // "lightblue", "Light Blue" and similar names all resolve to R.color.light_blue, not
        // R.color.lightblue.
        sItemColors.put(new ItemColor("light blue"), R.color.light_blue);
        // Stored as "olivegreen" and "cream"; neither name appears earlier, so these add new
        // entries.
        sItemColors.put(new ItemColor("olive green"), R.color.olive_green);
        sItemColors.put(new ItemColor("cream"), R.color.cream);
    }

    /**
     * Decodes the drawable anew on every call, so each call returns a separate Bitmap;
     * BitmapFactory returns null if the resource cannot be decoded.
     */
    public static Bitmap getNotificationDefaultBigIcon(Context mContext) {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notify_default);
    }

    /**
     * Same decoding pattern as the default icon, for the order status drawable.
     */
    public static Bitmap getNotificationOrderStatusIcon(Context mContext) {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notify_order);
    }

    public static Bitmap getNotificationTVIcon(Context mContext) {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notify_tv);
    }

    public static Bitmap getNotificationUpdateAvailableIcon(Context mContext) {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notify_updateapp);
    }

    /**
     * This method is used to get color id from name.
     *
     * @param colorName name of the color
     * @return colorId of color.
     */
    public static int getColorResource(final String colorName) {
        // The lookup key goes through the same space removal and case folding as the table keys:
        // "Dark Blue" becomes "DarkBlue", equals "darkblue" ignoring case, and returns
        // R.color.darkblue. A null name throws a NullPointerException from the ItemColor
        // constructor.
        Integer color = sItemColors.get(new ItemColor(colorName));
        // -1 marks a name that is not in the table; callers need to check for it before passing
        // the value on as a resource id.
        return color != null ? color : -1;
    }

    /**
     * getString -  returns the string specified by the given resource
     * identifier. If no string text exists for resource identifier then
     * empty string will be returned.
     *
     * @param context    Context to be used for resource identifier
     * @param resourceId resource identifier
     * @return string the string text for resource identifier else empty string.
     */
    public static String getString(final Context context, final int resourceId) {
        // Default kept when the lookup below throws.
        String string = "";
        try {
            // Context.getString throws Resources.NotFoundException for an id with no string, and a
            // null context throws NullPointerException; both are caught below.
            string = context.getString(resourceId);
        } catch (Exception e) {
            // Only a warning is logged, which LogUtil does not forward to crash reporting, so the
            // caller just sees an empty string.
            LogUtil.getInstance().logW("ResourceUtils-getString", e.getMessage());
        }
        return string;
    }

    /**
     * true selects the highlighted filter drawable, false the plain one.
     */
    public static int getFilterImageIconForToolBar(final boolean isFilterData) {
        return isFilterData ? R.drawable.home_filter_selected_icon : R.drawable.home_filter_icon;
    }

    /**
     * true gives the selected search tab drawable, false the default one.
     */
    public static int getSearchIconForToolBar(final boolean isSearchData) {
        return isSearchData ? R.drawable.home_browse_search_selected : R.drawable.home_browse_search_tab;
    }

    /**
     * The flag picks between an enabled cart drawable and a disabled add-to-cart drawable rather
     * than a selected state.
     */
    public static int getAddToCartImageIconForToolBar(final boolean isCartEnabled) {
        return isCartEnabled ? R.drawable.home_cart_pdp : R.drawable.pdp_add2cart_disabled;
    }

    public static int getDisableFilterMenuIcon() {
        return R.drawable.home_filter_disabled_icon;
    }

    public static int getDisableSortMenuIcon() {
        return R.drawable.home_sort_disable;
    }

    /**
     * Returns a drawable id, not a decoded Bitmap like the other notification getters.
     */
    public static int getNotificationSmallHintIcon() {
        return R.drawable.ic_notify_small;
    }

    /**
     * Class represents color.
     */
    static class ItemColor {
        /**
         * Holds the name with spaces already removed; case is kept as given and only ignored by
         * equals and hashCode.
         */
        String color;

        public ItemColor(String color) {
            // Normalizing here means both the table keys and every lookup key are stripped the
            // same way before hashing.
            this.color = removeSpaces(color);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (o instanceof ItemColor) {
                ItemColor itemColor = (ItemColor) o;
                // Compares the stored names ignoring case, so "LightBlue" equals "lightblue".
                return itemColor.color.equalsIgnoreCase(this.color);
            }
            // Reached only when o is not this and not an ItemColor, so Object.equals returns false
            // here, including for null.
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // Hashes the lower-cased name so names that equals treats as equal, such as "Red" and
            // "red", land in the same HashMap bucket; changing one of these two methods without
            // the other would break lookups.
            return color.toLowerCase().hashCode();
        }

        /**
         * This method is used to remove spaces from given text.
         *
         * @param value text
         * @return removed space text.
         */
        private String removeSpaces(String value) {
            // Only the plain space character is removed; tabs or other whitespace stay in the name
            // and so would not match a table key.
            return value.replace(" ", "");
        }
    }

}
