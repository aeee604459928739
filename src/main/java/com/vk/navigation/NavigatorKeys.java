package com.vk.navigation;

/** Names of the screens' arguments put in Navigator.args. */
public class NavigatorKeys {
    /**
     * Each value is the bundle key itself; changing one breaks screens that read the old key.
     */
    public static final String LAYOUT_ID = "layout_id";
    public static final String SECTION_ID = "section_id";
    public static final String OWNER_ID = "owner_id";
}
