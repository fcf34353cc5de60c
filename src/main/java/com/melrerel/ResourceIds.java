/*
 * Gives the SDK's view ids, layouts, colours and URL prefix string stable names, each copied from
 * the generated R class and grouped under nested classes named after R's groups (Id, Layout,
 * Color, string). Code can write ResourceIds.Layout.x where it would write R.layout.x, and gets
 * the same int that R holds for that resource.
 */
package com.melrerel;

/**
 * The SDK's resources as its screens and notifications use them, grouped like R: view ids,
 * layouts, colours and strings.
 */
public final class ResourceIds {

    /**
     * Private, so the holder is never instantiated and only its static constants are used.
     */
    private ResourceIds() {
    }

    /** View ids in the SDK's layouts. */
    public static final class Id {
        /**
         * Each constant is read from R, so renaming or removing a resource makes this class fail
         * to compile instead of failing at run time.
         */
        public static final int feedback_button = R.id.feedback_button;
        public static final int inbox_buttons = R.id.inbox_buttons;
        public static final int melrerel_default_delete_button = R.id.melrerel_default_delete_button;
        public static final int melrerel_default_empty_inbox = R.id.melrerel_default_empty_inbox;
        public static final int melrerel_default_feedback_error_message = R.id.melrerel_default_feedback_error_message;
        public static final int melrerel_default_feedback_progress_bar = R.id.melrerel_default_feedback_progress_bar;
        public static final int melrerel_default_feedback_webview = R.id.melrerel_default_feedback_webview;
        public static final int melrerel_default_inbox_list = R.id.melrerel_default_inbox_list;
        public static final int melrerel_default_inbox_message_close_icon = R.id.melrerel_default_inbox_message_close_icon;
        public static final int melrerel_default_inbox_message_date = R.id.melrerel_default_inbox_message_date;
        public static final int melrerel_default_inbox_message_description = R.id.melrerel_default_inbox_message_description;
        public static final int melrerel_default_inbox_message_error_message = R.id.melrerel_default_inbox_message_error_message;
        public static final int melrerel_default_inbox_message_layout = R.id.melrerel_default_inbox_message_layout;
        public static final int melrerel_default_inbox_message_progress_bar = R.id.melrerel_default_inbox_message_progress_bar;
        public static final int melrerel_default_inbox_message_title = R.id.melrerel_default_inbox_message_title;
        public static final int melrerel_default_inbox_message_webview = R.id.melrerel_default_inbox_message_webview;
        public static final int melrerel_default_inbox_title = R.id.melrerel_default_inbox_title;
        public static final int melrerel_default_landing_page_webview = R.id.melrerel_default_landing_page_webview;
        public static final int melrerel_default_moreapps_error_message = R.id.melrerel_default_moreapps_error_message;
        public static final int melrerel_default_moreapps_progress_bar = R.id.melrerel_default_moreapps_progress_bar;
        public static final int melrerel_default_moreapps_webview = R.id.melrerel_default_moreapps_webview;
        /**
         * These ids only find views inside an inflated layout that contains them; findViewById on
         * any other layout returns null for them.
         */
        public static final int melrerel_default_push_hour = R.id.melrerel_default_push_hour;
        public static final int melrerel_default_push_icon = R.id.melrerel_default_push_icon;
        public static final int melrerel_default_push_image = R.id.melrerel_default_push_image;
        public static final int melrerel_default_push_message = R.id.melrerel_default_push_message;
        public static final int melrerel_default_push_subject = R.id.melrerel_default_push_subject;
        public static final int moreapps_button = R.id.moreapps_button;
        public static final int separator = R.id.separator;
    }

    /** The SDK's layouts. */
    public static final class Layout {
        /**
         * Layout resource ids, in the form that LayoutInflater.inflate or setContentView take.
         */
        public static final int melrerel_default_custom_push = R.layout.melrerel_default_custom_push;
        public static final int melrerel_default_feedback_layout = R.layout.melrerel_default_feedback_layout;
        public static final int melrerel_default_inbox_layout = R.layout.melrerel_default_inbox_layout;
        public static final int melrerel_default_inbox_message = R.layout.melrerel_default_inbox_message;
        public static final int melrerel_default_landing_page = R.layout.melrerel_default_landing_page;
        public static final int melrerel_default_moreapps_layout = R.layout.melrerel_default_moreapps_layout;
    }

    /** Colours of the inbox rows and buttons. */
    public static final class Color {
        /**
         * These are colour resource ids, not ARGB values: resolve them through Resources.getColor
         * or ContextCompat.getColor before setting a colour, because using the raw id as a colour
         * gives an unrelated shade.
         */
        public static final int melrerel_default_inbox_message_content_read_color = R.color.melrerel_default_inbox_message_content_read_color;
        public static final int melrerel_default_inbox_message_content_unread_color = R.color.melrerel_default_inbox_message_content_unread_color;
        /**
         * The misspelling "backgound" must match the resource name in R exactly, or this line will
         * not compile.
         */
        public static final int melrerel_default_inbox_message_read_backgound_color = R.color.melrerel_default_inbox_message_read_backgound_color;
        public static final int melrerel_default_inbox_message_read_color = R.color.melrerel_default_inbox_message_read_color;
        public static final int melrerel_default_inbox_message_unread_backgound_color = R.color.melrerel_default_inbox_message_unread_backgound_color;
        public static final int melrerel_default_inbox_message_unread_color = R.color.melrerel_default_inbox_message_unread_color;
        public static final int pressed = R.color.pressed;
    }

    /** Server settings. */
    public static final class string {
        /**
         * This is a string resource id, not the prefix itself; read the text with
         * Context.getString on this id.
         */
        public static final int melrerel_url_prefix = R.string.melrerel_url_prefix;
    }
}
