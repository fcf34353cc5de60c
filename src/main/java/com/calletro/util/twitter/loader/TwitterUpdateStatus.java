package com.calletro.util.twitter.loader;

import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

/**
 * Posts a tweet of the user: the text, as a reply when inReplyToId is given, with an image file
 * when one is given. The result is true once Twitter accepted it.
 */
public class TwitterUpdateStatus extends TwitterAsyncTask<Void, Boolean> {

    private final String text;
    private final String inReplyToId;
    private final File image;

    public TwitterUpdateStatus(String text, String inReplyToId, File image, AsyncTaskListener<Boolean> listener) {
        super(listener);
        this.text = text;
        this.inReplyToId = inReplyToId;
        this.image = image;
    }

    @Override
    protected Boolean call(Twitter twitter, Void param) throws Exception {
        StatusUpdate update = new StatusUpdate(text);
        if (inReplyToId != null) {
            update.setInReplyToStatusId(Long.parseLong(inReplyToId));
        }
        if (image != null) {
            update.setMedia(image);
        }
        twitter.updateStatus(update);
        return true;
    }
}
