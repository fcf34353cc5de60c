/*
 * Robolectric tests that select the Articles item, follow into the feed screen, tap its Cat photos
 * cell and count the items in the gallery's adapter. openGallery holds the steps shared by all
 * three tests, each run on a fresh main screen. The count of 4 is checked on a ViewPager with
 * phone qualifiers, on a GridView with xlarge-land, and again after the gallery fragment is
 * detached and attached.
 */
package com.calletro.genericapp.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.activities.PhotoGalleryAtomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * A photo gallery cell of an atom feed screen opens the gallery of its feed: 4 images give
 * 4 image holders, as pages on a phone and as a grid on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryFragmentTest {

    private MainScreen main;

    @Before
    public void openMainScreen() throws Exception {
        main = MainScreen.open();
    }

    @After
    public void close() throws Exception {
        main.close();
    }

    @Test
    public void galleryCellShowsFourPhotosAsPagesOnAPhone() throws Exception {
        PhotoGalleryAtomActivity gallery = openGallery();
        // views lists the ViewPagers under the decor view, and the first one's adapter count is
        // the photo count.
        assertEquals(4, MainScreen.views(gallery.getWindow().getDecorView(), ViewPager.class).get(0).getAdapter().getCount());
    }

    @Test
    public void galleryShownAgainKeepsItsFourPhotos() throws Exception {
        PhotoGalleryAtomActivity gallery = openGallery();
        FragmentManager fm = gallery.getSupportFragmentManager();
        // The first fragment of the gallery activity is taken as the photo fragment.
        Fragment photos = fm.getFragments().get(0);
        // commitNow runs each transaction at once, so the fragment's view is torn down and rebuilt
        // before the count is read again.
        fm.beginTransaction().detach(photos).commitNow();
        fm.beginTransaction().attach(photos).commitNow();
        // Idles so the rebuilt view can fill its adapter before the count.
        main.idle(1000);
        assertEquals(4, MainScreen.views(gallery.getWindow().getDecorView(), ViewPager.class).get(0).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void galleryCellShowsFourPhotosAsAGridOnATablet() throws Exception {
        PhotoGalleryAtomActivity gallery = openGallery();
        assertEquals(4, MainScreen.views(gallery.getWindow().getDecorView(), GridView.class).get(0).getAdapter().getCount());
    }

    private PhotoGalleryAtomActivity openGallery() throws Exception {
        main.select("Articles");
        // follow hands back the GenericSetActivity the selection led to, whose window is then
        // searched for the cell.
        GenericSetActivity feed = main.follow(GenericSetActivity.class);
        main.click(feed.getWindow().getDecorView(), "Cat photos");
        PhotoGalleryAtomActivity gallery = main.follow(PhotoGalleryAtomActivity.class);
        // Idle time for the gallery to fill its adapter before the tests count its photos.
        main.idle(1000);
        return gallery;
    }
}
