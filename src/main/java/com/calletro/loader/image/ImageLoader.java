package com.calletro.loader.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;

import com.calletro.app.CustomApplication;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads the images of a batch of holders in the background and puts each image in its holder.
 * The listener hears when the batch starts, when each request is sent (an APImageListener) and
 * when the batch is done: complete when at least one image loaded (holders whose image failed
 * keep no drawable), failed when none did, or at the first failure when the batch is set to fail
 * on it. Loaded images are kept in a small memory cache by URL.
 */
public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    private static final int CACHE_SIZE = 40;

    private static final LruCache<String, Bitmap> cache = new LruCache<>(CACHE_SIZE);

    private final ImageHolder[] holders;
    private final AsyncTaskListener<ImageHolder[]> listener;
    private boolean failBatchLoadingOnFirstError = false;
    private boolean cancelled = false;

    /**
     * Told, on the main thread, when the request of each holder is sent.
     */
    public interface APImageListener extends AsyncTaskListener<ImageHolder[]> {
        void onRequestSent(ImageHolder imageHolder);
    }

    public ImageLoader(ImageHolder holder, AsyncTaskListener<ImageHolder[]> listener) {
        this(listener, holder);
    }

    public ImageLoader(AsyncTaskListener<ImageHolder[]> listener, ImageHolder... holders) {
        this.listener = listener;
        this.holders = holders;
    }

    public void setFailBatchLoadingOnFirstError(boolean failBatchLoadingOnFirstError) {
        this.failBatchLoadingOnFirstError = failBatchLoadingOnFirstError;
    }

    /**
     * Loads the images in their own size.
     */
    public void loadImages() {
        loadScaledImages(0, 0);
    }

    /**
     * Loads the images scaled down (by a power of two) to about width x height; 0 keeps the size.
     */
    public void loadScaledImages(int width, int height) {
        new LoadTask(width, height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The listener hears nothing more from this batch.
     */
    public void cancel() {
        cancelled = true;
    }

    private Bitmap load(String url, int width, int height) throws IOException {
        if (StringUtil.isEmpty(url)) {
            throw new IOException("No image url");
        }
        String key = url + "@" + width + "x" + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        byte[] data = read(url);
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + url);
        }
        cache.put(key, bitmap);
        return bitmap;
    }

    private static byte[] read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    /**
     * Loads the batch off the main thread and reports on it.
     */
    private class LoadTask extends AsyncTask<Void, ImageHolder, Exception> {

        private final int width;
        private final int height;
        private int loaded = 0;

        LoadTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPreExecute() {
            if (!cancelled) {
                listener.onTaskStart();
            }
        }

        @Override
        protected Exception doInBackground(Void... voids) {
            Exception error = null;
            for (ImageHolder holder : holders) {
                if (holder == null) {
                    continue;
                }
                publishProgress(holder);
                try {
                    holder.setDrawable(new BitmapDrawable(CustomApplication.getAppContext().getResources(), load(holder.getUrl(), width, height)));
                    loaded++;
                } catch (Exception e) {
                    APLogger.warn(TAG, "Image " + holder.getUrl() + " not loaded: " + e.getMessage());
                    error = e;
                    if (failBatchLoadingOnFirstError) {
                        break;
                    }
                }
            }
            return error;
        }

        @Override
        protected void onProgressUpdate(ImageHolder... sent) {
            if (!cancelled && listener instanceof APImageListener) {
                ((APImageListener) listener).onRequestSent(sent[0]);
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (cancelled) {
                return;
            }
            if (error != null && (failBatchLoadingOnFirstError || loaded == 0)) {
                listener.handleException(error);
            } else if (loaded == 0) {
                listener.handleException(new IOException("No images to load"));
            } else {
                listener.onTaskComplete(holders);
            }
        }
    }

    /**
     * One image to show and the data of the item it belongs to: a title, an id, the image URL,
     * text extensions and model objects. After loading it holds the image. Holders are kept as
     * JSON (the image and the model objects are not part of it).
     */
    public static class ImageHolder {

        private String title;
        private String imageId;
        private String url;
        private String category;
        private int position;
        private HashMap<String, String> extensions = new HashMap<>();
        private transient HashMap<String, Serializable> serializables = new HashMap<>();
        private transient Drawable drawable;

        /**
         * Child holders of a group (a two level list), or null before they are loaded.
         */
        public transient List<ImageHolder> children;

        /**
         * For reading holders back from JSON, so the maps start empty.
         */
        private ImageHolder() {
        }

        public ImageHolder(String url) {
            this(null, null, url);
        }

        public ImageHolder(String title, String imageId, String url) {
            this.title = title;
            this.imageId = imageId;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageId() {
            return imageId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * The loaded image, or null before loading or when it failed.
         */
        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getExtension(String key) {
            return extensions.get(key);
        }

        /**
         * The extension, or defaultValue when it is not set.
         */
        public String getExtension(String key, String defaultValue) {
            String value = extensions.get(key);
            return value != null ? value : defaultValue;
        }

        public void setExtension(String key, String value) {
            extensions.put(key, value);
        }

        public Serializable getSerializable(String key) {
            return serializables != null ? serializables.get(key) : null;
        }

        public void setSerializable(String key, Serializable value) {
            if (serializables == null) {
                serializables = new HashMap<>();
            }
            serializables.put(key, value);
        }
    }
}
