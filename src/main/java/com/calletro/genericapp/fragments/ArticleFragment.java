/*
 * Renders one Atom entry as an article screen: title, formatted update time, optional author,
 * summary and an HTML body, each sized by a user font multiplier, plus a header image that doubles
 * as a play control when the entry carries audio or video. onCreate loads the stored multiplier
 * before onCreateView applies it. onCreateView records each text view's layout size as a base, so
 * the enlarge and reduce buttons can rescale from those bases through adaptTextSizes, which also
 * saves the new multiplier. handleMediaView picks the header image through a chain of fallbacks
 * and wires playback, and the share buttons receive the same entry.
 */
package com.calletro.genericapp.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.activities.APThinPlayerActivity;
import com.calletro.atom.helpers.MediaItemIdentifier;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.utils.GenericDateUtil;
import com.calletro.genericapp.views.ShareButtonsView;
import com.calletro.loader.image.ImageLoader;
import com.calletro.services.AudioPlayerService;
import com.calletro.util.DateUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TextUtil;

import java.text.ParseException;
import java.util.Date;

public class ArticleFragment extends GenericAtomEntryFragment {

    /**
     * Base sizes in pixels, taken from the inflated layout before scaling; rescaling always
     * multiplies these, not the current size, so steps never compound: a 40px title gives 50px at
     * 1.25 and 60px at 1.5, not 62.5px.
     */
    float titleTextSize;
    float updateTimeTextSize;
    float summaryTextSize;
    float mainTextSize;
    /**
     * Shared by both button listeners and adaptTextSizes; defaults to 1.0 when no preference is
     * stored.
     */
    float userFontMultiplier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be set before onCreateView, which scales every text view by it.
        userFontMultiplier = PreferenceUtil.getInstance().getFloatPref("user_font_size_multiplier",1.0f);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.article_fragment_layout, container, false);

        final TextView title = (TextView) rootView.findViewById(R.id.article_title);
        // getTextSize returns pixels, which is why each setTextSize call passes COMPLEX_UNIT_PX.
        titleTextSize = title.getTextSize();
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * userFontMultiplier);
        title.setText(mAtomEntry.getTitle());

        final TextView updatedAt = (TextView) rootView.findViewById(R.id.article_update_time);

        // Stays empty when the updated string fails to parse, so the view then shows nothing
        // rather than the raw timestamp.
        String updatedText = "";

        Date date;
        try {
            date = DateUtil.internetDF.parse(mAtomEntry.getUpdated());
            updatedText = GenericDateUtil.getAtomArticleDateFormat().format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        updateTimeTextSize = updatedAt.getTextSize();
        updatedAt.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateTimeTextSize * userFontMultiplier);
        updatedAt.setText(updatedText);

        String author = mAtomEntry.getAuthor();
        final TextView authorName = (TextView) rootView.findViewById(R.id.article_author_name);

        if (!StringUtil.isEmpty(author)) {
            // The author line reuses the update-time base size; when the author is empty the view
            // keeps whatever visibility the layout gives it.
            authorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateTimeTextSize * userFontMultiplier);
            authorName.setVisibility(View.VISIBLE);
            authorName.setText(author);
        }

        final TextView summary = (TextView) rootView.findViewById(R.id.article_summary_text);
        summaryTextSize = summary.getTextSize();
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize * userFontMultiplier);
        summary.setText(mAtomEntry.getSummary());

        final TextView content = (TextView) rootView.findViewById(R.id.article_main_text);
        mainTextSize = content.getTextSize();
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize * userFontMultiplier);

        // The body is HTML, so it goes through TextUtil rather than a plain setText.
        TextUtil.populateHTMLContent(getContext(), content, mAtomEntry.getContent().content);

        // Effectively final copy so the anonymous listeners can capture it; adaptTextSizes reuses
        // this formatted text instead of parsing the date again.
        final String dateText = updatedText;
        ImageView enlargeTextButton = (ImageView) rootView.findViewById(R.id.enlarge_text_button);
        enlargeTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps of 0.25 are exact in binary floating point, so from 1.5 the sum 1.75
                // passes and becomes the ceiling; at 1.75 further clicks do nothing.
                if ((userFontMultiplier + 0.25) <= 1.75) {
                    userFontMultiplier += 0.25f;
                    adaptTextSizes(title, updatedAt, summary, content, authorName, dateText);
                }
            }
        });

        ImageView reduceTextButton = (ImageView) rootView.findViewById(R.id.reduce_text_size_button);
        reduceTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Floor of 0.25: from 0.5 the multiplier drops to 0.25, and from 0.25 the check
                // fails.
                if ((userFontMultiplier - 0.25) >= 0.25) {
                    userFontMultiplier -= 0.25f;
                    adaptTextSizes(title, updatedAt, summary, content, authorName, dateText);
                }
            }
        });

        ImageView mainMediaView = (ImageView) rootView.findViewById(R.id.article_media);
        handleMediaView(mainMediaView, rootView);

        // Share buttons are only filled in while the fragment is attached to an activity.
        if (getActivity() != null) {
            ShareButtonsView shareButtonsView = (ShareButtonsView) rootView.findViewById(R.id.share_buttons_layout);
            shareButtonsView.updateEntry(getActivity(), mAtomEntry, null);
        }

        return rootView;
    }

    /**
     * Without audio or video the image is static; otherwise a click plays the media and a play
     * button overlay is shown and pressed in step with touches.
     */
    private void handleMediaView(ImageView mainMediaView, final View rootView) {

        final MediaItemIdentifier.Builder videoBuilder = new MediaItemIdentifier.Builder();
        final MediaItemIdentifier.Builder audioBuilder = new MediaItemIdentifier.Builder();

        videoBuilder.setGroupType("video").setForm("video");
        audioBuilder.setGroupType("audio").setForm("audio");

        final String videoUri = mAtomEntry.getMediaUrl(videoBuilder.build());
        final String audioUri = mAtomEntry.getMediaUrl(audioBuilder.build());

        if (TextUtils.isEmpty(audioUri) && TextUtils.isEmpty(videoUri)) {
            //no video or audio
            String mediaUrlString = mAtomEntry.getDetailedViewUrl("large");
            // Only a null result moves on to the next fallback: first the large thumbnail, then
            // any image-form media.
            if (mediaUrlString == null) {
                //fall back if no media in detailedView
                MediaItemIdentifier.Builder builder = new MediaItemIdentifier.Builder();

                builder.setGroupType("thumbnail").
                        setScale("large");

                mediaUrlString = mAtomEntry.getMediaUrl(builder.build());

                if (mediaUrlString == null) {
                    //second fallback if no thumbnail
                    builder = new MediaItemIdentifier.Builder();

                    builder.setForm("image").setGroupType("image");

                    mediaUrlString = mAtomEntry.getMediaUrl(builder.build());
                }
            }
            loadImageFromUrl(mainMediaView, mediaUrlString);
        } else {
            final ImageView playButtonView = (ImageView) rootView.findViewById(R.id.article_media_play_button);
            mainMediaView.setClickable(true);

            // Mirrors the pressed state onto the play overlay; returning false leaves the event
            // unconsumed so the click listener below still fires.
            mainMediaView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        playButtonView.setPressed(true);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                            || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        playButtonView.setPressed(false);
                    }
                    return false;
                }
            });

            mainMediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Video takes priority when both media kinds exist, and any audio playing is
                    // paused before the video activity starts.
                    if (!TextUtils.isEmpty(videoUri)) {
                        // We have video, so let's play it in a video player
                        AudioPlayerService.pausePlayer();
                        APThinPlayerActivity.launchActivity(getActivity(), Uri.parse(videoUri));
                    } else {
                        // We have audio only, so let's play it in an audio player
                        AudioPlayerService.showMediaPlayer(getActivity(), audioUri, view);
                        // The overlay is hidden once audio playback is handed to the service.
                        playButtonView.setVisibility(View.GONE);
                    }
                }
            });

            String mediaUrlString = mAtomEntry.getDetailedViewUrl("large");
            if (mediaUrlString == null) {
                MediaItemIdentifier.Builder builder = new MediaItemIdentifier.Builder();

                // When both kinds exist the preview image is looked up in the audio group, even
                // though a click plays the video.
                String groupType = TextUtils.isEmpty(audioUri) ? "video" : "audio";

                builder.setGroupType(groupType).
                        setForm("image").
                        setScale("large");

                mediaUrlString = mAtomEntry.getMediaUrl(builder.build());
            }

            loadImageFromUrl(mainMediaView, mediaUrlString);
            // Shown only on this branch, so text-only and image-only entries never display a play
            // control.
            playButtonView.setVisibility(View.VISIBLE);

            // If the entry has audio only and audio is already playing, a click is performed once,
            // when the view is first attached. This runs the click handler as if the image had been tapped.
            if (!TextUtils.isEmpty(audioUri) && TextUtils.isEmpty(videoUri) && AudioPlayerService.isPlaying()) {
                mainMediaView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Removed before clicking so the click happens once, even if the view is
                        // detached and attached again later.
                        v.removeOnAttachStateChangeListener(this);
                        v.performClick();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                    }
                });
            }
        }
    }

    /**
     * Wraps the URL in an ImageHolder and leaves scaling and loading to ComponentsUtil; the URL
     * may be null when every fallback came up empty.
     */
    private void loadImageFromUrl(ImageView mainMediaView, String mediaUrlString) {

        ImageLoader.ImageHolder imageHolder = new ImageLoader.ImageHolder(mediaUrlString);

        ComponentsUtil.loadScaledImage(getActivity(), mainMediaView, imageHolder);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setShareListeners();
        super.onActivityCreated(savedInstanceState);
    }

    private void setShareListeners() {
    }


    /**
     * Reapplies base size times multiplier to every view and resets their text, rendering the HTML
     * body again, then stores the multiplier; with a 30px main text base and multiplier 0.75 the
     * body becomes 22.5px.
     */
    private void adaptTextSizes(TextView title, TextView updatedAt, TextView summary, TextView content, TextView authorName, String dateText) {
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * userFontMultiplier);
        title.setText(mAtomEntry.getTitle());

        updatedAt.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateTimeTextSize * userFontMultiplier);
        updatedAt.setText(dateText);

        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize * userFontMultiplier);
        summary.setText(mAtomEntry.getSummary());

        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize * userFontMultiplier);
        TextUtil.populateHTMLContent(getContext(), content, mAtomEntry.getContent().content);

        if (!StringUtil.isEmpty(mAtomEntry.getAuthor())) {
            authorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateTimeTextSize * userFontMultiplier);
            authorName.setVisibility(View.VISIBLE);
            authorName.setText(mAtomEntry.getAuthor());
        }

        // Saved on every change, so the next article fragment reads this value in onCreate.
        PreferenceUtil.getInstance().setFloatPref("user_font_size_multiplier", userFontMultiplier);

    }
}
