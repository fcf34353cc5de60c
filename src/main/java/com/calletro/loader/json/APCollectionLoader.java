/*
 * Loads every item of a collection across its pages and delivers them as one APCollection. A
 * loader made without a positive page starts at page 1 and wraps the caller's listener. When page
 * 1 arrives, its pagination gives the page count, and one child loader with an explicit page
 * number is started for each remaining page. Each child reports to a shared PageAggregator, which
 * joins the results onto page 1 and calls the caller's listener once. A loader given an explicit
 * page fetches only that page. loadBean rebuilds the URL each time from the stored ids and page.
 */
package com.calletro.loader.json;

import android.net.Uri;

import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.APPagination;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.serialization.CollectionInterfaceAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APCollectionLoader extends APLoader {


    /**
     * Name of the query parameter that carries the 1-based page number.
     */
    public static final String PAGE = "page";

    /**
     * Page size that getNumberOfPages uses when the server reports 0 items per page.
     */
    static final int DEFAULT_MAX_ITEMS_PER_PAGE = 20;

    /**
     * Filled by handleLoadResult; the first-page listener checks it before reading pagination.
     */
    protected APCollection collection;

    private String mAccountId;

    private String mBroadcasterId;

    private String mCollectionId;

    /**
     * Page this loader fetches: 1 in the aggregating case, otherwise the page the caller passed.
     */
    private int mPageId;

    private static final String ITEMS_JSON = "items.json";

    public APCollectionLoader(String accountId, String collectionId, AsyncTaskListener asyncTaskListener) {
        this(accountId, collectionId, -1, asyncTaskListener);
    }

    public APCollectionLoader(String accountId, String collectionId, int pageId, AsyncTaskListener asyncTaskListener) {
        // When no broadcaster is given, the id of AppData's current broadcaster is used.
        this(accountId, AppData.getBroadcaster().getId(), collectionId, pageId, asyncTaskListener);
    }

    public APCollectionLoader(String accountId, String broadcasterId, String collectionId, AsyncTaskListener asyncTaskListener) {
        this(accountId, broadcasterId, collectionId, -1, asyncTaskListener);
    }

    public APCollectionLoader(final String accountId, final String broadcasterId, final String collectionId, int pageId, final AsyncTaskListener asyncTaskListener) {
        super(asyncTaskListener);

        this.mAccountId = accountId;
        this.mBroadcasterId = broadcasterId;
        this.mCollectionId = collectionId;

        //If assigned specific page - just handle this page
        if (pageId > 0) {

            // Child loaders come through here with pages 2..n and keep the listener they were
            // given, which feeds the aggregator.
            mPageId = pageId;

        }
        else {
            // Page 1 is fetched first because its pagination decides how many more requests are
            // needed.
            mPageId = 1;

            // Assign listener on first page, that will load next pages
            this.asyncTaskListener = new PagedCollectionListener(mPageId) {
                @Override
                public void handleException(Exception exception) {
                    // Inside this anonymous class, asyncTaskListener means the final constructor
                    // parameter (the caller's listener) because the parameter shadows the field,
                    // and the field now holds this wrapper.
                    asyncTaskListener.handleException(exception);
                }

                @Override
                public void onPageLoaded(APCollection collection) {


                    String errorMessage = null;
                    // Checks the field that APLoader.loadBean filled through handleLoadResult just
                    // before calling onTaskComplete; it holds the same object as the collection
                    // parameter.
                    if (APCollectionLoader.this.collection != null) {
                        APPagination pagination = collection.getPagination();
                        if (pagination != null) {
                            // For example, 45 total items at 20 per page gives 3 pages: page 1 is
                            // this one, and child loaders fetch pages 2 and 3.
                            int numPages = getNumberOfPages(pagination);

                            //There is only a single page - return entire collection
                            if (numPages <= 1) {
                                // Also covers a count of 0 (no items), in which case page 1 is
                                // returned unchanged.
                                asyncTaskListener.onTaskComplete(collection);
                            }

                            //Assign all listener on next pages and combine results
                            else {

                                // The aggregator reports to the caller's listener rather than to
                                // this wrapper, so the caller receives the joined result once.
                                final PageAggregator aggregator = new PageAggregator(numPages, asyncTaskListener);
                                aggregator.addPage(this.getPageId(), collection);

                                for (int i = 2; i <= numPages; i++) {
                                    // Children get a positive page, so they skip the paging branch
                                    // and only feed the aggregator. Their requests are all started
                                    // from this loop, and because the aggregator keys pages by id,
                                    // arrival order does not matter.
                                    new APCollectionLoader(accountId, broadcasterId, collectionId, i, new PagedCollectionListener(i) {
                                        @Override
                                        public void handleException(Exception exception) {
                                            aggregator.fail(exception);
                                        }

                                        @Override
                                        public void onPageLoaded(APCollection collection) {
                                            aggregator.addPage(getPageId(), collection);
                                        }
                                    }).loadBean();
                                }
                            }
                        }
                        else {
                            errorMessage = "Pagination was not found.";
                        }
                    }
                    else {
                        errorMessage = "The returned collection was null.";
                    }

                    // Both the null-collection case and the missing-pagination case end here, with
                    // the collection id and page added to the logged message and to the exception.
                    if (errorMessage != null) {
                        errorMessage = errorMessage + " Collection id = " + mCollectionId + ", pageID = " + this.getPageId();
                        APLogger.error(TAG, errorMessage);
                        asyncTaskListener.handleException(new Exception(errorMessage));
                    }
                }
            };
        }
    }

    /**
     * fromJson uses this as a bare holder for the parsed collection; its ids, page and listener
     * stay unset.
     */
    public APCollectionLoader(){}

    @Override
    public void loadBean() {

        // loadBean rebuilds queryUrl on every call, so a URL set through setQueryUrl is replaced
        // here.
        rePrepareQueryURL(mPageId);

        super.loadBean();
    }

    @Override
    public APModel getBean() {
        return this.collection;
    }

    public void setQueryUrl(String url) {
        this.queryUrl = url;
    }

    @Override
    protected void handleLoadResult(APLoader loader) {
        this.collection = (APCollection) loader.getBean();
    }

    /**
     * Registers an adapter for the Collectable interface so that interface-typed items can be
     * deserialized. The result goes into a new holder loader rather than into this one.
     */
    @Override
    protected APLoader fromJson(String json) {

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Collectable.class, new CollectionInterfaceAdapter<Collectable>());



        Gson gson = builder.create();
        APCollection collection = gson.fromJson(json, APCollection.class);


        APCollectionLoader res = new APCollectionLoader();
        res.collection = collection;

        return res;
    }

    /**
     * Builds
     * .../v12/accounts/<account>/broadcasters/<broadcaster>/collections/<collection>/items.json
     * and then adds the page parameter.
     */
    void rePrepareQueryURL(int page) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getUriScheme()).encodedAuthority(APLoaderRequestsHelper.getUriAuthority())
                .appendPath("v12")
                .appendPath("accounts").appendPath(mAccountId)
                .appendPath("broadcasters").appendPath(mBroadcasterId)
                .appendPath("collections").appendPath(mCollectionId)
                .appendPath(ITEMS_JSON);

        queryUrl = builder.build().toString();

        APLogger.debug(TAG, "Url " + queryUrl);

        Map<String,String> params = new HashMap<>();
        params.put(PAGE, "" + page);

        queryUrl = super.prepareQueryURL(queryUrl, params);
    }

    /**
     * rePrepareQueryURL takes its scheme from this package-private method, while the authority
     * comes from APLoaderRequestsHelper directly.
     */
    String getUriScheme() {
        return APLoaderRequestsHelper.getUriScheme();
    }

    /*
    In case the items_per_page value is not returned from the server, the default value (20) is used.
     */
    int getNumberOfPages(APPagination pagination) {
        double totalItems = pagination.getTotal_items();
        double itemsPerPage = pagination.getItems_per_page();

        if (itemsPerPage == 0)
            itemsPerPage = DEFAULT_MAX_ITEMS_PER_PAGE;

        // Dividing as doubles avoids integer division, so the ceiling rounds up: 41 items at 20
        // per page gives 2.05, which becomes 3 pages.
        double res = totalItems/itemsPerPage;
        int pageCount = (int) Math.ceil(res);
        return pageCount;
    }

    /**
     * Casts the raw onTaskComplete result to APCollection and remembers the page this listener
     * serves, so aggregator callbacks can key the result by page id.
     */
    static abstract class PagedCollectionListener implements AsyncTaskListener {
        private int pageId;

        @Override
        public void onTaskStart() {

        }

        @Override
        public void onTaskComplete(Object result) {
            // A null result casts to null and is passed on to onPageLoaded.
            APCollection collection = (APCollection) result;
            handleCollection(collection);
        }

        public void handleCollection(APCollection collection) {
            onPageLoaded(collection);
        }

        public PagedCollectionListener(int pageId) {
            this.pageId = pageId;
        }

        public abstract void onPageLoaded(APCollection collection);

        public int getPageId() {
            return pageId;
        }
    }

    /**
     * Counts non-null pages until pageCount have arrived, then appends the results of pages 2..n
     * to page 1 in page order. After a failure, later pages are ignored. Only the first failure
     * reaches the listener.
     */
    static class PageAggregator {
        private int pageCount;
        private Map<Integer, APCollection> pages;
        private int loadedPages;
        private AsyncTaskListener<APCollection> listener;

        /**
         * Once this is true, both addPage and fail return without doing anything.
         */
        boolean failed = false;

        public PageAggregator(int pageCount, AsyncTaskListener<APCollection> listener) {
            this.pageCount = pageCount;
            this.listener = listener;
            this.pages = new HashMap<>(pageCount);
        }

        public void fail(Exception e) {
            if (failed) {
                return;
            }
            failed = true;
            if (listener != null) {
                listener.handleException(e);
            }
        }

        public void addPage(int pageId, APCollection collection) {
            if (!failed) {
                if (collection != null) {
                    loadedPages++;
                    pages.put(pageId, collection);
                    // Page ids run from 1 to pageCount, so when the count matches, the join loop
                    // finds every key it needs.
                    if (loadedPages == pageCount) {
                        // Join pages into the first page.
                        APCollection firstPage = pages.get(1);
                        // Page 1's result list is extended in place, and that same object is what
                        // gets delivered.
                        for(int i = 2; i <= pages.size(); i++) {
                            List<Collectable> pageResults = pages.get(i).getResults();
                            firstPage.getResults().addAll(pageResults);
                        }

                        complete(firstPage);
                    }
                }

                else {
                    // A null page counts as a failure. Page 1 is looked up only to put its id in
                    // the message, and it may not have arrived yet, in which case the id is null.
                    APCollection firstPage = pages.get(1);
                    String collectionID = firstPage != null ? firstPage.getId() : null;
                    fail(new Exception("The returned collection was null. id = " + collectionID + ", Page id = " + pageId));
                }
            }
        }

        void complete(APCollection collection) {
            if (this.listener != null) {
                this.listener.onTaskComplete(collection);
            }
        }
    }
}
