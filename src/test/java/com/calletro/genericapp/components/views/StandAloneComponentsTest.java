/*
 * Builds screens from metadata JSON by putting a GenericSetBaseFragment, with the JSON in its
 * arguments, on the main activity, then inspects the views its components create. showList also
 * asks the composite list's adapter for each row view. The assertions look up rows by class
 * through first and count item cells per grid row through cells. The tests cover a composite list
 * of six components, a DOUBLE_COLUMN screen split over two RecyclerViews, and a composite carousel
 * that still builds when some of its categories fail to load.
 */
package com.calletro.genericapp.components.views;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.AppStarter;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.genericapp.utils.GenericFragmentUtil;
import com.calletro.loader.image.ImagePagerAdapter;
import com.calletro.util.ui.AutoScrollPager;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The standalone components of a screen (its metadata as componentsMetaData.properties gives
 * it), each loading its items from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StandAloneComponentsTest {

    /**
     * Cell fields appended to each component's JSON, so every component gets the same aspect ratio
     * and image key settings.
     */
    private static final String CELL = "\"cellAspectRatio\": 0.5625, \"imagesKeys\": {}, \"imageJsonKey\": \"image_base\"";

    private StandIns standIns;
    private AppStarter starter;
    private GenericMainFragmentActivity activity;

    @Before
    public void startTheApp() throws Exception {
        standIns = StandIns.start(RuntimeEnvironment.getApplication());
        starter = new AppStarter();
        activity = starter.openMain();
        starter.idleFor(200);
    }

    @After
    public void stop() throws Exception {
        standIns.stop();
        AppStarter.resetGlideTagId();
    }

    @Test
    public void theComponentsOfAScreenShowTheirItems() throws Exception {
        // Six components in one composite list, each with its own source: a self-scrolling
        // carousel, a headed 3-column grid, a list, a web view, an image view and a DFP banner.
        List<View> rows = showList("{\"componentType\": \"COMPOSITE_COMPONENT_LIST\", \"componentStyle\": {\"mComponentLayout\": \"COMPOSITE_LIST_01\"},"
                + " \"components\": ["
                + "{\"componentType\": \"CAROUSEL\", \"componentStyle\": {\"mComponentLayout\": \"CAROUSEL_01\", \"mCellLayout\": \"LAYOUT_01_CAROUSEL_01\"},"
                + "  \"sourceType\": \"COLLECTION\", \"dataSourceId\": \"featured\", \"carouselStartSctollingAuto\": true, " + CELL + "},"
                + "{\"componentType\": \"GRID\", \"componentStyle\": {\"mComponentLayout\": \"GRID_01\", \"mCellLayout\": \"FULL_IMAGE_01\", \"numOfColumns\": 3},"
                + "  \"header\": {\"componentLayout\": \"LAYOUT_01_HEADER_01\", \"backgroundColor\": \"components_header_background\", \"showTitle\": true, \"title\": \"Movies\"},"
                + "  \"sourceType\": \"CATEGORY\", \"dataSourceId\": \"movies\", " + CELL + "},"
                + "{\"componentType\": \"LIST\", \"componentStyle\": {\"mComponentLayout\": \"LIST_01\", \"mCellLayout\": \"FULL_IMAGE_01\"},"
                + "  \"sourceType\": \"CATEGORY\", \"dataSourceId\": \"home\", " + CELL + "},"
                + "{\"componentType\": \"WEB_VIEW\", \"componentStyle\": {\"mComponentLayout\": \"WEB_VIEW_01\"},"
                + "  \"sourceType\": \"WEB_URL\", \"dataSourceId\": \"" + standIns.server.getBaseUrl() + "/feeds/a1.html\", " + CELL + "},"
                + "{\"componentType\": \"IMAGE_VIEW\", \"componentStyle\": {\"mComponentLayout\": \"IMAGE_VIEW_01\", \"mCellLayout\": \"FULL_IMAGE_01\"},"
                + "  \"sourceType\": \"CATEGORY\", \"dataSourceId\": \"movies\", \"aspectRatio\": 0.5625, " + CELL + "},"
                + "{\"componentType\": \"BANNER\", \"componentStyle\": {\"mCellLayout\": \"BANNER_01\", \"bannerType\": \"BANNER\"},"
                + "  \"adProvider\": \"DFP\", \"adUnitId\": \"/6499/example/banner\", " + CELL + "}]}");

        CarouselLayout carousel = first(rows, CarouselLayout.class);
        AutoScrollPager pager = carousel.findViewById(R.id.pager);
        ImagePagerAdapter pages = (ImagePagerAdapter) pager.getAdapter();
        // getCyclicCount gives the real item count behind the pager's cyclic positions.
        // translateCyclicPosition maps a pager position back into 0 to count-1.
        assertEquals("3 featured items, 3 pages", 3, pages.getCyclicCount());
        assertEquals(0, pages.translateCyclicPosition(pager.getCurrentItem()));
        // carouselStartSctollingAuto is set, so after 4.5 s of idling the carousel must have moved
        // one page, from item 0 to item 1.
        starter.idleFor(4500);
        assertEquals("the carousel did not advance by itself", 1, pages.translateCyclicPosition(pager.getCurrentItem()));

        HeaderLayout header = first(rows, HeaderLayout.class);
        assertEquals("Movies", ((TextView) header.findViewById(R.id.header_primary_text)).getText().toString());
        // The grid's rows follow its header directly. With 4 movies in 3 columns the first row
        // holds 3 cells and the next holds 1, and the list's first home row comes after them.
        int grid = rows.indexOf(header) + 1;
        assertEquals("a grid of 3 columns", 3, cells(rows.get(grid)));
        assertEquals("the fourth movie starts the second row", 1, cells(rows.get(grid + 1)));
        assertEquals("a list row per home item", "First Video",
                ((TextView) rows.get(grid + 2).findViewById(R.id.vod_item_primary_text)).getText().toString());

        WebViewComponent web = first(rows, WebViewComponent.class);
        // startsWith allows for anything the component appends to the page URL.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()
                .startsWith(standIns.server.getBaseUrl() + "/feeds/a1.html"));

        ImageViewComponent image = first(rows, ImageViewComponent.class);
        // The image view component puts exactly one child in its container for the movies source.
        assertEquals(1, ((ViewGroup) image.findViewById(R.id.image_view_container)).getChildCount());

        // The banner row wraps its PublisherAdView, so find searches inside it for the ad unit id
        // given in the metadata.
        PublisherAdView ad = CompositeComponentListLayoutTest.find(first(rows, BannerComponent.class), PublisherAdView.class);
        assertEquals("/6499/example/banner", ad.getAdUnitId());
    }

    @Test
    public void aDoubleColumnScreenSplitsItsItemsInTwoColumns() throws Exception {
        // The movies category split over two columns gives two items to each RecyclerView, lhs and
        // rhs.
        showScreen("{\"componentType\": \"DOUBLE_COLUMN\", \"componentStyle\": {\"mComponentLayout\": \"DOUBLE_COLUMN_01\", \"mCellLayout\": \"FULL_IMAGE_01\"},"
                + " \"sourceType\": \"CATEGORY\", \"dataSourceId\": \"movies\", " + CELL + "}");
        DoubleColumnLayout columns = CompositeComponentListLayoutTest.find(activity.findViewById(R.id.content_frame), DoubleColumnLayout.class);
        assertEquals(2, ((RecyclerView) columns.findViewById(R.id.lhs)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) columns.findViewById(R.id.rhs)).getAdapter().getItemCount());
    }

    @Test
    public void aCompositeCarouselIsBuiltWhenSomeOfItsCategoriesFailToLoad() throws Exception {
        // compositeCarousel over the shows category builds its pages from categories under shows.
        // Only one of them loads, giving 2 items, and the loading image must still be hidden.
        showScreen("{\"componentType\": \"CAROUSEL\", \"componentStyle\": {\"mComponentLayout\": \"CAROUSEL_01\", \"mCellLayout\": \"LAYOUT_01_CAROUSEL_01\"},"
                + " \"sourceType\": \"CATEGORY\", \"dataSourceId\": \"shows\", \"compositeCarousel\": true, " + CELL + "}");
        CarouselLayout carousel = CompositeComponentListLayoutTest.find(activity.findViewById(R.id.content_frame), CarouselLayout.class);
        assertEquals(View.GONE, carousel.findViewById(R.id.loading_image).getVisibility());
        assertEquals("the 2 items of the one show that loads", 2,
                ((ImagePagerAdapter) ((AutoScrollPager) carousel.findViewById(R.id.pager)).getAdapter()).getCyclicCount());
    }

    /**
     * Passes the JSON under METADATA_JSON_KEY, adds the fragment as a SUB_CATEGORY screen, and
     * idles 1.5 s so its components can load.
     */
    private void showScreen(String metaDataJson) throws InterruptedException {
        GenericSetBaseFragment fragment = new GenericSetBaseFragment();
        Bundle arguments = new Bundle();
        arguments.putString(GenericFragmentUtil.METADATA_JSON_KEY, metaDataJson);
        fragment.setArguments(arguments);
        activity.addFragment(fragment, NavigationMenuItem.Type.SUB_CATEGORY);
        starter.idleFor(1500);
    }

    /** Shows the screen and returns the views of all rows of its component list. */
    private List<View> showList(String metaDataJson) throws InterruptedException {
        // The composite list is found under the content frame. Its own ListView holds the rows.
        showScreen(metaDataJson);
        ListView list = CompositeComponentListLayoutTest.find(activity.findViewById(R.id.content_frame), CompositeComponentListLayout.class)
                .findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no convertView makes the adapter build a fresh view for every row.
            rows.add(adapter.getView(i, null, list));
        }
        // Another 1.5 s lets each row view's own loading finish before the rows are inspected.
        starter.idleFor(1500);
        return rows;
    }

    /**
     * Returns the first row that is itself of the type, not a row containing one. It fails the
     * test when none matches.
     */
    private static <T extends View> T first(List<View> rows, Class<T> type) {
        for (View row : rows) {
            if (type.isInstance(row)) {
                return type.cast(row);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " row");
    }

    private static int cells(View row) {
        int cells = 0;
        // A grid row is a ViewGroup of cells, and only a child holding a vod_item_primary_text
        // view adds 1 to the count.
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            cells += ((ViewGroup) row).getChildAt(i).findViewById(R.id.vod_item_primary_text) != null ? 1 : 0;
        }
        return cells;
    }
}
