/*
 * Builds one scrolling list, either a vertical ListView or a horizontal HListView, out of several
 * configured child components. load() first counts the loads it expects, then starts each child's
 * data load through a loader chosen by source type. Every load that finishes records its
 * ImageHolder list in componentsHolders, or, for children of a DYNAMIC_COMPONENT_LIST, in
 * secondLevelComponentsHolders. Once the finished count equals the expected count, setAdapter()
 * turns the maps into CompositeRowHolder rows, and CompositeRowAdapter inflates a view for each
 * row type. init() must run before load(), because it finds the list, progress bar and background
 * views. A Timer reloads everything when loaded data expires, and the lifecycle pause and resume
 * hooks cancel and reschedule it.
 */
package com.calletro.genericapp.components.views;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.R;
import com.calletro.genericapp.application.GenericApplication;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.components.utils.CompositeDynamicRowHolder;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.components.utils.DFPAdView;
import com.calletro.genericapp.components.utils.DynamicListComponentUtil;
import com.calletro.genericapp.components.utils.DynamicListComponentUtil.CellHolderList;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.genericapp.zapp.components.cell.icon.IconSetter;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;
import com.calletro.genericapp.zapp.uibuilder.FamilyIntegration;
import com.calletro.interfaces.APExpirable;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.loader.json.APCategoryLoader;
import com.calletro.loader.json.APCollectionLoader;
import com.calletro.loader.json.APItemListLoader;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.model.APCategory;
import com.calletro.model.APCollection;
import com.calletro.model.APModel;
import com.calletro.model.APProgram;
import com.calletro.model.APProgramsGuide;
import com.calletro.player.defaultplayer.gmf.view.OnScrollListener;
import com.calletro.player.defaultplayer.gmf.view.ScrollHelper;
import com.calletro.util.APLogger;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.CustomTextView;
import com.calletro.util.ui.NextProgramHandler;

import it.sephiroth.android.library.widget.HListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * CompositeComponent view implementation to support various list types in a single API.
 * The Layout is responsible to do data fetching and populating data to views (adapter).
 * Layout fetches all child components and then creates composite holders(CompositeRowHolder) that has all the info
 * of the data views need to be populated with (see CompositeRowAdapter#getView()).
 */
public class CompositeComponentListLayout extends ComponentLayout {
    /**
     * Keep all components and data holders
     */
    protected LinkedHashMap<ComponentMetaData, List<ImageHolder>> componentsHolders;
    /**
     * Keyed by a DYNAMIC_COMPONENT_LIST container that has sub components, with one inner map per
     * container holding each sub component's holders. It stays null while no container has sub
     * components, and load() resets it to null on every run.
     */
    protected LinkedHashMap<ComponentMetaData, LinkedHashMap<ComponentMetaData, List<ImageHolder>>> secondLevelComponentsHolders;


    protected ListView list;
    protected HListView horizontalList;
    /**
     * Number of completions that must happen before rows are built. load() sets it,
     * handleException lowers it, and a section picker raises it by one when its tabs arrive.
     */
    protected int numOfLoadNeeded = 0;
    /**
     * Number of completions seen so far in this load run. When it equals numOfLoadNeeded,
     * onLoadFinished builds the adapter.
     */
    protected int currentloadNum = 0;
    /**
     * Pixel paddings computed once in init. The left and right values are also subtracted when the
     * GRID cell width is calculated.
     */
    protected int mLeftPadding = 0, mRightPadding = 0, mTopPadding = 0, mBottomPadding = 0;
    protected boolean showTopPadding = false;
    protected boolean showBottomPadding = false;

    /**
     * Image JSON keys handed as an array to every holder factory, so each holder gets these
     * images. The list keeps the order in which keys were first seen.
     */
    private List<String> flatImagesKeysList = new ArrayList<>();
    /**
     * The adapter created most recently. setAdapter updates it in place while the list still shows
     * this same instance.
     */
    private CompositeRowAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Components whose first completion has already been counted. A later completion for a member
     * rebuilds the rows instead of counting again. Section picker tabs after the first are added
     * here without loading.
     */
    private HashSet<ComponentMetaData> loadedComponents;
    /**
     * Tab most recently chosen in the section picker. getView uses it as the selected index once
     * the initial RTL selection has been used.
     */
    private int selectedSectionPickerTabPosition;

    /**
     * Handles the refresh task that repeats based on items expiry date
     */
    private Timer refreshTimer;
    /**
     * Expiry time of the scheduled reload, the earliest one requested so far. Pause leaves it in
     * place so resume can reschedule or reload.
     */
    private Date refreshDate;

    /**
     * Filled in by initInjector. getView uses it to get icon setters for LIST and GRID cells.
     */
    @Inject
    ComponentRepository componentRepository;

    public CompositeComponentListLayout(Context context) {
        super(context);
        // Injection runs in every constructor, so componentRepository is set before init or
        // getView can run.
        initInjector();
    }

    public CompositeComponentListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjector();
    }

    private void initInjector(){
        // Uses the application-wide component graph to fill the @Inject fields.
        GenericApplication.getApplication().getGenericApplicationComponent().inject(this);
    }

    @Override
    public void init(ComponentMetaData metaData) {
        // Sets up the base metadata first, because the padding lines below read getMetaData().
        super.init(metaData);
        // Created here so that load() and the listeners always find a set to clear or fill.
        loadedComponents = new HashSet<ComponentMetaData>();
        // A nonzero side padding overrides the separate left or right value. For example, side 8
        // and left 4 gives 8 dp converted to pixels, while side 0 falls back to the left value.
        mLeftPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getLeftPadding());
        mRightPadding = OSUtil.convertDPToPixels(getMetaData().getSidePadding() != 0 ? getMetaData().getSidePadding() : metaData.getRightPadding());
        // The same override rule applies vertically: a nonzero top/bottom padding replaces both
        // the top and the bottom values.
        mTopPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getTopPadding());
        mBottomPadding = OSUtil.convertDPToPixels(getMetaData().getTopBottonPadding() != 0 ? getMetaData().getTopBottonPadding() : metaData.getBottomPadding());
        // The one style value becomes the divider height of a vertical list or the divider width
        // of a horizontal one.
        int dividerWidth = OSUtil.convertDPToPixels(metaData.getComponentStyle().getDividerHeight());

        // init images flat list:
        // case A: There are rows of a dynamic list
        if (metaData.getDynamicRowsMetaData() != null && metaData.getDynamicRowsMetaData().getRowsMetaData() != null) {
            // Goes through every dynamic row's cell keys and adds each key only once. For example,
            // rows with keys [a,b] and [b,c] give [a,b,c].
            for (int i = 0; i < metaData.getDynamicRowsMetaData().getRowsMetaData().size(); i++) {
                for (String key : metaData.getDynamicRowsMetaData().getRowsMetaData().get(i).getCellImagesKeys()) {
                    if (!flatImagesKeysList.contains(key)) {
                        flatImagesKeysList.add(key);
                    }
                }
            }
        }
        // case B: There are images inside "list" components
        else if (metaData.getComponents() != null) {
            // Every child contributes its own key here, and duplicates are kept.
            for (ComponentMetaData component : metaData.getComponents()) {
                String imageKey = component.getImageJsonKey();
                flatImagesKeysList.add(imageKey);
            }
        }

        // padding top/bottom for the whole list
        showTopPadding = metaData.getComponentStyle().showTopPadding();
        showBottomPadding = metaData.getComponentStyle().showBottomPadding();


        // The inflated layout must contain R.id.list. Whichever list type it is decides whether
        // list or horizontalList is set, and isVertical() depends on list being non-null.
        View componentsList = findViewById(R.id.list);
        if (componentsList instanceof ListView) {
            list = (ListView) componentsList;

            // enable listview inner padding and divider configuration
            list.setDividerHeight(dividerWidth);
            // The padding sits inside the scroll area. With clipToPadding off, rows scroll through
            // the padding instead of being cut at its edge.
            list.setPadding(mLeftPadding, mTopPadding,
                    mRightPadding, mBottomPadding);
            list.setClipChildren(false);
            list.setClipToPadding(false);

            // header padding
            if (showTopPadding) {
                // An empty header view with header dividers enabled leaves one divider-sized gap
                // above the first row.
                list.addHeaderView(new LinearLayout(getContext()));
                list.setHeaderDividersEnabled(true);
            }

            // footer padding
            if (showBottomPadding) {
                // An empty footer view leaves one divider-sized gap below the last row.
                list.addFooterView(new LinearLayout(getContext()));
                list.setFooterDividersEnabled(true);
            }
        }
        else if (componentsList instanceof HListView) {

            // Same setup as the vertical branch, using the horizontal list's divider-width call.
            horizontalList = (HListView) componentsList;
            horizontalList.setDividerWidth(dividerWidth);

            // enable listview inner padding and divider configuration
            horizontalList.setPadding(mLeftPadding, mTopPadding,
                    mRightPadding, mBottomPadding);
            horizontalList.setClipChildren(false);
            horizontalList.setClipToPadding(false);

            // header padding
            if (showTopPadding) {
                horizontalList.addHeaderView(new LinearLayout(getContext()));
                horizontalList.setHeaderDividersEnabled(true);
            }

            // footer padding
            if (showBottomPadding) {
                horizontalList.addFooterView(new LinearLayout(getContext()));
                horizontalList.setFooterDividersEnabled(true);
            }
        }

        // add parallax scroll listener to the list
        setupScrollListener();

        // The progress bar may be absent from the layout, so later uses check it for null.
        // emptyText and backgroudView are inherited fields.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyText = (CustomTextView) findViewById(R.id.empty_text);
        backgroudView = (ImageView) findViewById(R.id.bg_iv);
    }

    @Override
    public void load() {
        // Loads the top-level children listed in this component's metadata.
        load(getMetaData().getComponents());
    }

    public void reload(){
        // Used by the expiry timer and onResume. It repeats the whole load, so every counter and
        // map starts fresh.
        load();
    }

    /**
     * Launch the component loading process:
     * Iterating over all components, check for requests for remote data and load it asynchronously.
     * For each loaded component, the corresponding map of data holders is changed (@see updateComponentHolders())
     * For example: DYNAMIC_COMPONENT_LIST child components are kept on a separate map so data holders are mapped
     * to their containers.
     * After all components built their data holders we can call to setAdapter() method, @see onLoadFinished()
     */
    public void load(List<ComponentMetaData> components) {
        // Cancels any pending expiry reload and forgets its date, so that results from this run
        // schedule a new one.
        clearRefreshTask(true);
        // Counters are reset before any listener can complete, because synchronous sources
        // complete inside this method.
        this.numOfLoadNeeded = 0;
        this.secondLevelComponentsHolders = null;
        this.currentloadNum = 0;
        if (loadedComponents != null) {
            loadedComponents.clear();
        }

        // create components holders maps to constructor size
        this.componentsHolders = new LinkedHashMap<>(components.size());
        // get the number of components we need to be loaded and map the components to their corresponding collection
        // once all the components were loaded we can create the holders list
        for (ComponentMetaData componentMetaData : components) {
            // First pass, which only counts. For example, a LIST plus a DYNAMIC_COMPONENT_LIST
            // with three sub components gives numOfLoadNeeded = 4.
            switch (componentMetaData.getComponentType()) {
                case LIST:
                case GENERIC_COMPONENT:
                case GRID:
                case HORIZONTAL_LIST:
                case RECYCLER_VIEW:
                case CAROUSEL:
                case BUTTON:
                case WEB_VIEW:
                    this.numOfLoadNeeded++;
                    break;
                case SECTION_PICKER:
                    // initially just load the first tab
                    this.numOfLoadNeeded++;
                    break;
                case IMAGE_VIEW:
                    // no need to load anything, just validate view will be populated with data
                    componentsHolders.put(componentMetaData, null);
                    break;
                case STANDINGS:
                case FIXTURES:
                    this.numOfLoadNeeded++;
                    break;
                case DYNAMIC_COMPONENT_LIST:
                    // allocate memory for second level components data holders
                    ArrayList<ComponentMetaData> subComponentsMetaData = componentMetaData.getComponents();

                    // keep holders instance per container
                    if (subComponentsMetaData.size() == 0) {
                        // A container without sub components loads all its rows as one source, so
                        // it counts as one load.
                        this.numOfLoadNeeded++;
                    } else {
                        if (secondLevelComponentsHolders == null) {
                            secondLevelComponentsHolders = new LinkedHashMap<>();
                        }

                        // Every sub component gets an empty list up front, so the container's map
                        // lists all subs even before any of them loads.
                        LinkedHashMap<ComponentMetaData, List<ImageHolder>> secondLevelHoldersMap = new LinkedHashMap<>();
                        for (ComponentMetaData subComponent : subComponentsMetaData) {
                            // each sub component gets its own holders list
                            secondLevelHoldersMap.put(subComponent, new ArrayList<>());
                            // each sub component is loaded separately
                            this.numOfLoadNeeded++;
                        }

                        secondLevelComponentsHolders.put(componentMetaData, secondLevelHoldersMap);
                    }
                    break;
                default:
                    break;
            }
        }

        // Second pass, which starts the loads. Counting everything first keeps a synchronous
        // source from finishing early: one completion cannot equal the total while more loads are
        // still to come.
        for (ComponentMetaData componentMetaData : components) {
            switch (componentMetaData.getComponentType()) {
                case LIST:
                case GENERIC_COMPONENT:
                case GRID:
                case HORIZONTAL_LIST:
                case RECYCLER_VIEW:
                case STANDINGS:
                case FIXTURES:
                case CAROUSEL:
                case BUTTON:
                    // Shows the spinner for loads that fill rows. setAdapter hides it. WEB_VIEW
                    // does not show it.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    loadData(componentMetaData);
                    break;
                case WEB_VIEW:
                    loadData(componentMetaData);
                    break;
                case SECTION_PICKER:
                    // loads the section picker data, which loads its first tab
                    loadData(componentMetaData);
                    break;
                case DYNAMIC_COMPONENT_LIST:
                    ArrayList<ComponentMetaData> subComponentsMetaData = componentMetaData.getComponents();

                    // An empty sub list means the container itself is one source. Otherwise each
                    // sub component is loaded and counted separately.
                    if (subComponentsMetaData.size() == 0) {
                        // no sub containers, load all rows (load all dynamic rows);
                        loadData(componentMetaData);
                    } else {
                        // load each sub container separately
                        for (ComponentMetaData subComponent : subComponentsMetaData) {
                            loadInnerData(componentMetaData, subComponent);
                        }
                    }
                    break;
                case BANNER:
                case IMAGE_VIEW:
                    // BANNER is placed here in configuration order with null holders, and it is
                    // not counted as a load.
                    componentsHolders.put(componentMetaData, null);
                    break;
                default:
                    break;
            }
        }

        // Covers runs where nothing was counted, such as only IMAGE_VIEW or BANNER (0 == 0). It
        // also covers runs where every load completed synchronously, which means the rows may be
        // built a second time.
        onLoadFinished();
    }

    /**
     * check type of data of container based on type of list
     * create task listener for data load that contains the parent component meta data.
     * forward all additional data the component should have (color, name, type, etc.)
     */
    private void loadData(ComponentMetaData metaData) {
        // Async sources get a one-argument listener, whose constructor reserves the component's
        // slot in componentsHolders. Synchronous sources call updateComponentsHoldersMaps
        // directly, which stores the holders and counts one completion.
        switch (metaData.getSourceType()) {
            case COLLECTION:
                // The background from resources is set before the request starts, so it shows
                // while the request is in progress.
                ComponentsUtil.setBackgroundImageFromResources(getContext(), metaData, backgroudView);
                loadCollection(metaData, new ModelTaskListener(metaData));
                break;
            case CATEGORY:
                ComponentsUtil.setBackgroundImageFromResources(getContext(), metaData, backgroudView);
                loadCategory(metaData, new ModelTaskListener(metaData));
                break;
            case ITEM_LIST:
                loadItemList(metaData, new ModelTaskListener(metaData));
                break;
            case ATOM_FEED:
                loadAtomList(metaData, new AtomFeedTaskListener(metaData));
                break;
            case CHANNEL:
                loadChannel(metaData, new ModelTaskListener(metaData));
                break;
            case PRELOADED_DATA:
                // this case will be handled synchronously
                updateComponentsHoldersMaps(null, metaData, getFavoritesHolders(metaData));
                break;
            case BROADCASTERS:
                ComponentsUtil.setBackgroundImageFromResources(getContext(), metaData, backgroudView);
                updateComponentsHoldersMaps(null, metaData, getBroadcastersHolders(metaData));
                break;
            case WEB_URL:
                // this case will be handled synchronously
                updateComponentsHoldersMaps(null, metaData, null);
                break;
        }
    }

    /**
     * check type of data of container based on type of list
     * create task listener for data load that contains both the parent and the component meta data.
     * forward all additional data the component should have (color, name, type, etc.)
     */
    private void loadInnerData(ComponentMetaData parentComponentMetaData, ComponentMetaData componentMetaData) {
        // Listeners here get the container as well, so their results go into
        // secondLevelComponentsHolders instead of the top-level map.
        switch (componentMetaData.getSourceType()) {
            case COLLECTION:
                loadCollection(componentMetaData, new ModelTaskListener(parentComponentMetaData, componentMetaData));
                break;
            case CATEGORY:
                loadCategory(componentMetaData, new ModelTaskListener(parentComponentMetaData, componentMetaData));
                break;
            case ITEM_LIST:
                loadItemList(componentMetaData, new ModelTaskListener(parentComponentMetaData, componentMetaData));
                break;
            case ATOM_FEED:
                loadAtomList(componentMetaData, new AtomFeedTaskListener(parentComponentMetaData, componentMetaData));
                break;
            case CHANNEL:
                loadChannel(componentMetaData, new ModelTaskListener(parentComponentMetaData, componentMetaData));
                break;
            case PRELOADED_DATA:
                // this case will be handled synchronously
                updateComponentsHoldersMaps(parentComponentMetaData, componentMetaData, getFavoritesHolders(componentMetaData));
                break;
            case BROADCASTERS:
                // this case will be handled synchronously
                updateComponentsHoldersMaps(parentComponentMetaData, componentMetaData, getBroadcastersHolders(componentMetaData));
                break;
            case WEB_URL:
                // this case will be handled synchronously
                updateComponentsHoldersMaps(parentComponentMetaData, componentMetaData, null);
                break;
        }

        // in case of container we have top level outer place holder until all of its internal components are being loaded
        componentsHolders.put(parentComponentMetaData, null);
    }

    /**
     * Load CHANNEL data
     */
    private void loadChannel(final ComponentMetaData metaData, final AsyncTaskListener<APModel> taskListener) {
        // Defaults to 50 programs when no positive maximum is configured.
        int numberOfPrograms = metaData.getMaxItemsNum() > 0 ? metaData.getMaxItemsNum() : 50;
        NextProgramHandler nextProgramHandler = new NextProgramHandler(metaData.getDataSourceId(), numberOfPrograms);
        // Every state change delivers a new guide to the listener, so onTaskComplete can run many
        // times. Repeat calls take the already-loaded branch, which rebuilds the rows.
        nextProgramHandler.setStateChangeListener(new NextProgramHandler.ProgramStateChangeListener() {
            @Override
            public void onProgramStateChanged(int state, List<APProgram> programs, String currentProgramId, boolean addAdditionalProgramIfNeeded) {
                APProgramsGuide programsGuide = new APProgramsGuide(programs);
                taskListener.onTaskComplete(programsGuide);
            }
        });
        nextProgramHandler.start();
    }

    /**
     * Load CATEGORY data
     */
    private void loadCategory(ComponentMetaData metaData, AsyncTaskListener<APModel> taskListener) {
        // Account and broadcaster ids are read from AppData properties and passed, together with
        // the source id, to the loader.
        final String accountId = AppData.getProperty("accountId");
        final String brandId = AppData.getProperty("broadcasterId");

        APCategoryLoader apCategoryLoader = new APCategoryLoader(taskListener, metaData.getDataSourceId(), accountId, brandId);
        apCategoryLoader.loadBean();
    }

    /**
     * Load COLLECTION data
     */
    private void loadCollection(ComponentMetaData metaData, AsyncTaskListener<APModel> taskListener) {
        final String accountId = AppData.getProperty("accountId");
        final String brandId = AppData.getProperty("broadcasterId");

        // This loader takes its arguments in a different order: ids first, listener last.
        APCollectionLoader apCollectionLoader = new APCollectionLoader(accountId, brandId, metaData.getDataSourceId(), taskListener);
        apCollectionLoader.loadBean();
    }

    /**
     * Load ITEM_LIST data
     */
    private void loadItemList(ComponentMetaData metaData, AsyncTaskListener<APModel> taskListener) {
        final String accountId = AppData.getProperty("accountId");
        final String brandId = AppData.getProperty("broadcasterId");
        APItemListLoader apItemListLoader = new APItemListLoader(taskListener, metaData.getDataSourceId(), accountId, brandId);
        apItemListLoader.loadBean();
    }

    /**
     * Load ATOM_FEED data
     */
    private void loadAtomList(ComponentMetaData metaData, AsyncTaskListener<APAtomFeed> taskListener) {
        // For atom feeds the data source id is handed to the loader as the feed's source.
        APAtomFeedLoader apAtomFeedLoader = new APAtomFeedLoader(taskListener, metaData.getDataSourceId());
        apAtomFeedLoader.loadBean();
    }

    /**
     * Update the maps of components and data holders
     * When no container exists (parentComponentMetaData == null) the top level map is updated
     *
     * @param parentComponentMetaData Container meta data
     * @param componentMetaData       Component Meta data
     * @param holders                 The list of data holders that needs to be injected into views of this.componentMetaData
     */
    private void updateComponentsHoldersMaps(ComponentMetaData parentComponentMetaData, ComponentMetaData componentMetaData, List<ImageHolder> holders) {
        // mapping
        if (parentComponentMetaData == null) {
            // A null parent means a top-level component. Otherwise the container's inner map must
            // exist, which load() guarantees before it calls loadInnerData.
            componentsHolders.put(componentMetaData, holders);
        } else {
            secondLevelComponentsHolders.get(parentComponentMetaData).put(componentMetaData, holders);
        }

        // adjust loading status
        this.currentloadNum++;
        onLoadFinished();
    }

    /**
     * Reset data to Adapter only when all components data is loaded
     */
    protected synchronized void onLoadFinished() {
        // Requires exact equality. Once the count passes the total, later completions only rebuild
        // rows through the loadedComponents branch.
        if (this.currentloadNum == this.numOfLoadNeeded) {
            this.setAdapter();
        }
    }

    /**
     * Creates CompositeRowHolder s
     * For each component we calculate what should be the size,
     * type and item meta data of the CompositeRowHolder.
     * For example: if list has 5 rows, grid has 4 columns and 2 rows, Standings component is just one CompositeRowHolder
     * <p>
     * The number of dynamic rows is passed to the adapter as additional view types
     *
     * @return Dynamic rows holders
     */
    public List<CompositeRowHolder> setAdapter() {
        // Assumed true until some component produces a row. Components later in the map can flip
        // it back to true, so the last component that sets it decides the result.
        boolean shouldDisplayEmptyText = true;

        // This list is passed to the adapter and returned
        List<CompositeRowHolder> rowHolders = new ArrayList<>();

        // Keep track of the number of dynamic rows to provide different row index
        // for each dynamic row when creating holder
        int totalRowNumber = 0;

        // Number of dynamic rows of the components before the current one,
        // used as the start position of the current component's dynamic rows
        int summedDynamicRowsNum = 0;

        // Goes through components in map insertion order, which is the top-to-bottom order of the
        // finished rows.
        for (ComponentMetaData componentMetaData : componentsHolders.keySet()) {
            List<ImageHolder> holders = componentsHolders.get(componentMetaData);

            // handle header
            if (componentMetaData.getHeader() != null) {
                // Leaves out the header row when holders are null or hold at most one entry,
                // because the one entry may be the header holder itself. IMAGE_VIEW is exempt and
                // always gets a header built from its metadata.
                if (!isSelfLoadingComponent(componentMetaData) && (holders == null || holders.size() <= 1)) {
                    // don't need to create separate header row if component will create size 1
                } else {
                    // When holders exist, the header holder is taken out of the list. The LIST and
                    // GRID rows below therefore never include it.
                    CompositeRowHolder headerHolder = createHeaderHolder(componentMetaData, holders);
                    if (headerHolder != null) {
                        rowHolders.add(headerHolder);
                    }
                }
            }

            switch (componentMetaData.getComponentType()) {
                case RECYCLER_VIEW:
                    // A horizontal recycler view is one row carrying all its holders. A vertical
                    // one logs an error and falls through to the LIST handling.
                    if (!componentMetaData.isVertical()) {
                        rowHolders.add(getCompositeRowHolder(holders, componentMetaData));

                        // list has data
                        shouldDisplayEmptyText = false;
                        break;
                    }
                    // vertical RECYCLER_VIEW is not supported, its holders are handled as LIST rows
                    APLogger.error("", "Composite component not supported RECYCLER_VIEW vertical component");

                case LIST:
                    if (holders != null && holders.size() != 0) {
                        removeExtraItems(holders, componentMetaData.getMaxItemsNum());
                        boolean isFirstCellInList;
                        // Go over all holders and create CompositeRowHolder with size 1 (each list cell counts 1)
                        for (ImageHolder holder : holders) {
                            // Each list cell becomes its own single-size row.
                            CompositeRowHolder rowHolder = new CompositeRowHolder(1, componentMetaData);
                            rowHolder.addHolder(holder, null);

                            // Top padding only at first cell of list
                            isFirstCellInList = holder == holders.get(0);
                            rowHolder.setIsFirstInComponent(isFirstCellInList);
                            rowHolders.add(rowHolder);
                        }

                        // list has data
                        shouldDisplayEmptyText = false;
                    } else {
                        // An empty LIST asks for the empty view, but a later component with rows
                        // overrides this.
                        shouldDisplayEmptyText = true;
                    }
                    break;

                // No rows are built for this type, although it is still counted as a load.
                case GENERIC_COMPONENT:
                    break;

                case BANNER:
                case IMAGE_VIEW:
                    // view does not require data: single CompositeRowHolder with null holders list
                    rowHolders.add(getCompositeRowHolder(null, componentMetaData));

                    // list has data
                    shouldDisplayEmptyText = false;
                    break;

                case HORIZONTAL_LIST:
                case CAROUSEL:
                case BUTTON:
                case STANDINGS:
                case WEB_VIEW:
                case FIXTURES:
                case SECTION_PICKER:
                    // create single CompositeRowHolder for the whole component
                    // for section picker holders list consists of several components that needs to be populated

                    CompositeRowHolder rowHolder = getCompositeRowHolder(holders, componentMetaData);
                    rowHolders.add(rowHolder);

                    // list has data
                    shouldDisplayEmptyText = false;
                    break;

                case GRID:
                    if (holders == null || holders.size() == 0) {
                        // set empty boolean in case there are no holders we want to display the empty view
                        shouldDisplayEmptyText = true;

                        // break if nothing to display
                        break;
                    }

                    // Get number of columns in a row that sets the size property of the CompositeRowHolder
                    int numOfCells = componentMetaData.getComponentStyle().getNumOfColumns();
                    // Trims the list using the configured maximum before the rows are counted.
                    removeExtraItems(holders, componentMetaData.getMaxItemsNum());

                    // Iterate over all holders and create rows. Each row will keep as CompositeRowHolder
                    int numOfRows = (int) Math.ceil((double) holders.size() / numOfCells);
                    ImageHolder holder;
                    for (int rowIndex = 0; rowIndex < numOfRows; rowIndex++) {

                        rowHolder = new CompositeRowHolder(numOfCells, componentMetaData);
                        for (int cellIndex = 0; cellIndex < numOfCells; cellIndex++) {
                            // Row-major index. For the 7-holder example, row 2 reads indices 6, 7
                            // and 8. Indices 7 and 8 are past the end and become null cells.
                            int actualIndex = rowIndex * numOfCells + cellIndex;
                            if (actualIndex < holders.size()) {
                                holder = holders.get(actualIndex);
                            } else {
                                holder = null;
                            }
                            rowHolder.addHolder(holder, null);
                        }

                        // Display padding only at first row of grid
                        rowHolder.setIsFirstInComponent(rowIndex == 0);
                        rowHolders.add(rowHolder);
                    }

                    // list has data
                    shouldDisplayEmptyText = false;
                    break;

                case DYNAMIC_COMPONENT_LIST:
                    // Each dynamic row layout adds one extra view type to the adapter.
                    int dynamicRowsNum = componentMetaData.getDynamicRowsMetaData().getRowsMetaData().size();

                    // The running total becomes additionalTypes in getViewTypeCount.
                    totalRowNumber += dynamicRowsNum;

                    List<CellHolderList<DynamicComponentListLayout.CellHolder>> internalHolders;
                    int rowIndex = 0;

                    // Uses the per-sub-component holders when this container has sub components.
                    // Otherwise it uses the container's own holder list.
                    if (secondLevelComponentsHolders == null || !secondLevelComponentsHolders.containsKey(componentMetaData)) {
                        // no sub containers: holders of the component itself
                        internalHolders = DynamicListComponentUtil.getHoldersByRow(componentMetaData, holders);
                    } else {
                        // holders mapped per sub container
                        internalHolders = DynamicListComponentUtil.getHoldersByRow(componentMetaData, secondLevelComponentsHolders.get(componentMetaData));
                    }

                    for (CellHolderList<DynamicComponentListLayout.CellHolder> cellHolder : internalHolders) {

                        // rowIndex counts rows within this component. summedDynamicRowsNum offsets
                        // its row types past those of earlier dynamic components. For example,
                        // components with 2 and 3 row layouts start at offsets 0 and 2.
                        rowHolders.add(new CompositeDynamicRowHolder(componentMetaData, cellHolder, rowIndex, summedDynamicRowsNum));
                        rowIndex++;

                        // list has data
                        shouldDisplayEmptyText = false;
                    }

                    // adjust summed num of dynamic rows: add dynamic rows num of the components proceeded here
                    summedDynamicRowsNum += dynamicRowsNum;
                    break;

                default:
                    break;
            }

            // ensure that if holders list is not empty we don't display empty view
            if (holders != null && holders.size() > 0) {
                // Any non-empty holder list cancels the empty view, even for types that built no
                // row from it.
                shouldDisplayEmptyText = false;
            }
        }

        // The empty state is decided before the rows reach the adapter.
        displayEmptyTextView(shouldDisplayEmptyText);

        // Adapter provides CompositeRowHolders that holds all the data needed for a single row.
        // Holder for Standings component holds view for the entire component etc.
        setAdapter(rowHolders, totalRowNumber);
        // Returned as well, so callers can inspect the rows that were just set.
        return rowHolders;
    }

    /**
     * Creates CompositeRowHolder based on metadata and holders
     */
    private CompositeRowHolder getCompositeRowHolder(List<ImageHolder> holders, ComponentMetaData componentMetaData) {
        // Null holders still make one row, so components that load their own data get one view.
        int size = (holders == null) ? 1 : holders.size();
        CompositeRowHolder holder = new CompositeRowHolder(size, componentMetaData);
        holder.setHolders(holders);
        return holder;
    }

    /**
     * Returns true if the component gets a header row without loaded holders (currently IMAGE_VIEW only)
     */
    private boolean isSelfLoadingComponent(ComponentMetaData componentMetaData) {
        // Only IMAGE_VIEW returns true. This lets it get a header row even though it has no
        // holders.
        boolean result;

        switch (componentMetaData.getComponentType()) {
            case IMAGE_VIEW:
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * This method creates a header based on the componentMetaData or based on the
     * header holder found in the loaded holders.
     */
    private CompositeRowHolder createHeaderHolder(ComponentMetaData componentMetaData, List<ImageHolder> holders) {

        // Case A: if holders are null, take data from ComponentMetaData
        if (holders == null) {
            // Without loaded holders, the header is built from the component's title and header
            // configuration.
            ImageHolder headerHolder = ImageHoldersUtil.createHeaderHolder(componentMetaData.getTitle(), componentMetaData.getHeader());
            CompositeRowHolder rowHolder = new CompositeRowHolder(1, componentMetaData);
            rowHolder.addHolder(headerHolder, CompositeRowHolder.InternalType.HEADER);
            return rowHolder;
        }

        // Case B: take the header holder out of the loaded holders
        CompositeRowHolder rowHolder;
        for (int i = 0; i < holders.size(); i++) {
            // Looks for the first holder whose "cell type" extension is the HEADER name. It
            // removes that holder from the shared list, so it is not drawn again as a cell, and
            // returns null when none is found.
            if (GenericAppConstants.CellItemType.HEADER.name().equals(holders.get(i).getExtension("cell type"))) {
                rowHolder = new CompositeRowHolder(1, componentMetaData);
                rowHolder.addHolder(holders.get(i), CompositeRowHolder.InternalType.HEADER);
                holders.remove(i);
                return rowHolder;
            }
        }
        return null;
    }

    /**
     * Sets the list adapter.
     *
     * @param rowHolders
     * @param additionalTypes amount of dynamic rows in dynamic component
     */
    public void setAdapter(List<CompositeRowHolder> rowHolders, int additionalTypes) {
        // Hides the spinner, since rows are ready at this point.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // The orientation follows whichever list init found.
        boolean isVertical = isVertical();
        // No need to recreate the adapter if its list of holders got refreshed
        ListAdapter currentAdapter;
        if (isVertical) {
            currentAdapter = list.getAdapter();
        } else {
            currentAdapter = horizontalList.getAdapter();
        }

        // reuse the existing adapter if it is still set on the list
        if (adapter == null || adapter != currentAdapter) {
            // A new adapter is created when none exists yet or when the list shows a different
            // one. ListView reads getViewTypeCount when the adapter is set, so the reuse path
            // keeps the type count from when the adapter was created.
            adapter = new CompositeRowAdapter(rowHolders, isVertical, additionalTypes);
            if (isVertical) {
                list.setAdapter(adapter);
            } else {
                horizontalList.setAdapter(adapter);
            }
        } else {
            // Replaces the rows and redraws, keeping the adapter instance and its view type count.
            adapter.setData(rowHolders);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * @return true if the list layout (Composite Component) is vertical
     */
    private boolean isVertical() {
        // Non-null only when R.id.list was a ListView.
        return list != null;
    }

    /**
     * Create a task listener (to do some work on data load) that will guarantee that all meta data of parents is maintained
     */
    private abstract class BaseTaskListener<T> implements AsyncTaskListener<T> {
        /**
         * Null for top-level loads. Otherwise it is the DYNAMIC_COMPONENT_LIST that owns
         * mComponentMetaData.
         */
        ComponentMetaData mContainerComponentMetaData;
        ComponentMetaData mComponentMetaData;

        public BaseTaskListener(ComponentMetaData componentMetaData) {
            this.mComponentMetaData = componentMetaData;
            // Reserves the component's slot with null as soon as the load starts, which fixes its
            // row position to the order loads were started.
            componentsHolders.put(this.mComponentMetaData, null);
        }

        /**
         * Reserves nothing, because loadInnerData puts the container into the top-level map
         * itself.
         */
        public BaseTaskListener(ComponentMetaData containerComponentMetaData, ComponentMetaData componentMetaData) {
            this.mContainerComponentMetaData = containerComponentMetaData;
            this.mComponentMetaData = componentMetaData;
        }

        @Override
        public void onTaskStart() {
        }

        @Override
        public void handleException(Exception e) {
            // A failed load lowers the expected count instead of counting as done, so the other
            // loads can still reach equality. For example, if 3 are needed and 1 fails, 2
            // completions build the rows.
            numOfLoadNeeded--;
            if (isTopLevelLoading()) {
                // Removes the failed component's slot, so no empty row or header is built for it.
                componentsHolders.remove(mComponentMetaData);
            } else {
                secondLevelComponentsHolders.get(mContainerComponentMetaData).remove(mComponentMetaData);
            }
            onLoadFinished();
        }

        @Override
        public void onTaskComplete(T result) {
            // Parsing may start nested section picker loads and may change the expected count
            // before this completion is counted below.
            List<ImageHolder> holders = parseResultToImageHolders(result);
            ComponentsUtil.setComponentBackgroundColor(getContext(), mComponentMetaData, getColorFromResult(result), backgroudView);
            if (GenericAppConfigurationUtil.isUIBuilder()) {
                // Runs after parsing, so header holders built in this call use the title as it was
                // before.
                mComponentMetaData.setTitle(getNameFromResult(result));
            }
            // Stores the holders in the top-level or container map, depending on whether a
            // container was given.
            updateComponentHolders(holders);
            // A repeated completion, from a channel update, a section picker tab or a reload of
            // the same component, rebuilds all rows and refreshes this component's rows without
            // touching the counters.
            if (loadedComponents.contains(mComponentMetaData)) {
                setAdapter();
                refreshAdapter();
            } else {
                // The first completion is counted once, and the component is marked so later
                // completions take the rebuild path.
                currentloadNum++;
                loadedComponents.add(mComponentMetaData);
                onLoadFinished();
            }

            if (getComponentDataLoadedListener() != null) {
                getComponentDataLoadedListener().onTaskComplete(result);
            }

            // An expirable result schedules a full reload at its expiry time. requestRefreshTask
            // keeps only the earliest such time.
            if (result instanceof APExpirable) {
                Date date = ((APExpirable) result).expiresAt();
                requestRefreshTask(date);
            }
        }

        protected abstract String getColorFromResult(T result);

        protected abstract String getNameFromResult(T result);

        protected abstract List<ImageHolder> parseResultToImageHolders(T result);

        /**
         * Category models use the category factory. Every other model is treated as a collection.
         */
        protected List<ImageHolder> getImageHolders(APModel model) {
            List<ImageHolder> holders;
            if (model instanceof APCategory) {
                holders = ImageHoldersUtil.createCategoryImageHolders((APCategory) model, mComponentMetaData,
                        flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));
            } else {
                holders = ImageHoldersUtil.createCollectionImageHolders((APCollection) model, mComponentMetaData,
                        flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));
            }


            return holders;
        }

        /**
         * Handle holders of a section picker component
         */
        @SuppressWarnings("unchecked")
        protected void handleSectionPickerComponent(Object result) {
            // get the section picker inner component size for filling the data of the tabs
            // more tabs than inner components will result in displaying -ONLY- the last inner component
            int size = mComponentMetaData.getComponents().size();
            // size is the number of inner components available to fill the tabs. Each branch
            // raises the expected count by one for the first tab's load, which loadSectionPicker
            // starts at index 0.
            switch (mComponentMetaData.getSourceType()) {
                case COLLECTION:
                    List<APModel> models = ((APCollection) result).getResults();
                    if (models != null && models.size() > 0) {
                        ++numOfLoadNeeded;
                        for (int i = 0; i < models.size(); i++) {
                            APModel model = models.get(i);
                            loadSectionPicker(model, i, size);
                        }
                    }
                    break;
                case CATEGORY:
                    List<APCategory> items = ((APCategory) result).getChildren();
                    if (items != null && items.size() > 0) {
                        ++numOfLoadNeeded;
                        for (int i = 0; i < items.size(); i++) {
                            APModel model = items.get(i);
                            loadSectionPicker(model, i, size);
                        }
                    }
                    break;
                case ATOM_FEED:
                    List<APAtomEntry> entries = ((APAtomFeed) result).getEntries();
                    if (entries != null && entries.size() > 0) {
                        ++numOfLoadNeeded;
                        for (int i = 0; i < entries.size(); i++) {
                            APAtomEntry entry = entries.get(i);
                            loadSectionPicker(entry, i, size);
                        }
                    }
                    break;
            }
        }

        /**
         * Load section picker component
         */
        private void loadSectionPicker(Object model, int index, int size) {
            // Indices past the last inner component reuse the last one. For example, with 5 tabs
            // and 3 inner components, tabs 2 to 4 all write into inner component 2.
            ComponentMetaData childMetaData = mComponentMetaData.getComponents().get(index < size ? index : size - 1);
            // Points the inner component at the tab's source: a collection id, a category id or
            // the link of an atom category, or the feed source of an atom feed.
            if (model instanceof APCollection) {
                childMetaData.setSourceType(ComponentMetaData.DataSourceType.COLLECTION);
                childMetaData.setDataSourceId(((APCollection) model).getId());
            } else if (model instanceof APCategory) {
                APCategory category = (APCategory) model;
                if (category.isAtomCategory()) {
                    childMetaData.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
                    childMetaData.setDataSourceId(category.getLink_url());
                } else {
                    childMetaData.setSourceType(ComponentMetaData.DataSourceType.CATEGORY);
                    childMetaData.setDataSourceId(((APCategory) model).getId());
                }
            } else if (model instanceof APAtomFeed) {
                childMetaData.setSourceType(ComponentMetaData.DataSourceType.ATOM_FEED);
                childMetaData.setDataSourceId(((APAtomFeed) model).getContent().src);
            }

            // only the first tab is loaded right away, the others are marked as loaded
            if (index == 0) {
                // The first tab loads now, and its completion is matched by the count increase
                // made in handleSectionPickerComponent.
                loadData(childMetaData);
            } else {
                // Other tabs are marked as loaded in advance, so when the user picks one, its
                // completion rebuilds the rows instead of being counted.
                loadedComponents.add(childMetaData);
            }
        }

        /**
         * Refreshes the rows of this component in the current adapter
         */
        private void refreshAdapter() {
            // Refills this component's existing rows from its current holders, then redraws.
            if (adapter != null) {
                adapter.refreshData(mComponentMetaData);
                adapter.notifyDataSetChanged();
            } else {
                ListAdapter currentAdapter;
                if (isVertical()) {
                    currentAdapter = list.getAdapter();
                } else {
                    currentAdapter = horizontalList.getAdapter();
                }
                // Falls back to the list's own adapter when it supports per-component refresh.
                if (currentAdapter instanceof RefreshableListLayoutAdapter) {
                    RefreshableListLayoutAdapter refreshableListLayoutAdapter = (RefreshableListLayoutAdapter) currentAdapter;
                    refreshableListLayoutAdapter.refreshData(mComponentMetaData);
                    refreshableListLayoutAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Updates the map according to container meta data
         */
        public void updateComponentHolders(List<ImageHolder> holders) {
            // The same routing rule as updateComponentsHoldersMaps, based on whether a container
            // was given.
            if (isTopLevelLoading()) {
                componentsHolders.put(mComponentMetaData, holders);
            } else {
                secondLevelComponentsHolders.get(mContainerComponentMetaData).put(mComponentMetaData, holders);
            }
        }

        private boolean isTopLevelLoading() {
            return mContainerComponentMetaData == null;
        }
    }

    /**
     * Section picker listener to handle data load of section picker component
     */
    private SectionPickerComponent.ISectionPicker sectionPicker = new SectionPickerComponent.ISectionPicker() {
        @Override
        public void onSelectionChanged(int position, String id, ComponentMetaData.DataSourceType type) {
            // Stored so that getView keeps showing the chosen tab when the picker row is rebound.
            CompositeComponentListLayout.this.selectedSectionPickerTabPosition = position;
            // Reuses the inner component that matches the tab position, clamped to the last inner
            // component, and points it at the new source.
            ComponentMetaData metaData = getSectionPickerInnerComponentMetaData(position);
            if (metaData != null) {
                metaData.setDataSourceId(id);
                metaData.setSourceType(type);
                // remove the old components data
                // so only the selected tab records will be displayed
                removeOldSectionPickerInnerMetaData();
                loadData(metaData);
            }
        }
    };

    /**
     * Find the SECTION_PICKER (the last one, if several) and get its inner meta data component
     * cases of more tabs than inner components - display -ONLY- the inner component that
     * in the same position index (and last tabs will show the same inner component)
     */
    private ComponentMetaData getSectionPickerInnerComponentMetaData(int position) {
        // The loop does not stop at the first match, so the last SECTION_PICKER in the list
        // decides the result. Null is returned when there is none.
        ComponentMetaData innerMetaData = null;
        for (ComponentMetaData compositeComponent : getMetaData().getComponents()) {
            if (compositeComponent.getComponentType() == ComponentMetaData.ComponentType.SECTION_PICKER) {
                int size = compositeComponent.getComponents().size();
                innerMetaData = compositeComponent.getComponents().get(position < size ? position : size - 1);
            }
        }
        return innerMetaData;
    }

    /**
     * Find the desired SECTION_PICKER if exist and remove its inner meta data component details
     */
    private void removeOldSectionPickerInnerMetaData() {
        // Clears the holders of every inner component of each SECTION_PICKER, so the previous
        // tab's rows disappear on the next rebuild.
        for (ComponentMetaData compositeComponent : getMetaData().getComponents()) {
            if (compositeComponent.getComponentType() == ComponentMetaData.ComponentType.SECTION_PICKER) {
                for (ComponentMetaData component : compositeComponent.getComponents()) {
                    componentsHolders.remove(component);
                }
            }
        }
    }

    /**
     * On the first display of an RTL section picker the last tab is selected
     */
    private boolean toUseInitSectionPickerPosition = true;

    private class CompositeRowAdapter extends RefreshableListLayoutAdapter {
        private List<CompositeRowHolder> mRowHolders;
        private boolean isVertical;
        private int additionalTypes;

        /**
         * additionalTypes is the number of dynamic row layouts. It enlarges the view type range
         * reported by getViewTypeCount.
         */
        public CompositeRowAdapter(List<CompositeRowHolder> rowHolders,
                                   boolean isVertical, int additionalTypes) {
            this.mRowHolders = rowHolders;
            this.isVertical = isVertical;
            this.additionalTypes = additionalTypes;
        }

        /**
         * Replaces only the row list. The caller must call notifyDataSetChanged afterwards.
         */
        public void setData(List<CompositeRowHolder> rowHolders) {
            this.mRowHolders = rowHolders;
        }

        @Override
        public void refreshData(ComponentMetaData componentMetaData) {
            // Pours the component's current holders into its rows in order, with each row taking
            // up to its original size. For example, rows of sizes 1, 1, 1 and 2 holders refill the
            // first two rows and leave the third row empty.
            List<ImageHolder> holders = componentsHolders.get(componentMetaData);
            int holderIndex = 0;
            int holderSize;
            CompositeRowHolder.InternalType internalType;
            for (CompositeRowHolder rowHolder : mRowHolders) {
                if (componentMetaData.equals(rowHolder.getItemMetaData())) {
                    holderSize = rowHolder.getSize();
                    internalType = rowHolder.getInternalType();
                    rowHolder.clearHolders();
                    // Keeps each row's original internal type, so a header row stays a header row.
                    for (int i = 0; i < holderSize && holderIndex < holders.size(); i++, holderIndex++) {
                        rowHolder.addHolder(holders.get(holderIndex), internalType);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mRowHolders.size();
        }

        @Override
        public CompositeRowHolder getItem(int position) {
            return mRowHolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable when the rows change.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            CompositeRowHolder item = getItem(position);
            int viewType = item.getItemMetaData().getComponentType().ordinal();

            if (item.getInternalType() != null) {
                int viewTypesOfComponentTypes = ComponentMetaData.ComponentType.values().length;
                int viewTypesOfInternalTypes = item.getInternalType().ordinal();
                viewType = viewTypesOfComponentTypes + viewTypesOfInternalTypes + 1;
            } else if (item instanceof CompositeDynamicRowHolder) {
                int viewTypesOfComponentTypes = ComponentMetaData.ComponentType.values().length;
                int viewTypesOfInternalTypes = CompositeRowHolder.InternalType.values().length;
                int viewTypesOfDynamicRows = ((CompositeDynamicRowHolder) item).getRowViewType();
                viewType = viewTypesOfComponentTypes + viewTypesOfInternalTypes + viewTypesOfDynamicRows;
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            // Reserves one type per component type and per internal type, plus one per dynamic row
            // layout.
            return ComponentMetaData.ComponentType.values().length + CompositeRowHolder.InternalType.values().length + additionalTypes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompositeRowHolder rowHolder = getItem(position);
            LayoutInflater inflater = null;
            ComponentMetaData componentMetaData = rowHolder.getItemMetaData();
            // Each case builds its view when no recycled view exists or when the recycled view's
            // tag is not this exact metadata object. Otherwise it keeps the recycled view and
            // skips init.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            int sidePadding = componentMetaData.getSidePadding();
            // These values are in dp. A nonzero combined top/bottom value overrides the separate
            // ones, and the values are converted to pixels in the non-header branch.
            int topPadding = componentMetaData.getTopBottonPadding() != 0 ? componentMetaData.getTopBottonPadding() : componentMetaData.getTopPadding();
            int bottomPadding = componentMetaData.getTopBottonPadding() != 0 ? componentMetaData.getTopBottonPadding() : componentMetaData.getBottomPadding();

            // Create header for the component
            if (rowHolder.getInternalType() == CompositeRowHolder.InternalType.HEADER) {
                // The header uses its own side padding from the header configuration and no
                // vertical padding.
                sidePadding = (componentMetaData.getHeader().getSidePadding() == 0) ? 0 : componentMetaData.getHeader().getSidePadding();
                int paddingInPx = OSUtil.convertDPToPixels(sidePadding);
                // A header view is built once for its component and then rebound with the current
                // header holder on every call.
                if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != componentMetaData) {
                    View componentLayout = new HeaderLayout(getContext());

                    componentLayout.setLayoutParams(params);
                    componentLayout.setPadding(paddingInPx, 0, paddingInPx, 0);

                    componentLayout.setTag(R.string.converted_logo_loader_custom_tag, componentMetaData);
                    ((HeaderLayout) componentLayout).init(componentMetaData.getHeader().getComponentLayout());
                    convertView = componentLayout;
                }

                ((HeaderLayout) convertView).setData(componentMetaData, rowHolder.getHolders().get(0));
                // The height comes from the header's aspect ratio and is applied before the header
                // content is filled in.
                ComponentsUtil.setComponentLayoutHeightSize(convertView, componentMetaData.getHeader().getAspectRatio());
                ((HeaderLayout) convertView).populateHeader();
            } else {
                sidePadding = OSUtil.convertDPToPixels(sidePadding);
                topPadding = OSUtil.convertDPToPixels(topPadding);
                bottomPadding = OSUtil.convertDPToPixels(bottomPadding);

                switch (componentMetaData.getComponentType()) {
                    case STANDINGS:
                    case FIXTURES:
                        // These views load their own content. init and load run only when a new
                        // view is built.
                        if (convertView == null || convertView.getTag(R.string.convereted_reactnative_component_tag) != componentMetaData) {
                            convertView = new ReactNativeComponent(getContext());
                            convertView.setLayoutParams(params);
                            convertView.setTag(R.string.convereted_reactnative_component_tag, componentMetaData);
                            ((ReactNativeComponent) convertView).init(componentMetaData);
                            ((ReactNativeComponent) convertView).load();
                        }
                        break;

                    case CAROUSEL:
                        if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != componentMetaData) {
                            convertView = new CarouselLayout(getContext());
                            convertView.setLayoutParams(params);
                            convertView.setTag(R.string.converted_logo_loader_custom_tag, componentMetaData);
                            ((StandAloneComponentLayout) convertView).init(componentMetaData, (ArrayList<ImageHolder>) rowHolder.getHolders());
                            // The carousel receives the row's holders at build time only, and its
                            // height follows the cell aspect ratio.
                            ComponentsUtil.setComponentLayoutHeightSize(convertView, componentMetaData.getCellAspectRatio());
                        }
                        break;

                    case BUTTON:
                        // The button receives no list layout params here and loads itself once
                        // when it is built.
                        if (convertView == null || convertView.getTag(R.string.converted_button_component_tag) != componentMetaData) {
                            convertView = new ButtonComponent(getContext());
                            convertView.setTag(R.string.converted_button_component_tag, componentMetaData);
                            ((ButtonComponent) convertView).init(componentMetaData);
                            ((ButtonComponent) convertView).load();
                        }
                        break;

                    case HORIZONTAL_LIST:
                        if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != componentMetaData) {
                            // The metadata is marked horizontal before the recycler layout is
                            // initialized with it.
                            componentMetaData.setIsVertical(false);

                            RecyclerListLayout listLayout = new RecyclerListLayout(getContext());
                            listLayout.setLayoutParams(params);
                            listLayout.setTag(R.string.converted_logo_loader_custom_tag, componentMetaData);
                            convertView = listLayout;
                            ((StandAloneComponentLayout) listLayout).init(componentMetaData, (ArrayList<ImageHolder>) rowHolder.getHolders());
                            ComponentsUtil.setComponentLayoutHeightSize(listLayout, componentMetaData.getAspectRatio());
                        }
                        break;

                    case RECYCLER_VIEW:
                        // skip RECYCLER_VIEW vertical component
                        if (componentMetaData.isVertical()) {
                            APLogger.error(CompositeComponentListLayout.class.getSimpleName(), "Composite component not supported RECYCLER_VIEW vertical component");
                            // Vertical recycler rows return the recycled view unchanged.
                            return convertView;
                        }

                        if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != componentMetaData) {
                            convertView = new RecyclerListLayout(getContext());
                            convertView.setLayoutParams(params);
                            convertView.setTag(R.string.converted_logo_loader_custom_tag, componentMetaData);
                            ((RecyclerListLayout) convertView).init(componentMetaData);
                            ComponentsUtil.setComponentLayoutHeightSize(convertView, componentMetaData.getAspectRatio());
                            ((RecyclerListLayout) convertView).load();
                        }
                        break;

                    case LIST:
                        // A LIST row holds exactly one holder. Enum.valueOf requires its "cell
                        // type" extension to be a CellItemType name, and throws for anything else.
                        ImageHolder holder = rowHolder.getHolders().get(0);
                        GenericAppConstants.CellItemType cellItemType = GenericAppConstants.CellItemType.valueOf(holder.getExtension("cell type"));
                        ComponentsUtil.CellViewHolder cellViewHolder = null;
                        if (convertView != null) {
                            // The view holder tag key is looked up by resource name, as it is when
                            // the tag is stored below.
                            cellViewHolder = (ComponentsUtil.CellViewHolder) convertView.getTag(OSUtil.getStringResourceIdentifier("converted_cell_view_holder"));
                        }

                        // if reuse requires to change the cell type from the inflated one we need to invalidate it
                        if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != componentMetaData.getComponentStyle().getCellLayout().name() ||
                                cellViewHolder != null && cellViewHolder.cellType != null && cellViewHolder.cellType != cellItemType) {

                            // A new wrapper is built when the recycled view used another cell
                            // layout or was built for another cell type, so a row never reuses
                            // views of the wrong shape.
                            convertView = new LinearLayout(getContext());
                            convertView.setTag(R.string.converted_logo_loader_custom_tag, componentMetaData.getComponentStyle().getCellLayout().name());

                            inflater = LayoutInflater.from(getContext());
                            // Inflated with the parent but not attached, so the list's layout
                            // params are applied and the wrapper adds the view itself.
                            View itemView = inflater.inflate(componentMetaData.getComponentStyle().getCellLayoutId(), parent, false);

                            if (AppData.isUIBuilder()) {
                                int listWidth = parent.getWidth();
                                int horizontalPadding = sidePadding;
                                // In UI builder mode the height is (list width - 2 × side padding)
                                // × aspect ratio. For example, 1080 px wide, 32 px sides and ratio
                                // 0.5 gives 508 px.
                                itemView.getLayoutParams().height = (int) ((listWidth - horizontalPadding * 2) *
                                        componentMetaData.getCellAspectRatio());
                            }

                            ((LinearLayout) convertView).addView(itemView);

                            // The view holder is cached on the wrapper, so later binds skip the
                            // findViewById work.
                            cellViewHolder = ComponentsUtil.createCellViewHolder(itemView, holder, cellItemType);
                            convertView.setTag(OSUtil.getStringResourceIdentifier("converted_cell_view_holder"), cellViewHolder);
                        }

                        if (componentMetaData.getBackgroundColor() != null) {
                            // The color is looked up as a color resource by its configured name.
                            convertView.setBackgroundColor(getResources().getColor(OSUtil.getColorResourceIdentifier(componentMetaData.getBackgroundColor())));
                        }

                        convertView.setLayoutParams(params);

                        // Top padding only for the first cell
                        convertView.setPadding(sidePadding, rowHolder.isFirstInComponent() ? topPadding : 0,
                                sidePadding, bottomPadding);
                        // The click listener is replaced on every bind, so a recycled view opens
                        // the holder of its current row.
                        convertView.setOnClickListener(new CellClickListener(convertView.getContext(), convertView, holder, componentMetaData.getTargetScreen()));

                        IconSetter iconSetter = null;
                        if (FamilyIntegration.isFamilyIntegrated(componentMetaData.getLayoutFamily())) {
                            // blockingFirst waits on the calling thread, which is the UI thread
                            // here, until the repository emits an icon setter.
                            iconSetter = componentRepository.getIconSetter(componentMetaData, cellItemType).blockingFirst();
                        }

                        // Fills the cached views with this row's holder data.
                        ComponentsUtil.populateCellViewHolder(getContext(), convertView, componentMetaData, holder, cellViewHolder, cellItemType, iconSetter);
                        break;

                    case GENERIC_COMPONENT:
                        break;

                    case GRID:
                        // here each holder represents a single grid cell
                        List<ImageHolder> holders = rowHolder.getHolders();
                        // stays the row params when there are no cells
                        AbsListView.LayoutParams cellLayoutParams = params;
                        // Grid cells are inflated again on every bind. A recycled row is emptied
                        // first, so cells from an earlier row do not pile up.
                        if (convertView == null) {
                            convertView = new LinearLayout(getContext());
                            // set convertView layout params
                            convertView.setLayoutParams(params);
                            ((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
                            ((LinearLayout) convertView).setGravity(Gravity.CENTER);
                        } else {
                            // remove all inflated views, they are inflated again below
                            ((ViewGroup) convertView).removeAllViews();
                        }


                        // set convertView background color
                        if (componentMetaData.getBackgroundColor() != null) {
                            convertView.setBackgroundColor(getResources().getColor(OSUtil.getColorResourceIdentifier(componentMetaData.getBackgroundColor())));
                        }

                        convertView.setPadding(sidePadding, rowHolder.isFirstInComponent() ? topPadding : 0,
                                sidePadding, bottomPadding);

                        // Spacer width between cells is the inner spacing, and each spacer matches
                        // the row height.
                        LinearLayout.LayoutParams layoutParamsVerticalDivider = new LinearLayout.LayoutParams(OSUtil.convertDPToPixels(componentMetaData.getInnerSpacing()), ViewGroup.LayoutParams.MATCH_PARENT);

                        // ensure every column has a holder (missing cells are null)
                        int numOfColumns = componentMetaData.getComponentStyle().getNumOfColumns();
                        addExtraCells(holders, numOfColumns);

                        for (int index = 0; index < holders.size(); index++) {
                            View itemView = LayoutInflater.from(getContext()).inflate(componentMetaData.getComponentStyle().getCellLayoutId(),
                                    parent, false);

                            final ImageHolder cellHolder;
                            if(componentMetaData.isRTL()) {
                                // In RTL mode cells are placed in reverse order, so the first
                                // holder ends up rightmost.
                                cellHolder = holders.get(holders.size() - 1 - index);
                            } else {
                                cellHolder = holders.get(index);
                            }

                            // Calculate the width for single row cell
                            int innerSpacing = OSUtil.convertDPToPixels(componentMetaData.getInnerSpacing());
                            int totalMargins = sidePadding * 2 + innerSpacing * (numOfColumns - 1);
                            int containerWidth = parent.getWidth();
                            int halfSides = mLeftPadding + mRightPadding;
                            // For example, 1080 px container, 16 px side padding, 8 px spacing, 3
                            // columns and 32 px list padding gives (1080 − 48 − 32) / 3 = 333 px
                            // per cell.
                            int cellWidth = (containerWidth - totalMargins - halfSides) / numOfColumns;

                            // fill a single grid cell data
                            if (cellHolder != null) {
                                // In UI builder mode, cell population also gets a layout name and
                                // an icon setter when the family is integrated.
                                if (GenericAppConfigurationUtil.isUIBuilder()) {
                                    IconSetter grid_iconSetter = null;
                                    if (FamilyIntegration.isFamilyIntegrated(componentMetaData.getLayoutFamily())) {
                                        grid_iconSetter = componentRepository.getIconSetter(componentMetaData,
                                                GenericAppConstants.CellItemType.valueOf(cellHolder.getExtension("cell type"))).blockingFirst();
                                    }
                                    ComponentsUtil.populateCellData(cellHolder, null, itemView, false, componentMetaData,
                                            componentMetaData.getComponentStyle().getCellLayout().name(), componentMetaData.getTargetScreen(), grid_iconSetter);
                                } else {
                                    ComponentsUtil.populateCellData(cellHolder, null, itemView, false, componentMetaData, componentMetaData.getTargetScreen());
                                }

                                // The image view is located by a resource name derived from the
                                // holder. Cells without that view skip image loading.
                                ImageView imageView = (ImageView) itemView.findViewById(OSUtil.getResourceId(ComponentsUtil.getImageViewName(cellHolder)));
                                if (imageView != null) {
                                    ComponentsUtil.loadScaledImage(getContext(), imageView, cellHolder, componentMetaData.getCellPlaceholder());
                                }
                            } else {
                                if (GenericAppConfigurationUtil.isUIBuilder()) {
                                    // In UI builder mode an empty cell is hidden but keeps its
                                    // width, so the remaining cells stay aligned to their columns.
                                    itemView.setVisibility(View.INVISIBLE);
                                }
                            }

                            // define layout parameters for each grid cell
                            cellLayoutParams = new AbsListView.LayoutParams(cellWidth, AbsListView.LayoutParams.MATCH_PARENT);

                            // Width is fixed first, then the height is derived from the cell
                            // aspect ratio.
                            itemView.setLayoutParams(cellLayoutParams);
                            ComponentsUtil.setComponentLayoutHeightSize(itemView, componentMetaData.getCellAspectRatio());
                            ((LinearLayout) convertView).addView(itemView);

                            // add vertical divider for all cells but the last one
                            if (index < holders.size() - 1) {
                                // A row of n cells gets n − 1 dividers. The divider image is
                                // applied only when a key is configured.
                                LinearLayout verticalDivider = new LinearLayout(getContext());
                                verticalDivider.setLayoutParams(layoutParamsVerticalDivider);
                                String backgroundImageUrl = componentMetaData.getComponentStyle().getDividerBackgroundImageKey();
                                if (StringUtil.isNotEmpty(backgroundImageUrl)) {
                                    int backgroundImageResId = OSUtil.getDrawableResourceIdentifier(backgroundImageUrl);
                                    verticalDivider.setBackgroundResource(backgroundImageResId);
                                }
                                ((LinearLayout) convertView).addView(verticalDivider);
                            }
                        }

                        // add top and bottom padding. Top is added only to first component and bottom is added to all
                        int newHeight = cellLayoutParams.height + bottomPadding + (rowHolder.isFirstInComponent() ? topPadding : 0);
                        // For example, with cell height 300, bottom 10 and top 20: the first row
                        // is 330 and later rows are 310. With top padding 0, the padding check
                        // replaces the first row's height with 300 + 0.
                        if (rowHolder.isFirstInComponent() && convertView.getPaddingTop() == 0) {
                            newHeight = cellLayoutParams.height + topPadding;
                        } else if (!rowHolder.isFirstInComponent() && convertView.getPaddingTop() != 0) {
                            newHeight = cellLayoutParams.height - topPadding;
                        }

                        // A new params object replaces the row's height with the value computed
                        // above.
                        convertView.setLayoutParams(new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, newHeight));
                        break;

                    case WEB_VIEW:
                        // In UI builder mode the web view starts at the parent's height and then
                        // follows the cell aspect ratio when it is positive. Otherwise it wraps
                        // its content.
                        if (convertView == null || convertView.getTag(R.string.convereted_webview_component_tag) != componentMetaData) {
                            convertView = new WebViewComponent(getContext());

                            if (GenericAppConfigurationUtil.isUIBuilder()) {
                                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                        parent.getHeight()));
                                // adjust height based on aspectRatio
                                if (componentMetaData.getCellAspectRatio() > 0) {
                                    ComponentsUtil.setComponentLayoutHeightSize(convertView, componentMetaData.getCellAspectRatio());
                                }
                            } else {
                                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                        AbsListView.LayoutParams.WRAP_CONTENT));
                            }
                            convertView.setTag(R.string.convereted_webview_component_tag, componentMetaData);
                            ((WebViewComponent) convertView).init(componentMetaData);
                            ((WebViewComponent) convertView).load();
                        }
                        break;

                    case IMAGE_VIEW:
                        // IMAGE_VIEW uses the same tag key as WEB_VIEW, and the two are separated
                        // by matching the metadata object.
                        if (convertView == null || convertView.getTag(R.string.convereted_webview_component_tag) != componentMetaData) {
                            convertView = new ImageViewComponent(getContext());
                            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                    AbsListView.LayoutParams.MATCH_PARENT));
                            convertView.setTag(R.string.convereted_webview_component_tag, componentMetaData);
                            ((ImageViewComponent) convertView).init(componentMetaData);
                            ((ImageViewComponent) convertView).load();
                        }
                        break;

                    case BANNER:
                        // An inline ad: the banner frame around the component's ad view.
                        if (convertView == null || convertView.getTag(R.string.converted_logo_loader_custom_tag) != componentMetaData) {
                            // The ad view is created once, when the banner view is first built for
                            // this component.
                            convertView = new BannerComponent(getContext());
                            convertView.setTag(R.string.converted_logo_loader_custom_tag, componentMetaData);
                            ((BannerComponent) convertView).init(componentMetaData.getComponentStyle(), new DFPAdView(getContext(), componentMetaData).getAdView());
                        }
                        break;

                    case SECTION_PICKER:
                        // The picker view is rebuilt on every bind, fed from the component's
                        // current holders in componentsHolders.
                        convertView = new SectionPickerComponent(getContext());
                        convertView.setPadding(sidePadding, rowHolder.isFirstInComponent() ? topPadding : 0,
                                sidePadding, bottomPadding);

                        @SuppressWarnings("unchecked")
                        ArrayList<ImageHolder> holders2 = (ArrayList<ImageHolder>) componentsHolders.get(componentMetaData);
                        int selectedIndex;
                        // The very first bind of an RTL picker selects the last tab. After that,
                        // the remembered position is used.
                        if (toUseInitSectionPickerPosition && componentMetaData.isRTL()) {
                            selectedIndex = holders2.size() - 1;
                        } else {
                            selectedIndex = selectedSectionPickerTabPosition;
                        }
                        ((SectionPickerComponent)convertView).init(componentMetaData, holders2, selectedIndex);
                        ((SectionPickerComponent)convertView).setSelectionChangedListener(sectionPicker);
                        ((SectionPickerComponent)convertView).onHoldersDataLoaded();
                        // Cleared after the first picker bind, whether or not the RTL branch was
                        // taken.
                        toUseInitSectionPickerPosition = false;
                        break;
                    case DYNAMIC_COMPONENT_LIST:
                        // Dynamic rows are built by the util from the row's relative position, its
                        // cells and the total row count.
                        CompositeDynamicRowHolder dynamicHolder = (CompositeDynamicRowHolder) rowHolder;

                        convertView = DynamicListComponentUtil.getAdapterView(dynamicHolder.getRelativePosition(), convertView, parent, componentMetaData, dynamicHolder.getCells(), isVertical, getCount());
                        // The metadata tag is set on whatever view the util returns.
                        convertView.setTag(R.string.convereted_dynamic_component_tag, componentMetaData);

                        break;

                }
            }
            return convertView;
        }
    }

    /**
     * Adapter whose rows of a single component can be refreshed with newly loaded holders
     */
    protected abstract class RefreshableListLayoutAdapter extends BaseAdapter {
        /**
         * Refreshes the rows of the given component with its current holders
         */
        abstract void refreshData(ComponentMetaData distinctMetaData);
    }


    /**
     * Special case for collection/category/ itm list /section picker component
     * Iterates over all collection/category/item list results and create holder list
     */
    private class ModelTaskListener extends BaseTaskListener<APModel> {
        /**
         * Each constructor passes its metadata to BaseTaskListener, which decides where the
         * results are stored.
         */
        public ModelTaskListener(ComponentMetaData componentMetaData) {
            super(componentMetaData);
        }

        public ModelTaskListener(ComponentMetaData containerComponentMetaData, ComponentMetaData componentMetaData) {
            super(containerComponentMetaData, componentMetaData);
        }

        @Override
        protected List<ImageHolder> parseResultToImageHolders(APModel result) {
            // Stays empty for source types not handled below, although a header holder may still
            // be appended.
            List<ImageHolder> holders = new ArrayList<>();

            // generate holder lists based on data source type
            switch (mComponentMetaData.getSourceType()) {
                case COLLECTION:
                    // load background image from collection image json
                    ComponentsUtil.loadBackgroundImage(result.getImage_json(mComponentMetaData.getBackgroundImageKey()), backgroudView, mComponentMetaData);
                    holders = getImageHolders(result);

                    // A picker also starts its first tab's load after its own holders are built.
                    if (mComponentMetaData.getComponentType() == ComponentMetaData.ComponentType.SECTION_PICKER) {
                        handleSectionPickerComponent(result);
                    }
                    break;

                case CATEGORY:
                    // load background image from category image json
                    ComponentsUtil.loadBackgroundImage(result.getImage_json(mComponentMetaData.getBackgroundImageKey()), backgroudView, mComponentMetaData);
                    holders = getImageHolders(result);

                    // handle sub categories section picker
                    if (mComponentMetaData.getComponentType() == ComponentMetaData.ComponentType.SECTION_PICKER) {
                        handleSectionPickerComponent(result);

                    } else {
                        // Add parent as first cell
                        if (mComponentMetaData.isAddParentAsFirstCell()) {
                            // Prefixing the model's ui tag marks the parent cell as unclickable
                            // before its holder is created.
                            if (mComponentMetaData.isParentCellUnclickable()) {
                                ((APCategory) result).setUi_tag("unclickable_" + ((APCategory) result).getUi_tag());
                            }

                            // The parent cell goes to index 0, ahead of the child items.
                            holders.add(0, ImageHoldersUtil.createCategoryHolder((APCategory) result, mComponentMetaData, flatImagesKeysList.toArray(new String[flatImagesKeysList.size()])));
                        }
                    }
                    break;

                case ITEM_LIST:
                    // ITEM_LIST results are read as categories.
                    holders = ImageHoldersUtil.createCategoryImageHolders((APCategory) result, mComponentMetaData,
                            flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));
                    break;
                case CHANNEL:
                    holders = ImageHoldersUtil.createProgramsHolders(((APProgramsGuide) result).getPrograms(), mComponentMetaData,
                            flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));
                    break;
            }

            // handle header holder
            if (mComponentMetaData.getHeader() != null) {
                String headerTitle;

                // component title first, then promotion title, then name
                if (StringUtil.isNotEmpty(mComponentMetaData.getTitle())) {
                    // The header title uses the component title first, then the promotion title,
                    // then the name.
                    headerTitle = mComponentMetaData.getTitle();
                } else if (StringUtil.isNotEmpty(result.getPromotion_title())) {
                    headerTitle = result.getPromotion_title();
                } else {
                    headerTitle = result.getName();
                }

                // The header holder is appended at the end. setAdapter's createHeaderHolder finds
                // it and removes it.
                holders.add(ImageHoldersUtil.createHeaderHolder(headerTitle, mComponentMetaData.getHeader()));
            }

            return holders;
        }

        @Override
        protected String getColorFromResult(APModel result) {
            // The model color is used as the component background color in onTaskComplete.
            return result.getColor();
        }

        @Override
        protected String getNameFromResult(APModel result) {
            // Becomes the component title in UI builder mode.
            return result.getName();
        }
    }

    /**
     * Special case for Atom/Section picker component
     */
    private class AtomFeedTaskListener extends BaseTaskListener<APAtomFeed> {
        public AtomFeedTaskListener(ComponentMetaData componentMetaData) {
            super(componentMetaData);
        }

        public AtomFeedTaskListener(ComponentMetaData containerComponentMetaData, ComponentMetaData componentMetaData) {
            super(containerComponentMetaData, componentMetaData);
        }

        @Override
        protected List<ImageHolder> parseResultToImageHolders(APAtomFeed result) {
            List<ImageHolder> holders = new ArrayList<>();
            // Only the ATOM_FEED source builds entry holders. Any other source starts from an
            // empty list.
            if (mComponentMetaData.getSourceType().equals(ComponentMetaData.DataSourceType.ATOM_FEED)) {
                holders = ImageHoldersUtil.createAtomFeedImageHolders(result, mComponentMetaData, flatImagesKeysList.toArray(new String[flatImagesKeysList.size()]));

                // nothing to add: no entries, no parent cell and not a section picker
                if (holders.size() == 0 && !mComponentMetaData.isAddParentAsFirstCell() && mComponentMetaData.getComponentType() != ComponentMetaData.ComponentType.SECTION_PICKER) {
                    // Returns before the header is added, so an empty plain feed yields no rows at
                    // all.
                    return holders;
                }
            }

            // Add header if needed
            if (mComponentMetaData.getHeader() != null) {
                // The header title is the feed title, or the component title when the feed has
                // none.
                holders.add(ImageHoldersUtil.createHeaderHolder(StringUtil.isNotEmpty(result.getTitle()) ? result.getTitle() : mComponentMetaData.getTitle(), result));
            }

            // Add parent as first cell
            if (mComponentMetaData.isAddParentAsFirstCell()) {
                // Inserted at index 0 after the header was appended, so the header holder stays
                // last.
                holders.add(0, ImageHoldersUtil.createAtomEntryImageHolder(result, mComponentMetaData, flatImagesKeysList.toArray(new String[flatImagesKeysList.size()])));
            }

            // Handle sub categories section picker
            if (mComponentMetaData.getComponentType() == ComponentMetaData.ComponentType.SECTION_PICKER) {
                // Starts the first tab's load for a picker fed by an atom feed.
                handleSectionPickerComponent(result);
            }

            return holders;
        }

        @Override
        protected String getColorFromResult(APAtomFeed result) {
            // Atom feeds supply no color.
            return null;
        }

        @Override
        protected String getNameFromResult(APAtomFeed result) {
            return result.getTitle();
        }
    }


    /**
     * Built in setupScrollListener. It reports the scroll offsets of whichever list init found.
     */
    private ScrollHelper mScrollHelper;
    /**
     * Sends each scroll step to every immediate child row of the scrolled group.
     */
    private ScrollHelper.Listener mScrollHelperCB = new ScrollHelper.Listener() {
        @Override
        public void onScrolledBy(ViewGroup vg, int primaryScroll, int secondaryScroll) {

            // Each immediate child gets the event. The first OnScrollListener
            // found inside a child receives it, along with that child.
            for (int i = 0; i < vg.getChildCount(); i++) {

                // we check only immediate's children of the ViewGroup
                View child = vg.getChildAt(i);

                // the parallax scroll callback is recursively dispatched into ViewGroups
                // until a scroll listener view is found.
                dispatchOnScrollEvent(child, child, i);
            }
        }
    };

    /**
     * Called from init after the list field is set, so the helper watches the right list. A
     * resolution of 80 is passed to the builder.
     */
    private void setupScrollListener() {
        ScrollHelper.Builder builder = new ScrollHelper.Builder();
        builder.setScrollResolution(80).setScrollListener(mScrollHelperCB);
        if (list != null) {
            builder.setScrollable(list);
        } else if (horizontalList != null) {
            builder.setScrollable(horizontalList);
        }
        mScrollHelper = builder.build();
    }

    /**
     * callback recursively dispatched until a view implementing OnScrollListener is found
     */
    private void dispatchOnScrollEvent(View root, View view, int pos) {
        // A listener receives the top-level row view, cast to ViewGroup, and its index. Descent
        // stops at a listener, but sibling branches are still visited, so every listener not
        // nested inside another listener gets the event.
        if (root instanceof OnScrollListener) {
            OnScrollListener listener = (OnScrollListener) root;
            listener.onScroll((ViewGroup) view, pos);

        } else if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;

            for (int i = 0; i < vg.getChildCount(); i++) {
                dispatchOnScrollEvent(vg.getChildAt(i), view, pos);
            }
        }
    }


    private void requestRefreshTask(Date switchDate) {
        // Schedules only a future date that is earlier than any reload already pending. For
        // example, if a reload is pending in 10 minutes, a new expiry in 5 minutes replaces it and
        // one in 20 minutes is ignored.
        if (switchDate != null && switchDate.after(new Date()) && (refreshDate == null || refreshDate.after(switchDate))) {
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }

            refreshDate = switchDate;
            // The Timer runs on its own thread. The weak reference keeps it from holding the
            // layout, and post moves the reload onto the UI thread.
            refreshTimer = new Timer();
            final WeakReference<CompositeComponentListLayout> weakThis = new WeakReference<>(this);
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CompositeComponentListLayout layoutRef = weakThis.get();
                    if (layoutRef != null) {
                        layoutRef.post(new Runnable() {
                            @Override
                            public void run() {
                                CompositeComponentListLayout layoutRef = weakThis.get();
                                if (layoutRef != null) {
                                    // Clears the date before reloading, so that results from the
                                    // reload can schedule a new refresh.
                                    layoutRef.clearRefreshTask(true);
                                    layoutRef.reload();
                                }
                            }
                        });
                    }
                }
            }, refreshDate);
        }
    }

    /**
     * Passing false keeps refreshDate, so resume can still act on the pending expiry.
     */
    private void clearRefreshTask(boolean clearDate) {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (clearDate) {
            refreshDate = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Stops the timer while paused but remembers when the data expires.
        clearRefreshTask(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Acts only when no timer is running and a date is remembered. A past date reloads at
        // once. A future date is cleared first, because requestRefreshTask accepts only a date
        // earlier than refreshDate, and an equal date would be refused.
        if (refreshTimer == null) {
            if (refreshDate != null) {
                if (refreshDate.before(new Date())) {
                    reload();
                } else {
                    Date tempDate = refreshDate;
                    clearRefreshTask(true);
                    requestRefreshTask(tempDate);
                }
            }
        }
    }
}
