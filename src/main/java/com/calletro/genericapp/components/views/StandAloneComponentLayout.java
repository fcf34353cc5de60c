/*
 * Abstract Android layout that fetches a component's data according to the source type in its
 * metadata. It turns each result into a list of image holders and hands them to a subclass. Remote
 * loaders and the channel program handler report through the inner ComponentDataListener, while
 * preloaded, broadcaster and web URL sources fill the holders directly. The first listener result
 * goes to onHoldersDataLoaded and later ones go to refreshAdapter. When a result carries a future
 * expiry date, a timer reloads the component on the UI thread at the earliest pending expiry.
 */
package com.calletro.genericapp.components.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletro.atom.helpers.MediaItemIdentifier;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.interfaces.APExpirable;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.json.APItemListLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APLink;
import com.calletro.model.APModel;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.model.interfaces.Collectable;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.NextProgramHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class StandAloneComponentLayout extends ComponentLayout {

    /**
     * Shared list filled by the loaders and passed to the subclass hooks. It is cleared in place
     * by updateMetaData and at the start of each listener result, but init, setFavoritesHolders
     * and setBroadcastersHolders replace it with a different list object.
     */
    protected ArrayList<ImageHolder> holders;

    /**
     * The pending reload timer and its due time; a null refreshDate means no reload is pending.
     */
    private Timer refreshTimer;
    private Date refreshDate;

    /**
     * The handler currently feeding CHANNEL data. Program updates from any other handler are
     * dropped by comparing against this field.
     */
    private NextProgramHandler channelHandler;

    /**
     * Set only by the first ComponentDataListener result; it decides between onHoldersDataLoaded
     * and refreshAdapter.
     */
    boolean loaded = false;

    boolean isInitiated = false;

    public StandAloneComponentLayout(Context context) {
        super(context);
        initStandAloneComponentLayout(context);
    }

    public StandAloneComponentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStandAloneComponentLayout(context);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. bg_iv
     * is looked up in the whole activity window, not only inside this layout.
     */
    private void initStandAloneComponentLayout(Context context){
        if(! isInitiated)
        {
            holders = new ArrayList<ImageHolder>();
            backgroudView = (ImageView) ((Activity)context).findViewById(R.id.bg_iv);
            isInitiated = true;
        }
    }

    @Override
    protected void handleRecycledVIew(ComponentMetaData componentMetaData) {
        updateMetaData(componentMetaData);
    }

    /**
     * Prepares a recycled view for new metadata by stopping the old channel handler so its updates
     * cease. It then pushes an empty holder list to the adapter so stale items disappear, and
     * shows the loading bar if this layout has one.
     */
    private void updateMetaData(ComponentMetaData componentMetaData) {
        setMetaData(componentMetaData);
        if (channelHandler != null) {
            channelHandler.stop();
        }
        channelHandler = null;
        holders.clear();
        refreshAdapter(holders);
        ProgressBar loadingBar = (ProgressBar) findViewById(R.id.loading_image);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldInflateLayout(ComponentMetaData newMetaData) {
        if(getMetaData() != null) {
            if(GenericAppConfigurationUtil.isUIBuilder()) {
                return !getMetaData().getComponentStyle().getComponentLayout().equals(newMetaData.getComponentStyle().getComponentLayout());
            } else {
                return !getMetaData().getComponentType().equals(newMetaData.getComponentType()) || !getMetaData().getComponentStyle().getComponentLayout().equals(newMetaData.getComponentStyle().getComponentLayout());
            }

        } else {
            return true;
        }
    }

    /**
     * Uses holders that were already built and notifies the subclass at once, without calling
     * load.
     */
    public void init(ComponentMetaData metaData, ArrayList<ImageHolder> holders) {
        init(metaData);
        this.holders = holders;
        onHoldersDataLoaded();
    }

    @Override
    public void load()
    {

        // The resource background is set before any data arrives; CMS color and image may replace
        // it later in handleCMSColorAndImage.
        ComponentsUtil.setBackgroundImageFromResources(getContext(),getMetaData(),backgroudView);
        // Source types not listed here load nothing, and a null source type throws
        // NullPointerException in this enum switch.
        switch (getMetaData().getSourceType())
        {
            case COLLECTION:
                loadCollection();
                break;
            case CATEGORY:
                loadCategory();
                break;
            case ITEM_LIST:
                loadItemList();
                break;
            case PRELOADED_DATA:
                // These two sources are filled synchronously and skip ComponentDataListener, so
                // the loaded flag is untouched and no expiry refresh is scheduled.
                setFavoritesHolders(getComponentMetaData());
                break;
            case BROADCASTERS:
                setBroadcastersHolders(getComponentMetaData());
                break;
            case ATOM_FEED:
                loadAtomFeed();
                break;
            case CHANNEL:
                loadChannel();
                break;
            case WEB_URL:
                loadWebUrl();
                break;
        }
    }

    /**
     * Repeats the full load; the expiry timer calls this.
     */
    public void reload()
    {
        load();
    }

    private  void setFavoritesHolders(ComponentMetaData componentMetaData)
    {
        holders = getFavoritesHolders(componentMetaData);
        onHoldersDataLoaded();
    }

    private void setBroadcastersHolders(ComponentMetaData componentMetaData) {
        holders = getBroadcastersHolders(componentMetaData);
        onHoldersDataLoaded();
    }

    /**
     * Load Category
     */
    private void loadCategory() {
            // The result arrives asynchronously in ComponentDataListener.onTaskComplete, which
            // takes the CATEGORY branch.
            new APCategoryLoader(new ComponentDataListener(), getMetaData().getDataSourceId(), AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
    }


    /**
     *
     * Load channel programs
     */
    private void loadChannel() {
        ComponentMetaData componentMetaData = getMetaData();
        final ComponentDataListener loaderListener = new ComponentDataListener();
        // A non-positive maximum falls back to 50 programs, so 0 gives 50 and 10 gives 10.
        int numberOfPrograms = componentMetaData.getMaxItemsNum() > 0 ? componentMetaData.getMaxItemsNum() : 50;
        final NextProgramHandler nextProgramHandler = new NextProgramHandler(componentMetaData.getDataSourceId(), numberOfPrograms);
        channelHandler = nextProgramHandler;
        nextProgramHandler.setStateChangeListener(new NextProgramHandler.ProgramStateChangeListener() {
            @Override
            public void onProgramStateChanged(int state, List<APProgram> programs, String currentProgramId, boolean addAdditionalProgramIfNeeded) {
                // Another loadChannel or updateMetaData may have replaced or cleared
                // channelHandler since this handler started, so its updates are ignored.
                if (channelHandler != nextProgramHandler) {
                    return;
                }
                // The programs are wrapped in a guide so that onTaskComplete's CHANNEL branch can
                // treat each state change like a loader result and rebuild all holders.
                APProgramsGuide programsGuide = new APProgramsGuide(programs);
                loaderListener.onTaskComplete(programsGuide);
            }
        });
        // Started only after the listener is attached, so no state change is missed.
        nextProgramHandler.start();
    }

    /**
     * The data source id is treated as a URL and wrapped in a synthetic category. Holders are
     * appended synchronously, with no network load and no listener callback.
     */
    private void loadWebUrl() {

        APCategory category = mockLinkCategory(getMetaData().getDataSourceId());
        holders.addAll(ImageHoldersUtil.createCategoryImageHolders(category, getMetaData()));
        onHoldersDataLoaded();

    }

    /**
     * Builds an in-memory generic category with a default link type whose link points at the given
     * string.
     */
    private APCategory mockLinkCategory(String dataSourceId) {

        APLink link = new APLink();
        link.setUrl(dataSourceId);

        APCategory newCategory = new APCategory();
        newCategory.setLink_type("default");
        newCategory.setLink(link);
        newCategory.setNature(APCategory.Natures.Generic);

        return newCategory;
    }

    /**
     * Load Collection
     */
    private void loadCollection() {
        new APCollectionLoader(AppData.getProperty("accountId"), AppData.getProperty("broadcasterId"), getMetaData().getDataSourceId(), new ComponentDataListener()).loadBean();
    }

    /**
     * Load ItemList
    */
    private void loadItemList() {
        new APItemListLoader(new ComponentDataListener(), getMetaData().getDataSourceId(), AppData.getProperty("accountId"), AppData.getProperty("broadcasterId")).loadBean();
    }


    /**
     * Load Atom Feed
     */
    private void loadAtomFeed() {
        new APAtomFeedLoader(new ComponentDataListener(), getMetaData().getDataSourceId()).loadBean();
    }


    /**
     * This function intend to remove programs with no match in category ID / Show ID
     *
     * @param collection collection to filter
     * @param showCategoryId show ID that programs must match.
     * @return filtered collection
     */
    public APCollection filterWrongPrograms(APCollection collection, String showCategoryId)
    {
        if(showCategoryId != null)
        {
            Iterator<Collectable> iterator = collection.getResults().iterator();
            while (iterator.hasNext())
            {
                Collectable collectable = iterator.next();
                if(collectable instanceof APProgram)
                {
                    // The collection is edited in place through the iterator. Non-program items
                    // are kept. With showCategoryId "A", a program with "A" stays, while programs
                    // with "B" or an empty id are removed.
                    if(StringUtil.isEmpty(((APProgram)collectable).getShow_Category_Id()) || (! ((APProgram) collectable).getShow_Category_Id().equals(showCategoryId)))
                    {
                        iterator.remove();
                    }
                }
            }
        }
        return  collection;
    }

    /**
     * This class is responsible for handling data loaded for this component.
     */
    private class ComponentDataListener implements AsyncTaskListener {

        @Override
        public void handleException(Exception e) {
            if (getComponentDataLoadedListener() != null){
                getComponentDataLoadedListener().handleException(e);
            }
        }

        @Override
        public void onTaskComplete(Object o) {
            // Clearing first makes each result replace the previous holders. A result whose type
            // does not match the source type leaves them empty, but listeners are still notified.
            holders.clear();
            APAtomFeed feed;
            List<ImageHolder> programsHolders;

            switch (getMetaData().getSourceType())
            {
                case COLLECTION:
                    if(o instanceof APCollection)
                    {
                        APCollection apCollection = (APCollection) o;
                        // Programs from other shows are removed, using the metadata's show id,
                        // before the holders are built.
                        holders.addAll(ImageHoldersUtil.createCollectionImageHolders(filterWrongPrograms((APCollection) o,getMetaData().getShowId()),getMetaData(), ""));
                        getMetaData().setTitle(apCollection.getName());
                    }
                    break;
                case CATEGORY:
                    if(o instanceof APCategory)
                    {
                        APCategory category = (APCategory) o;

                        holders.addAll(ImageHoldersUtil.createCategoryImageHolders(category, getMetaData(), ""));
                        getMetaData().setTitle(category.getName());
                        // Only CATEGORY and ATOM_FEED results apply CMS color and background
                        // image; the atom feed also writes its title into the component text view.
                        handleCMSColorAndImage(category);
                    }
                    break;

                case ITEM_LIST:
                    if(o instanceof APCategory)
                    {

                        APCategory category = (APCategory) o;
                        holders.addAll(ImageHoldersUtil.createCategoryImageHolders(category, getMetaData(), ""));
                        getMetaData().setTitle(category.getName());
                    }
                    break;
                case ATOM_FEED:
                    if(o instanceof APAtomFeed)
                    {
                        feed = (APAtomFeed) o;
                        holders.addAll(ImageHoldersUtil.createAtomFeedImageHolders(feed, getMetaData(),new String[0]));
                        getMetaData().setTitle(feed.getTitle());
                        handleCMSColorAndImage(feed);
                        handleComponentTextView(feed.getTitle());
                    }
                    break;
                case CHANNEL:
                    if(o instanceof APProgramsGuide)
                    {
                        APProgramsGuide programsGuide = (APProgramsGuide) o;
                        programsHolders = ImageHoldersUtil.createProgramsHolders(programsGuide.getPrograms(), getMetaData(), "");
                        holders.addAll(programsHolders);
                    }
                    break;
            }
            // The first result initializes the subclass; later ones, such as channel updates or
            // expiry reloads, only refresh its adapter.
            if(loaded){
                StandAloneComponentLayout.this.refreshAdapter(holders);
            } else {
                onHoldersDataLoaded();
                loaded = true;
            }

            // The outer listener is told only after the holders have been handed to the subclass.
            if (getComponentDataLoadedListener() != null){
                getComponentDataLoadedListener().onTaskComplete(o);
            }

            // Any expirable result can schedule a reload at its expiry time.
            if(o instanceof APExpirable) {
                Date expiresAt = ((APExpirable)o).expiresAt();
                requestRefreshTask(expiresAt);
            }

        }

        @Override
        public void onTaskStart() {
            if (getComponentDataLoadedListener() != null){
                getComponentDataLoadedListener().onTaskStart();
            }
        }
    }

//region Colors and theme
    private void handleCMSColorAndImage(APModel component) {

        // Here bg_iv is looked up inside this layout by resource name, unlike backgroudView, which
        // comes from the activity.
        ImageView bgImageView = (ImageView) findViewById(OSUtil.getResourceId("bg_iv"));

        ComponentsUtil.setComponentBackgroundColor(getContext() ,getMetaData(), component.getColor(), bgImageView);


        // The metadata's background image key selects which CMS image URL is used.
        String imageUrl = component.getImage_json(getMetaData().getBackgroundImageKey());
        ComponentsUtil.loadBackgroundImage(imageUrl, bgImageView);

    }

    private void handleCMSColorAndImage(APAtomFeed component) {

        ImageView bgImageView = (ImageView) findViewById(OSUtil.getResourceId("bg_iv"));

        MediaItemIdentifier.Builder builder = new MediaItemIdentifier.Builder();
        // Atom feed media are matched by form and group type "image" plus the metadata's
        // background image key.
        builder.setForm("image").setGroupType("image").setKey(getMetaData().getBackgroundImageKey());
        String imageUrl = component.getMediaUrl(builder.build());
        ComponentsUtil.loadBackgroundImage(imageUrl, bgImageView);

    }

    private void handleComponentTextView(String title) {
        TextView title_tv = (TextView) findViewById(OSUtil.getResourceId("component_text"));
        if(title_tv != null){
            title_tv.setText(title);
        }
    }

//endregion

    private void requestRefreshTask(Date respondedDate) {
        // A reload is scheduled only for a future date earlier than any pending one. With a reload
        // pending at 10:05, a new expiry of 10:02 replaces it, while 10:08 or a past time is
        // ignored.
        boolean isWithinRange = respondedDate != null && respondedDate.after(new Date());
        boolean isMinimumRange = isWithinRange && (refreshDate == null || refreshDate.after(respondedDate));
        if(isWithinRange && isMinimumRange) {
            // A cancelled Timer cannot accept new tasks, so the old one is cancelled and a fresh
            // Timer is created.
            if(refreshTimer != null){
                refreshTimer.cancel();
            }
            refreshDate = respondedDate;
            refreshTimer = new Timer();
            // The weak reference keeps the timer thread from holding the view alive; if the view
            // has been collected, the task does nothing.
            final WeakReference<StandAloneComponentLayout> weakThis = new WeakReference<StandAloneComponentLayout>(this);

            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    StandAloneComponentLayout standAloneComponentLayout = weakThis.get();
                    if(standAloneComponentLayout != null) {
                        // TimerTask runs on the timer's background thread, so the reload is posted
                        // to the view's UI thread.
                        standAloneComponentLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                StandAloneComponentLayout standAloneComponentLayout = weakThis.get();
                                if(standAloneComponentLayout != null) {
                                    // Clearing first resets refreshDate, so the expiry of the
                                    // reloaded data can schedule a new timer whatever its date.
                                    standAloneComponentLayout.clearRefreshTask();
                                    standAloneComponentLayout.reload();
                                }
                            }
                        });

                    }
                }
            }, refreshDate);

        }
    }

    /**
     * Cancels any pending reload and marks none as pending.
     */
    private void clearRefreshTask() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshDate = null;
    }


    /**
     * Subclass hooks: the first receives the initial holders, and the second receives rebuilt
     * holder lists later, including the empty list pushed when a view is recycled.
     */
    protected abstract void onHoldersDataLoaded();
    protected abstract void refreshAdapter(ArrayList<ImageHolder> holders);
}
