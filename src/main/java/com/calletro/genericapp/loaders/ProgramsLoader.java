/*
 * Fetches one channel's program guide for a date through APProgramsGuideLoader, using the
 * accountId app property, and hands the result or the failure to the listener given at
 * construction. Each loadPrograms call starts its own load.
 */
package com.calletro.genericapp.loaders;

import com.calletro.genericapp.interfaces.IProgramsLoaderListener;
import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads the programs of one channel for one day.
 */
public class ProgramsLoader {

    private final IProgramsLoaderListener listener;
    private final String channelId;

    public ProgramsLoader(IProgramsLoaderListener listener, String channelId) {
        this.listener = listener;
        // channelId is fixed per loader; only the date changes between calls.
        this.channelId = channelId;
    }

    /**
     * Loads the programs of the day of date; a guide without programs gives an empty list.
     */
    public void loadPrograms(Date date) {
        new APProgramsGuideLoader(new AsyncTaskListener<APProgramsGuide>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APProgramsGuide guide) {
                // A missing guide or program list becomes an empty list, so onProgramsLoaded never
                // receives null.
                List<APProgram> programs = guide != null && guide.getPrograms() != null
                        ? guide.getPrograms() : new ArrayList<APProgram>();
                listener.onProgramsLoaded(programs);
            }

            @Override
            public void handleException(Exception e) {
                // Failures go to the listener unchanged, with no retry here.
                listener.onProgramsLoadException(e);
            }
        }, channelId, AppData.getProperty("accountId"), date).loadBean();
    }
}
