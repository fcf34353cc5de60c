package com.calletro.genericapp.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * An article cell of an atom feed screen opens the article screen: the entry's title, date, HTML
 * text and image, and the entry's banner unit in place of the default banner.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleAtomActivityTest {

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
    public void articleCellOpensTheEntryWithItsOwnBannerUnit() throws Exception {
        main.select("Articles");
        GenericSetActivity feed = main.follow(GenericSetActivity.class);
        main.click(feed.getWindow().getDecorView(), "Cats at home");
        ArticleAtomActivity article = main.follow(ArticleAtomActivity.class);
        // The extra second gives the article's image and banner time to load after the screen is
        // created.
        main.idle(1000);

        assertEquals("Cats at home", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
        assertEquals("2 January 2020", ((TextView) article.findViewById(R.id.article_update_time)).getText().toString());
        assertEquals("Cats like a warm place.", ((TextView) article.findViewById(R.id.article_main_text)).getText().toString().trim());
        assertNotNull(((ImageView) article.findViewById(R.id.article_media)).getDrawable());
        // The ad view sits somewhere under the banner container, so the first PublisherAdView
        // found under it is taken.
        PublisherAdView banner = MainScreen.views(article.findViewById(R.id.banner), PublisherAdView.class).get(0);
        assertEquals("/demo/article-banner", banner.getAdUnitId());
    }
}
