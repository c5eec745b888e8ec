/*
 * Holds one navigation-menu entry, whose public fields are filled elsewhere, and turns its raw
 * style text into a NavMenuItemStyle value. getStyle walks a chain of case-insensitive string
 * checks and falls back to None. isDivider, isFooter and iscollapsableItem each call getStyle
 * again, so they always agree with it. Tiled items carry their child entries in tiles, which
 * getTiles returns.
 */
package com.symenix.android.base.helper;

public class NavMenuItem {
    private static final String SIMPLE_HEADER_DIVIDER = "simple_header_divider";
    private static final String SIMPLE_ITEM_DIVIDER = "simple_item_divider";
    private static final String STYLE_BRANDING_HEADER = "branding_header";
    private static final String STYLE_HIGHLIGHTED_HEADER = "highlighted_header";
    private static final String STYLE_IMAGE_BUTTON = "image_button";
    private static final String STYLE_LARGE_HEADER = "large_header";
    private static final String STYLE_SIMPLE_FOOTER = "simple_footer";
    private static final String STYLE_SIMPLE_HEADER = "simple_header";
    private static final String STYLE_SIMPLE_ITEM = "simple_item";
    private static final String TILED_ITEM = "tiled_item";
    private static final String COLLAPSABLE_LIST = "collapsable_list";
    public String type;

    public String imageResId;
    public String imageResId2;
    public String title;
    public String subtitle;

    // Used only for tile items
    private NavMenuItem[] tiles;
    /**
     * Raw style text as supplied; callers read it only through getStyle, never directly.
     */
    private String style;
    public String target;
    public String weblink;
    public String webtitle;
    public boolean loginGate;
    public String visible_states[];
    public boolean noFork;

    public NavMenuItem[] getTiles() {
        return tiles;
    }

    public NavMenuItemStyle getStyle() {
        NavMenuItemStyle result;

        // Each constant is the receiver of equalsIgnoreCase, so a null style matches nothing and
        // ends at None. For example "Simple_Item" gives SimpleItem, and "grid" or null gives None.
        if (TILED_ITEM.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.TiledItem;
        else if (STYLE_SIMPLE_ITEM.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.SimpleItem;
        else if (STYLE_SIMPLE_HEADER.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.SimpleHeader;
        else if (STYLE_HIGHLIGHTED_HEADER.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.HighlightedHeader;
        else if (STYLE_LARGE_HEADER.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.LargeHeader;
        else if (STYLE_BRANDING_HEADER.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.BrandingHeader;
        else if (STYLE_SIMPLE_FOOTER.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.SimpleFooter;
        else if (SIMPLE_HEADER_DIVIDER.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.SimpleHeaderDivider;
        else if (SIMPLE_ITEM_DIVIDER.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.SimpleItemDivider;
        else if (STYLE_IMAGE_BUTTON.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.ImageButton;
        else if (COLLAPSABLE_LIST.equalsIgnoreCase(this.style))
            result = NavMenuItemStyle.CollapsableList;
        else
            result = NavMenuItemStyle.None;

        return result;
    }

    /**
     * Both header and item dividers count, so callers need not check the two styles separately.
     */
    public boolean isDivider () {
        NavMenuItemStyle style = this.getStyle();
        return (style == NavMenuItemStyle.SimpleHeaderDivider || style == NavMenuItemStyle.SimpleItemDivider);
    }

    public boolean isFooter() {
        return (this.getStyle() == NavMenuItemStyle.SimpleFooter);
    }

    public boolean iscollapsableItem() {
        return (this.getStyle() == NavMenuItemStyle.CollapsableList);
    }

    // Available Menu Styles
    public enum NavMenuItemStyle {
        /**
         * Returned by getStyle for a null, empty or unrecognised style string.
         */
        None,
        SimpleHeader,
        LargeHeader,
        HighlightedHeader,
        BrandingHeader,
        SimpleItem,
        SimpleFooter,
        ImageButton,
        SimpleHeaderDivider,
        SimpleItemDivider,
        TiledItem,
        CollapsableList
    }
}
