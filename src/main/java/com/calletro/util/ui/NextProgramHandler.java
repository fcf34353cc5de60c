package com.calletro.util.ui;

import android.os.Handler;
import android.os.Looper;

import com.calletro.loader.json.APProgramsGuideLoader;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the program guide of one channel: it loads the guide, reports the programs that are not
 * over yet (at most numberOfPrograms of them), and reports again each time the current program
 * ends, until the guide has no program left.
 */
public class NextProgramHandler {
    private static final String TAG = NextProgramHandler.class.getSimpleName();

    /**
     * State of the first report, made when the guide has loaded.
     */
    public static final int STATE_LOADED = 0;
    /**
     * State of the reports made when the current program ended.
     */
    public static final int STATE_PROGRAM_CHANGED = 1;

    /**
     * Receives the programs of the channel each time they change.
     */
    public interface ProgramStateChangeListener {
        /**
         * @param state STATE_LOADED or STATE_PROGRAM_CHANGED.
         * @param programs the programs not over yet, in guide order.
         * @param currentProgramId the id of the program on air, or null when none is.
         * @param addAdditionalProgramIfNeeded true when the guide holds more programs than were
         *                                     reported.
         */
        void onProgramStateChanged(int state, List<APProgram> programs, String currentProgramId, boolean addAdditionalProgramIfNeeded);
    }

    private final String channelId;
    private final int numberOfPrograms;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgramStateChangeListener stateChangeListener;
    private List<APProgram> guidePrograms = new ArrayList<>();
    private boolean stopped;

    public NextProgramHandler(String channelId, int numberOfPrograms) {
        this.channelId = channelId;
        this.numberOfPrograms = numberOfPrograms;
    }

    public void setStateChangeListener(ProgramStateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Loads the channel's guide and starts following it.
     */
    public void start() {
        stopped = false;
        new APProgramsGuideLoader(new AsyncTaskListener<APProgramsGuide>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(APProgramsGuide guide) {
                if (stopped) {
                    return;
                }
                if (guide != null && guide.getPrograms() != null) {
                    guidePrograms = new ArrayList<>(guide.getPrograms());
                }
                report(STATE_LOADED);
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "loading the guide of channel " + channelId + " failed", e);
            }
        }, channelId, AppData.getProperty("accountId")).loadBean();
    }

    /**
     * Stops following the guide: pending reports are dropped and a guide still loading is not
     * reported. start() follows it again.
     */
    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void report(int state) {
        List<APProgram> upcoming = new ArrayList<>();
        APProgram current = null;
        for (APProgram program : guidePrograms) {
            if (DateUtil.isProgramOver(program)) {
                continue;
            }
            if (current == null && DateUtil.isProgramCurrentlyRunning(program)) {
                current = program;
            }
            upcoming.add(program);
        }
        guidePrograms = upcoming;

        List<APProgram> reported = new ArrayList<>(upcoming.subList(0, Math.min(numberOfPrograms, upcoming.size())));
        if (stateChangeListener != null) {
            stateChangeListener.onProgramStateChanged(state, reported, current != null ? current.getId() : null,
                    upcoming.size() > reported.size());
        }

        scheduleNextReport(current, upcoming);
    }

    /**
     * The next report comes a second after the current program ends, or, with none on air, after
     * the next one starts, so that the program has changed by then. Nothing is scheduled when that
     * time cannot be told (dates that do not parse give no positive delay).
     */
    private void scheduleNextReport(APProgram current, List<APProgram> upcoming) {
        long delay;
        if (current != null) {
            delay = DateUtil.getTimeToNextProgramEnd(current);
        } else if (!upcoming.isEmpty()) {
            delay = DateUtil.getTimeToNextProgram(upcoming.get(0));
        } else {
            return;
        }
        if (delay <= 0) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                report(STATE_PROGRAM_CHANGED);
            }
        }, delay + 1000);
    }
}
