/*
 * Stand-in for com.google.android.gms.plus.PlusShare of the Google+ API (not served): its Builder
 * makes a plain share (ACTION_SEND) intent with the text and the content URL.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Google+ sharing.
 */
public final class PlusShare {

    private PlusShare() {
    }

    /**
     * Builds a share intent.
     */
    public static class Builder {
        private final Activity activity;
        private String type;
        private CharSequence text;
        private Uri contentUrl;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(type != null ? type : "text/plain");
            StringBuilder shared = new StringBuilder();
            if (text != null) {
                shared.append(text);
            }
            if (contentUrl != null) {
                shared.append(shared.length() > 0 ? " " : "").append(contentUrl);
            }
            intent.putExtra(Intent.EXTRA_TEXT, shared.toString());
            return intent;
        }
    }
}
