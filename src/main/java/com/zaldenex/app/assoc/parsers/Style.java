package com.zaldenex.app.assoc.parsers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.zaldenex.app.assoc.acr.R;
import com.zaldenex.app.assoc.tmar.modules.Modules;
import com.zaldenex.framework11.model.Dictionary;
import com.zaldenex.framework11.util.IntArray;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches stylesheet colors by name. Getters fall back to resource colors when a name is absent.
 */
public class Style {

    /**
     * These are the keys load() reads from the stylesheet. A name not listed here is never cached,
     * so its getter always falls back.
     */
    public static String[] STYLE_NAMES = new String[] {
            "expandable_list_selector",
            "text_module_icon", "text_edit", "text_banner",
            "text_label", "text_list_item", "text_dialog",
            "background_top", "background_centertop", "background_center",
            "background_centerbottom", "background_bottom",
            "background_banner_top", "background_banner_centertop",
            "background_banner_center", "background_banner_centerbottom",
            "background_banner_bottom",
            "button_focus_top", "button_focus_centertop",
            "button_focus_center", "button_focus_centerbottom",
            "button_focus_bottom",
            "button_normal_top", "button_normal_centertop",
            "button_normal_center", "button_normal_centerbottom",
            "button_normal_bottom",
            "button_disabled_top", "button_disabled_centertop",
            "button_disabled_center", "button_disabled_centerbottom",
            "button_disabled_bottom",
            "button_pressed_top", "button_pressed_centertop",
            "button_pressed_center", "button_pressed_centerbottom",
            "button_pressed_bottom",
            "list_item_focus_top", "list_item_focus_centertop",
            "list_item_focus_center", "list_item_focus_centerbottom",
            "list_item_focus_bottom",
            "text_button_disabled", "text_button_normal", 
            "text_link"};

    /**
     * The order follows the gradient from top to bottom. getColors relies on index 0 being _top.
     */
    private String[] GRADIENT_SUFFIX = new String[] {
            "_top", "_centertop", "_center", 
            "_centerbottom", "_bottom"};

    private Map<String, Integer> COLORS = new HashMap<String, Integer>();
    
    private Style () {}

    /**
     * Holds the lazily created singleton instance.
     */
    private static final class Holder {
        /**
         * The JVM initializes Holder on the first getInstance() call and does it only once, so the
         * instance is created lazily and exactly once.
         */
        private static final Style instance = new Style();
    }
    
    /**
     * Get the reference to the singleton object for this class.
     * @return Style
     */
    public static Style getInstance() {
        return Holder.instance;
    }
    
    /**
     * Reads the stylesheet colors into the color cache.
     */
    public void load() {
        // The cache is cleared first, so reloading without a stylesheet leaves every getter on its
        // resource fallback.
        COLORS.clear();
        if (Modules.STYLESHEET != null &&
                Modules.STYLESHEET.getVersionDictionary() != null) {
            Dictionary dictionary = Modules.STYLESHEET.getVersionDictionary();
            String value;
            int color;
            for (int i = 0; i < STYLE_NAMES.length; i++) {
                // Integer.MAX_VALUE marks "no color". A name whose value is missing or fails to
                // parse is left out of the cache, so its getter falls back.
                color = Integer.MAX_VALUE;
                value = dictionary.getValue(STYLE_NAMES[i]);
                if (value != null) {
                    try {
                        // The first two characters of the stored value are dropped. The rest,
                        // after "#", must be six or eight hex digits for Color.parseColor to
                        // accept it.
                        color = Color.parseColor("#"+ value.substring(2));
                    } catch (Exception e) {}
                    if (color != Integer.MAX_VALUE) {
                        COLORS.put(STYLE_NAMES[i], color);
                    }
                }
            }
        }
    }
    
    /**
     * Returns the color to be used for banner text
     */
    public int getTextBannerColor(Context context) {
        Integer rc = COLORS.get("text_banner");
        return rc != null ? rc : context.getResources().getColor(R.color.text_banner);
    }
    
    /**
     * Returns the color to be used for text for disabled buttons
     */
    public int getTextButtonDisabledColor(Context context) {
        Integer rc = COLORS.get("text_button_disabled");
        return rc != null ? rc : context.getResources().getColor(R.color.text_button_disabled);
    }
    
    /**
     * Returns the color to be used for text for a normal button
     */
    public int getTextButtonNormalColor(Context context) {
        Integer rc = COLORS.get("text_button_normal");
        return rc != null ? rc : context.getResources().getColor(R.color.text_button_normal);
    }
    
    /**
     * Returns the color to be used for a link
     */
    public int getTextLinkColor(Context context) {
        Integer rc = COLORS.get("text_link");
        return rc != null ? rc : context.getResources().getColor(R.color.text_link);
    }
    
    /**
     * Returns the color to be used text for a module title (icon)
     */
    public int getTextModuleIconColor(Context context) {
        Integer rc = COLORS.get("text_module_icon");
        return rc != null ? rc : context.getResources().getColor(R.color.text_module_icon);
    }
    
    /**
     * Returns the color to be used for the list expander
     */
    public int getListExpanderColor(Context context) {
        // The expander shares the banner text color.
        return getTextBannerColor(context);
    }
    
    /**
     * Gets up to 5 colors used for the background.
     */
    public int[] getColorsBG(Context context) {
        return getColors(context, "background");
    }
    
    /**
     * Gets up to 5 colors used for the header graphic.
     */
    public int[] getColorsHeader(Context context) {
        return getColors(context, "background_banner");
    }
    
    /**
     * Gets up to 5 colors used for a disabled button.
     */
    public int[] getColorsButtonDisabled(Context context) {
        return getColors(context, "button_disabled");
    }

    /**
     * Gets up to 5 colors used for a button with focus.
     */
    public int[] getColorsButtonFocus(Context context) {
        return getColors(context, "button_focus");
    }
    
    /**
     * Gets up to 5 colors used for a button that is in a normal state.
     */
    public int[] getColorsButtonNormal(Context context) {
        return getColors(context, "button_normal");
    }
    
    /**
     * Gets up to 5 colors used for a button being pressed.
     */
    public int[] getColorsButtonPressed(Context context) {
        return getColors(context, "button_pressed");
    }

    /**
     * Gets up to 5 colors used for a list item with focus.
     */
    public int[] getColorsListItemFocus(Context context) {
        return getColors(context, "list_item_focus");
    }

    /**
     * Gets the 3 colors used for the footer graphic
     */
    public int[] getColorsFooter() {
        // Fixed opaque grays that darken from top to bottom.
        int[] rc = new int[] {0xFF555555, 0xFF404040, 0xFF111111};
        return rc;
    }
    
    /**
     * Gets the 3 colors for a pressed button on the home page
     */
    public int[] getColorsHomeFooterButtonPressed() {
        // The same colors as the focus variant, from the same keys.
        return getColorsHomeFooterButtonFocus();
    }
    
    /**
     * Gets the 3 colors for a normal button on the home page
     */
    public int[] getColorsHomeFooterButtonNormal() {
        int[] rc = new int[] {0xFF616161, 0xFF555555, 0xFF353535};
        return rc;
    }
    
    /**
     * Gets the 3 colors for a button with focus on the home page
     */
    public int[] getColorsHomeFooterButtonFocus() {
        // Without all three focus colors cached, the button keeps its normal colors.
        if (COLORS.get("button_focus_top") == null || COLORS.get("button_focus_center") == null
                || COLORS.get("button_focus_bottom") == null) {
            return getColorsHomeFooterButtonNormal();
        }
        int[] rc = new int[] {
                COLORS.get("button_focus_top"),
                COLORS.get("button_focus_center"),
                COLORS.get("button_focus_bottom")};
        return rc;
    }

    /**
     * Gets the 3 colors for the hrule
     */
    public int[] getColorsHRule() {
        // An alpha of 0x30 is about 19% opacity: two dark stops and one light one.
        int[] rc = new int[] {0x30000000, 0x30000000, 0x30FFFFFF};
        return rc;
    }
    
    /**
     * The _top entry decides where the colors come from. If it is cached, the other suffixes come
     * only from the cache, and absent ones are skipped. If it is not, all five come from color
     * resources named prefix plus suffix, e.g. background_top. Results keep top-to-bottom order.
     */
    private int[] getColors(Context context, String prefix) {
        IntArray result = new IntArray();
        Integer color = COLORS.get(prefix+GRADIENT_SUFFIX[0]);
        if (color != null) {
            // We have a stylesheet and a cache of the color values
            result.add(color);
            for (int i = 1; i <GRADIENT_SUFFIX.length; i++) {
                color = COLORS.get(prefix+GRADIENT_SUFFIX[i]);
                if (color != null) {
                    result.add(color);
                }
            }
        } else {
            // Fall back to the color resources
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            int id;
            for (int i = 0; i < GRADIENT_SUFFIX.length; i++) {
                id = resources.getIdentifier(prefix+GRADIENT_SUFFIX[i], "color", packageName);
                color = Integer.MAX_VALUE;
                // getIdentifier returns 0 when no such resource exists.
                if (id > 0) {
                    try {
                        color = resources.getColor(id);
                    } catch (Resources.NotFoundException e) {}
                }
                if (color != Integer.MAX_VALUE) {
                    result.add(color);
                }
            }
        }
        if (result.length() == 1) {
            // Pad a single-entry result to two values
            result.add(result.array()[0]);
        }
        // An empty result yields two zeros, which are fully transparent.
        return result.length() > 0 ? result.array() : new int[2];
    }
}
