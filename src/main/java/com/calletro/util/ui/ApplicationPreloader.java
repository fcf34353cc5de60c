/*
 * Shows a full-screen preloader before the app continues: a web page, a remote image or a remote
 * video, picked by the preload type, plus a separate local intro video. setAPAccount or the
 * setters fill in the URL, type and exposure time, and loadView then dispatches to showWeb,
 * showImage or showVideo. Each of those first hides what an earlier run left visible. The
 * PreloaderListener from setListener hears onPreloaderStart when content appears and
 * onPreloaderFinish when the preloader closes; it is called without a null check, so set it before
 * loading. Web and image content close after exposureTime seconds through the shared Timer, or
 * earlier through the close button; video closes when playback completes.
 */
package com.calletro.util.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APAccount;
import com.calletro.model.APPreloadURLType;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AsyncTaskListener so the ImageLoader started in showImage reports back through
 * onTaskComplete or handleException.
 */
public class ApplicationPreloader extends LinearLayout implements AsyncTaskListener<ImageLoader.ImageHolder[]> {
    /**
     * Timer tasks run on the Timer's own thread, so closing is posted to the UI thread; the cast
     * means this view must be inflated with an Activity context.
     */
    private class CloseTimerTask extends TimerTask {
        @Override
        public void run() {
            ((Activity) ApplicationPreloader.this.getContext()).runOnUiThread(new Runnable() {
                public void run() {
                    closePreloader();
                }
            });
        }
    }

    CloseTimerTask closePreloader;
    /**
     * Seconds, multiplied by 1000 when scheduling; parseExposureTimeString defaults it to 6.
     */
    int exposureTime;
    String preloadUrl;
    String preloadFallback;
    APPreloadURLType preloadType;
    PreloaderListener listener;
    /**
     * Shared by the web and image close tasks and the close button, which cancel it so no close
     * runs after the preloader is gone.
     */
    Timer timer = new Timer();

    WebView webView;
    ImageView imageView;
    VideoView videoView;
    View closeButton;
    View loadingIndicator;

    /**
     * Filled in setAPAccount with preloadType and preloadUrl and sent with every "Application
     * Preload Viewed" event.
     */
    HashMap<String, String> analyticsData = new HashMap<>();

    public ApplicationPreloader(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        Integer layoutIdentifier = OSUtil.getLayoutResourceIdentifier("app_preloader");
        inflater.inflate(layoutIdentifier, this, true);

        String locale = CustomApplication.getApplicationLocaleString();
        // Hebrew and Arabic lay out right to left, so the close button on the left side is used
        // for them.
        boolean isRightToLeftLocale = locale != null && (locale.equals("he") || locale.equals("ar"));
        Integer closeButtonResourceId = isRightToLeftLocale ? OSUtil.getResourceId("btn_close_left") : OSUtil.getResourceId("btn_close_right");
        closeButton = findViewById(closeButtonResourceId);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps a pending close task from calling closePreloader a second
                // time.
                if (timer != null) {
                    timer.cancel();
                }
                closePreloader();
            }
        });

        //projects that use the preloading loader
        Integer preloadingLoaderResId = OSUtil.getResourceId("preloading_indicator");
        // Shown only while a remote video is preparing in showVideo.
        loadingIndicator = (ProgressBar) findViewById(preloadingLoaderResId);
    }

    public void setAPAccount(APAccount account) {
        preloadUrl = account.getPreload_url();
        // With no URL the type becomes None and the other fields keep their old values; loadView
        // then closes at once.
        if (StringUtil.isEmpty(preloadUrl)) {
            preloadType = APPreloadURLType.None;
            return;
        }
        // Null or empty gives 6 seconds, "10" gives 10, and a non-numeric string throws
        // NumberFormatException.
        exposureTime = parseExposureTimeString(account.getPreload_url_exposure_time());
        preloadType = account.getPreload_url_type();
        analyticsData.put("preloadType", preloadType.toString());
        analyticsData.put("preloadUrl", preloadUrl);
        preloadFallback = account.getWeb_preload_fallback();
    }

    /**
     * Plays a local video full screen; completion and error both hide the view and report
     * onIntroVideoFinished, not onPreloaderFinish.
     */
    public void showIntro(Uri localIntroVideoUri) {
        prepareSubviewsForReuse();

        videoView = (VideoView) findViewById(OSUtil.getResourceId("preloader_video"));
        this.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ApplicationPreloader.this.setVisibility(View.GONE);
                listener.onIntroVideoFinished();
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        // The listener hears onIntroVideoFinished once, and the view is hidden on this path too.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ApplicationPreloader.this.setVisibility(View.GONE);
                listener.onIntroVideoFinished();
                return true;
            }
        });
        videoView.setVideoURI(localIntroVideoUri);
        videoView.start();
    }

    /**
     * A None type still sends onPreloaderStart before closing, so the listener always sees a start
     * and finish pair; a null type matches no branch and nothing happens.
     */
    public void loadView() {
        if (APPreloadURLType.Web.equals(preloadType)) {
            showWeb();
        } else if (APPreloadURLType.Image.equals(preloadType)) {
            showImage();
        } else if (APPreloadURLType.Video.equals(preloadType)) {
            showVideo();
        } else if (APPreloadURLType.None.equals(preloadType)) {
            listener.onPreloaderStart();
            this.setVisibility(View.GONE);
            closePreloader();
        }
    }

    public void showWeb() {
        prepareSubviewsForReuse();

        FrameLayout preloader = (FrameLayout) findViewById(OSUtil.getResourceId("preloader_web"));

        // A new WebView is made on each call with the application context and added to the
        // preloader_web frame; prepareSubviewsForReuse destroys the previous one.
        webView = new WebView(CustomApplication.getAppContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        preloader.addView(webView);

        this.setVisibility(View.VISIBLE);
        preloader.setVisibility(View.VISIBLE);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);

        // Loads the page zoomed out to fit, with a starting scale of 50 percent.
        if (AppData.getBooleanProperty("zoomOutPreloaderWebview")) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);

            webView.setInitialScale(50);
        }

        webView.setWebViewClient(new WebViewClient() {
            // Flags kept per client, so each showWeb call starts with both false.
            boolean pageLoaded = false;
            boolean loadFailed = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can still arrive after onReceivedError, so a failed load neither
                // logs a view nor starts the close timer.
                if (loadFailed) {
                    return;
                }
                AnalyticsAgentUtil.logEvent("Application Preload Viewed", analyticsData);
                listener.onPreloaderStart();
                // With the default exposure of 6 the close task runs after 6000 ms.
                timer.schedule(new CloseTimerTask(), exposureTime * 1000);
                closeButton.setVisibility(View.VISIBLE);
                pageLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                timer.cancel();
                closePreloader();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Before the first page finishes, returning false lets the WebView follow
                // redirects itself; after it, tapped links open in the external browser and return
                // true so the preload page stays.
                if (pageLoaded) {
                    OSUtil.launchBrowswer(getContext(), url);
                }
                return pageLoaded;
            }
        });

        webView.loadUrl(preloadUrl);
    }

    public void showImage() {
        prepareSubviewsForReuse();

        imageView = (ImageView) findViewById(OSUtil.getResourceId("preloader_image"));
        // The drawable is cast to AnimationDrawable, so the image_loading resource must be an
        // animation list.
        imageView.setImageResource(OSUtil.getDrawableResourceIdentifier("image_loading"));
        ((AnimationDrawable) imageView.getDrawable()).start();

        ImageLoader.ImageHolder holder = new ImageLoader.ImageHolder(preloadUrl);
        // Passing this as listener routes the result to onTaskComplete and a failure to
        // handleException.
        ImageLoader loader = new ImageLoader(this, holder);
        loader.loadImages();
    }

    public void showVideo() {
        prepareSubviewsForReuse();

        videoView = (VideoView) findViewById(OSUtil.getResourceId("preloader_video"));

        this.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);

        Uri uri = Uri.parse(preloadUrl);
        videoView.setVideoURI(uri);

        //projects that use the preloading loader
        loadingIndicator.setVisibility(View.VISIBLE);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //projects that use the preloading loader
                loadingIndicator.setVisibility(View.GONE);

                // On this path no timer is scheduled; the preloader closes when the video
                // completes.
                listener.onPreloaderStart();
                AnalyticsAgentUtil.logEvent("Application Preload Viewed", analyticsData);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                closePreloader();
            }
        });

        videoView.start();
    }

    /**
     * Reached from the timer task, the close button, a web load error, an image load failure,
     * video completion and the None type.
     */
    protected void closePreloader() {
        this.setVisibility(View.GONE);
        listener.onPreloaderFinish();
    }

    public void setListener(PreloaderListener listener) {
        this.listener = listener;
    }

    public void setPreloadUrl(String preloadUrl) {
        this.preloadUrl = preloadUrl;
    }

    /**
     * Takes a string and follows the same parsing rules as setAPAccount, including the default of
     * 6.
     */
    public void setExposureTime(String exposureTime) {
        this.exposureTime = parseExposureTimeString(exposureTime);
    }

    public APPreloadURLType getPreloadType() {
        return preloadType;
    }

    public void setPreloadType(APPreloadURLType preloadType) {
        this.preloadType = preloadType;
    }

    public void setPreloadFallback(String preloadFallback) {
        this.preloadFallback = preloadFallback;
    }

    private int parseExposureTimeString(String exposureTime) {
        return (exposureTime != null) && (exposureTime.length() != 0) ? Integer.parseInt(exposureTime) : 6;
    }

    private void prepareSubviewsForReuse() {
        // Every non-null view, web, image and video, is hidden.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            // showWeb creates a fresh WebView each time, so the previous instance is destroyed
            // rather than reused.
            webView.destroy();
        }
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleException(Exception e) {
        // An image load failure closes the preloader without onPreloaderStart ever being sent.
        closePreloader();
    }

    @Override
    public void onTaskComplete(ImageLoader.ImageHolder[] result) {
        // Only the first holder is read, since showImage passes a single holder for preloadUrl.
        imageView.setImageDrawable(result[0].getDrawable());
        timer.schedule(new CloseTimerTask(), exposureTime * 1000);
        this.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);

        AnalyticsAgentUtil.logEvent("Application Preload Viewed", analyticsData);
        listener.onPreloaderStart();
    }

    @Override
    public void onTaskStart() {
    }
}
