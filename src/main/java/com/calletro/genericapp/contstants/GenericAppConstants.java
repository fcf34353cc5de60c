package com.calletro.genericapp.contstants;

/**
 * Constants shared by the generic app screens.
 */
public class GenericAppConstants {

    /**
     * Kind of item a cell shows. Image holders carry its name under the "cell type" extension.
     */
    public enum CellItemType {
        NONE,
        VOD,
        PROGRAM,
        SUBCATEGORY,
        LINK,
        TLC,
        COLLECTION,
        ITEM_LIST,
        SHOW,
        BROADCASTER,
        HEADER,
        GENERIC,
        ATOM_ARTICLE,
        ATOM_LINK,
        ATOM_VIDEO,
        ATOM_AUDIO,
        ATOM_CHANNEL,
        ATOM_PLAYLIST,
        ATOM_PHOTO,
        ATOM_PHOTO_GALLERY,
        ATOM_FEED,
        PODCAST,
        LIVE_AUDIO
    }

    /**
     * Screen from which a program reminder is set; it picks the look of the reminder button.
     */
    public enum ReminderScreenType {
        DEFAULT,
        EPG,
        LIVE_DRAWER
    }

    /**
     * Kind of entry in the settings screen, taken from the settings category ui tag.
     */
    public enum SettingsCategory {
        NONE,
        LOGIN,
        FACEBOOK,
        TWITTER,
        CONTACTUS,
        ABOUT,
        LINK,
        HTML
    }
}
