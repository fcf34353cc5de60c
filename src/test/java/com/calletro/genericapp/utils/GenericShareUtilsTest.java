package com.calletro.genericapp.utils;

import android.content.Intent;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.GenericSetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * J32: the share button of an article shares it natively: a chooser with the entry's link.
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

        Intent chooser = main.starter.started.get(main.starter.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Cats at home " + main.standIns.server.getBaseUrl() + "/pages/art1.html",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
