package com.calletro.achievement.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calletro.achievement.model.ChallengeActionPostResponse;
import com.calletro.achievement.request.ShowWinnerRequest;
import com.calletro.achievement.util.AchievementCenterUtil;
import com.calletro.activities.base.APBaseActivity;
import com.calletro.util.APLogger;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * The confetti screen of a challenge's winner. It shows the "title" of its data (or the default
 * winner text), tells the server that the winner was shown (the challenge's "show_winner" action
 * for the data's "challenge_id") and shows the user's score from the answer. Closing it answers
 * RESULT_OK (request code WINNER_REQUEST_CODE).
 */
public class WinnerActivity extends APBaseActivity {

    private static final String TAG = WinnerActivity.class.getSimpleName();

    public static final int WINNER_REQUEST_CODE = 11;

    private static final String CONFETTI_DATA = "confetti_data";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AchievementCenterUtil.setOrientation(this);
        setContentView(OSUtil.getLayoutResourceIdentifier("winner_layout"));

        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra(CONFETTI_DATA);
        if (data == null) {
            data = new HashMap<>();
        }
        String title = data.get("title");
        ((TextView) findViewById(OSUtil.getResourceId("winner_title")))
                .setText(StringUtil.isNotEmpty(title) ? title : StringUtil.getTextFromKey("winner_title"));

        final TextView score = (TextView) findViewById(OSUtil.getResourceId("winner_score"));
        ShowWinnerRequest.execute(data.get("challenge_id"), new AsyncTaskListener<ChallengeActionPostResponse>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(ChallengeActionPostResponse response) {
                score.setText(new DecimalFormat("#,###,###").format(response.getUser_score()));
            }

            @Override
            public void handleException(Exception e) {
                APLogger.error(TAG, "Winner not reported: " + e.getMessage());
            }
        });

        findViewById(OSUtil.getResourceId("winner_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Opens the winner screen for the activity's result, with the confetti data (keys "title" and
     * "challenge_id").
     */
    public static void launchActivityForResult(Activity activity, HashMap<String, String> data) {
        Intent intent = new Intent(activity, WinnerActivity.class);
        intent.putExtra(CONFETTI_DATA, data);
        activity.startActivityForResult(intent, WINNER_REQUEST_CODE);
    }
}
