/*
 * The main screen opens with the xlarge-land qualifier, so the tablet layout is used. Each test
 * selects the show by its menu title and reads the show screen's views by id. One test checks the
 * sections list, the program titles and the info toggle. The other reroutes the programs path on
 * the local server before selecting the show, so that only the first page answers with success.
 */
package com.calletro.genericapp.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.MainScreen;
import com.calletro.genericapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.ShowService;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A show side-menu item on a tablet opens the show screen (flavor 3): its 2 sections, its 3
 * scheduled programs (also when a later page of them fails), and the info button that opens and
 * closes the show's info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ShowBaseFragmentTest {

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
    public void showScreenListsSectionsAndProgramsAndTogglesItsInfo() throws Exception {
        main.select("Cat Show");
        // 1500 ms lets the show's requests answer and the lists fill before any count is read.
        main.idle(1500);
        assertTrue(main.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ShowBaseFragment);

        assertEquals(2, ((ListView) main.activity.findViewById(R.id.show_sections)).getAdapter().getCount());
        View programs = main.activity.findViewById(R.id.show_programs);
        // The titles are compared in order, so a change in sorting fails here as well.
        assertEquals(Arrays.asList("Kittens Live", "Big Cats Tonight", "Cat Show Weekly"),
                MainScreen.texts(programs, View.NO_ID));

        main.activity.findViewById(R.id.show_info_button).performClick();
        View info = main.activity.findViewById(R.id.show_description_text);
        assertTrue(info.isShown());
        assertEquals("A show about cats.", ((TextView) info).getText().toString());
        main.activity.findViewById(R.id.show_info_close_button).performClick();
        // After the close button is pressed, the same description view is still found but is no
        // longer shown.
        assertTrue(!info.isShown());
    }

    @Test
    public void showScreenListsTheProgramsGatheredWhenALaterPageFails() throws Exception {
        String programs = ShowService.PATH + "cat-show/programs.json";
        // The body of the real first page is read, so that every page's answer carries the same
        // data.
        String firstPage = main.standIns.server.readDataFile(programs);
        // Requests whose query contains page=1 get 200 with that body. Any other page gets 404
        // with the same body, so the screen must keep what it gathered before the failure.
        main.standIns.server.route(programs, exchange -> StandInServer.send(exchange,
                exchange.getRequestURI().getQuery().contains("page=1") ? 200 : 404, firstPage));
        main.select("Cat Show");
        main.idle(1500);

        // The expected list is the same as in the full test, so the three programs must come from
        // page one alone.
        assertEquals(Arrays.asList("Kittens Live", "Big Cats Tonight", "Cat Show Weekly"),
                MainScreen.texts(main.activity.findViewById(R.id.show_programs), View.NO_ID));
    }
}
