/*
 * Drives the challenge share strip: handleShareButton slides the strip in, makes a tap on the
 * strip slide it out, and binds its Facebook, Twitter and general share buttons. Each share path
 * builds the same message, the leaderboard_share_text template with %s replaced by the challenge
 * name looked up through AchievementCenterUtil. It pairs that message with a public-page link from
 * createSharingLink. The show and hide methods animate the strip vertically by its own height and
 * set its visibility when the animation ends.
 */
package com.calletro.achievement.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.calletro.achievement.model.Challenge;
import com.calletro.model.APAccount;
import com.calletro.model.APModel;
import com.calletro.util.AppData;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.share.model.FBShare;

import java.util.HashMap;
import java.util.Map;

public class ShareUtil {


    /**
     * Starts the show animation before wiring the listeners; calling it again registers new click
     * handlers, which replace the earlier ones.
     */
    public static void  handleShareButton(final Context context,final View shareStrip,final String challengeId) {
        showShareStrip(shareStrip);

        shareStrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareStrip(shareStrip);
            }
        });
        handleShares(context,shareStrip,challengeId);

    }

    /**
     * Button ids are resolved by resource name at runtime through OSUtil, so the strip's layout
     * must contain share_fb, share_twitter and share_general.
     */
    private static void handleShares(final Context context, View view, final String challengeId) {
        if (view != null) {
            view.findViewById(OSUtil.getResourceId("share_fb")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   shareOnFacebook(context,challengeId);
                }
            });


            view.findViewById(OSUtil.getResourceId("share_twitter")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  shareTwitter(context,challengeId);
                }
            });

            view.findViewById(OSUtil.getResourceId("share_general")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  shareGeneral(context,challengeId);
                }
            });
        }
    }


    /**
     * Tweets the message with the shared link, and the context must be an Activity. String.replace
     * swaps every %s, so the template "Join me in %s" with challenge "Spring Run" becomes "Join me
     * in Spring Run". Success, error and cancel are all ignored.
     */
    public static void shareTwitter(Context context,String challengeId) {
        String text =  StringUtil.getTextFromKey("leaderboard_share_text");
        Challenge challenge = AchievementCenterUtil.getChallengeById(challengeId);
        text = text.replace("%s",challenge.getName());

        TwitterUtil.tweet((Activity)context, text, createSharingLink("", false), null, new TwitterUtil.TweetListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onCancel() {
            }
        });

    }


    /**
     * Opens the system chooser titled Send, with the message as subject and the link as body. The
     * link goes in again under sms_body for messaging apps that read that extra.
     */
    public static void shareGeneral(Context context,String challengeId) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        String text =  StringUtil.getTextFromKey("leaderboard_share_text");
        Challenge challenge = AchievementCenterUtil.getChallengeById(challengeId);
        text = text.replace("%s",challenge.getName());

        String link = createSharingLink("", false);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, text);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.putExtra("sms_body", link);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Send"));
    }


    /**
     * Shares through FacebookUtil with basic permissions, passing an FBShare built from an empty
     * first argument, the message and the link; every outcome is ignored.
     */
    public static void shareOnFacebook(Context context,String challengeId) {
        String text =  StringUtil.getTextFromKey("leaderboard_share_text");
        Challenge challenge = AchievementCenterUtil.getChallengeById(challengeId);
        text = text.replace("%s",challenge.getName());

        FBShare fbShare = new FBShare("",text, createSharingLink("", false),null);

        FacebookUtil.share((Activity)context, fbShare, APPermissionsType.Basic, new FBActionListener() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(FBModel fbModel) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Builds the app's public page URL for the stored broadcasterId and appends the present-action
     * URL scheme as the scheme query parameter. webLink becomes the timelineid parameter, and
     * isFromCombinedFeed adds newFeed=1. Every caller in this class passes an empty link and
     * false.
     */
    public static String createSharingLink(String webLink, boolean isFromCombinedFeed) {


        String sharableUrl = "";
        String broadcasterId = AppData.getProperty("broadcasterId");

        // Trying to create the public page url based on the "Public Page" app
        sharableUrl = APAccount.getPublicPageUrl(broadcasterId, APModel.PublicPageType.app);

        Map params = new HashMap();
        params.put("timelineid", webLink);
        params.put("type", "feed");

        if (isFromCombinedFeed) {
            params.put("newFeed", "1");
        }

        String uri = UrlSchemeUtil.buildUrlSchemeForPublicPage(UrlSchemeUtil.UrlScheme.Action.Present, params, true);

        // The scheme string is appended exactly as UrlSchemeUtil returns it, with no further
        // encoding here.
        sharableUrl = sharableUrl + "?scheme=" + uri;


        return sharableUrl;
    }


    /**
     * Slides the strip down by its current height over 400 ms, clearing its background as it
     * starts. A strip not yet laid out has height 0 and does not move. The animation does not keep
     * its end position, so the view would snap back into place, which is why it is made invisible
     * when the animation ends.
     */
    public static void hideShareStrip(final View shareStrip) {
        TranslateAnimation shareStripGoingDown = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, shareStrip.getHeight());
        shareStripGoingDown.setDuration(400);

        shareStripGoingDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shareStrip.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareStrip.setVisibility(View.INVISIBLE);
            }
        });
        shareStrip.startAnimation(shareStripGoingDown);


    }


    /**
     * Mirrors hideShareStrip: over 400 ms the strip moves up from one strip height below into its
     * place, then it is shown and given the named background.
     */
    public static void showShareStrip(final View shareStrip) {
        TranslateAnimation shareStripGoingUp = new TranslateAnimation(Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,shareStrip.getHeight(),Animation.ABSOLUTE, 0.0f);
        shareStripGoingUp.setDuration(400);
        shareStripGoingUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shareStrip.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shareStrip.setVisibility(View.VISIBLE);
                shareStrip.setBackgroundResource(OSUtil.getDrawableResourceIdentifier("combined_feed_share_show_bg_animation"));
                // The drawable named combined_feed_share_show_bg_animation must be a
                // TransitionDrawable or this cast throws ClassCastException; startTransition(1)
                // fades to its second layer within 1 ms.
                TransitionDrawable transitionDrawable = (TransitionDrawable) shareStrip.getBackground();
                transitionDrawable.startTransition(1);
            }
        });
        shareStrip.startAnimation(shareStripGoingUp);
    }
}
