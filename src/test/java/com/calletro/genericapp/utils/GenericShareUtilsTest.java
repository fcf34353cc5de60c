/*
 * Each test walks from the main screen to an article through the Articles item and the feed entry.
 * It then presses share buttons and reads the last intent recorded by the app's starter. The first
 * test uses the native share button and unwraps the chooser. The second turns nativeShareEnabled
 * off before navigating, then presses the mail and Twitter buttons in turn.
 */
package com.calletro.genericapp.utils;

import android.content.Intent;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The share button of an article shares it natively: a chooser with the entry's link; without
 * the native share, its mail carries the title and link and its tweet the link.
 */
@RunWith(RobolectricTestRunner.class)
public class GenericShareUtilsTest {

    private MainScreen main;

    @Before
    public void openMainScreen() throws Exception {
        main = MainScreen.open();
    }

    @After
    public void close() throws Exception {
        // @After also runs when a test fails, so the flag cleared by the second test is set back
        // before the next test starts.
        AppData.setProperty("nativeShareEnabled", "true");
        main.close();
    }

    @Test
    public void articleShareButtonOpensAChooserWithTheEntryLink() throws Exception {
        main.select("Articles");
        GenericSetActivity feed = main.follow(GenericSetActivity.class);
        main.click(feed.getWindow().getDecorView(), "Cats at home");
        ArticleAtomActivity article = main.follow(ArticleAtomActivity.class);

        article.findViewById(R.id.native_share_button).performClick();
        main.idle(300);

        // The newest intent is at the end of the starter's list, so the chooser is the one started
        // last after the click.
        Intent chooser = main.starter.started.get(main.starter.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the entry title, a space, and the link built on the server's base
        // URL.
        assertEquals("Cats at home " + main.standIns.server.getBaseUrl() + "/pages/art1.html",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void articleMailCarriesTitleAndLinkAndItsTweetTheLink() throws Exception {
        // This is set before navigating, so the article screen is created with native share
        // already off.
        AppData.setProperty("nativeShareEnabled", "false");
        String link = main.standIns.server.getBaseUrl() + "/pages/art1.html";
        main.select("Articles");
        GenericSetActivity feed = main.follow(GenericSetActivity.class);
        main.click(feed.getWindow().getDecorView(), "Cats at home");
        ArticleAtomActivity article = main.follow(ArticleAtomActivity.class);

        article.findViewById(R.id.mail_share_btn).performClick();
        main.idle(300);
        // The mail intent also arrives wrapped, so the inner intent is taken from the EXTRA_INTENT
        // of the last intent started.
        Intent mail = main.starter.started.get(main.starter.started.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("From Calletro", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Cats at home " + link, mail.getStringExtra(Intent.EXTRA_TEXT));

        article.findViewById(R.id.twitter_share_btn).performClick();
        main.idle(300);
        Intent tweet = main.starter.started.get(main.starter.started.size() - 1);
        // The tweet carries its text in the text query parameter of the intent's data URI, with
        // the prefix "Calletro: ".
        assertEquals("Calletro: " + link, tweet.getData().getQueryParameter("text"));
    }
}
