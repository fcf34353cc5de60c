package com.calletro.achievement.model;

import android.app.Activity;

/**
 * A user action the server accepted, as the achievement center hands it on (broker event
 * ACTION_SUCCESS): the server's answer, the action's title, the challenge, the screen it came from and
 * whether to show the earned points and close that screen afterwards.
 */
public class ActionSuccessModel {

    private Activity context;
    private ChallengeActionPostResponse actionResponse;
    private String actionTitle;
    private String challengeId;
    private boolean closeContext;
    private boolean showAnimation;

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public ChallengeActionPostResponse getActionResponse() {
        return actionResponse;
    }

    public void setActionResponse(ChallengeActionPostResponse actionResponse) {
        this.actionResponse = actionResponse;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(String challengeId) {
        this.challengeId = challengeId;
    }

    public boolean isCloseContext() {
        return closeContext;
    }

    public void setCloseContext(boolean closeContext) {
        this.closeContext = closeContext;
    }

    public boolean isShowAnimation() {
        return showAnimation;
    }

    public void setShowAnimation(boolean showAnimation) {
        this.showAnimation = showAnimation;
    }
}
