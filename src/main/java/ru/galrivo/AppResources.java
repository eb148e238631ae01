/*
 * Holds integer constants grouped by kind, here only the nested Dimen group, for other code to
 * pass wherever an int id is expected. Most fields get their value in the declaration, but two get
 * it in a static initializer, and that changes how other classes may use them.
 */
package ru.galrivo;

/**
 * This class represents a collection of resource IDs.
 */
public final class AppResources {

    /**
     * Static-only holder for the dimension ids, used as a namespace and never instantiated.
     */
    public static final class Dimen {

        /**
         * This field and the next are assigned in the static block below, not here, so they are
         * not compile-time constants. Other classes read them at run time instead of inlining the
         * number, and they cannot serve as case labels in a switch.
         */
        public static final int browser_actions_context_menu_max_width;
        public static final int browser_actions_context_menu_min_padding;
        /**
         * This field and the rest have a constant initializer, so they are compile-time constants
         * and their values are copied into any class that uses them when that class is compiled.
         */
        public static final int compat_button_inset_horizontal_material = 2131165264;
        public static final int compat_button_inset_vertical_material = 2131165265;
        public static final int compat_button_padding_horizontal_material = 2131165266;
        public static final int compat_button_padding_vertical_material = 2131165267;
        public static final int compat_control_corner_material = 2131165268;
        public static final int compat_notification_large_icon_max_height = 2131165269;
        public static final int compat_notification_large_icon_max_width = 2131165270;
        public static final int notification_action_icon_size = 2131165378;
        public static final int notification_action_text_size = 2131165379;
        public static final int notification_big_circle_margin = 2131165380;
        public static final int notification_content_margin_start = 2131165381;
        public static final int notification_large_icon_height = 2131165382;
        public static final int notification_large_icon_width = 2131165383;
        public static final int notification_main_column_padding_top = 2131165384;
        public static final int notification_media_narrow_margin = 2131165385;
        public static final int notification_right_icon_size = 2131165386;
        public static final int notification_right_side_padding_top = 2131165387;
        public static final int notification_small_icon_background_padding = 2131165388;
        public static final int notification_small_icon_size_as_large = 2131165389;
        public static final int notification_subtext_size = 2131165390;
        public static final int notification_top_pad = 2131165391;
        public static final int notification_top_pad_large_text = 2131165392;

        static {
            // Runs once when Dimen is initialized. Each blank final field must be assigned exactly
            // once here, or compilation fails.
            browser_actions_context_menu_max_width = 2131165259;
            browser_actions_context_menu_min_padding = 2131165260;
        }
    }
}
