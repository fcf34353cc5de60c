/*
 * Base view for screen components whose layout comes from metadata. init sets the layout direction
 * from the app setting. It then either inflates the layout named by the component metadata or,
 * when a subclass says no inflation is needed, passes the recycled view to a hook. Metadata must
 * be set before inflation, since sizing reads its aspect ratio. The class also trims and pads
 * image holder lists, shows empty text, and builds broadcaster and favorite holders. While
 * attached to a window, it observes the lifecycle of a fragment or of its context.
 */
package com.calletro.genericapp.components.views;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.AppData;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.ui.CustomTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ComponentLayout extends RelativeLayout implements LifecycleObserver {

    AsyncTaskListener componentDataLoadedListener;
    ImageView backgroudView;
    /**
     * True until the first layout pass, so the height sizing in onLayout runs once per instance.
     */
    boolean flag = true;
    private ComponentMetaData mMetaData;
    /**
     * Set by subclasses after inflation; displayEmptyTextView does nothing while it is null.
     */
    CustomTextView emptyText;
    /**
     * Weak so this view does not keep a fragment alive; get returns null once the fragment is
     * collected.
     */
    private WeakReference<Fragment> fragmentContainer;

    public abstract void load();

    public ComponentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentLayout(Context context) {
        super(context);
    }

    public void init(ComponentMetaData componentMetaData) {
        setLayoutDirection(AppData.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        if (shouldInflateLayout(componentMetaData)) {
            handleInflateVIew(componentMetaData);
        } else {
            // Subclasses override this hook; here it does nothing, and metadata is not stored on
            // this path.
            handleRecycledVIew(componentMetaData);
        }
    }

    protected void handleRecycledVIew(ComponentMetaData componentMetaData){

    }

    protected void handleInflateVIew(ComponentMetaData componentMetaData) {
        // Stored first because getMetaData below and inflateComponentLayout both read it.
        setMetaData(componentMetaData);

        ComponentMetaData.ComponentType componentType = getMetaData().getComponentType();

        String layoutName = getMetaData().getComponentStyle().getComponentLayout();

        int layoutID;

        // UI builder configurations resolve the id from the layout name alone; others also use the
        // component type.
        if (GenericAppConfigurationUtil.isUIBuilder()) {
            layoutID = getMetaData().getComponentStyle().getComponentUiBuilderLayoutId(layoutName);
        } else {
            layoutID = getMetaData().getComponentStyle().getComponentLayoutId(componentType, layoutName);
        }

        inflateComponentLayout(layoutID);
    }

    /**
     * This methods decides whether it's required to inflate a view in recycled views scenarios
     * @param componentMetaData
     * @return true by default
     */
    protected boolean shouldInflateLayout(ComponentMetaData componentMetaData) {
        return true;
    }


    protected void inflateComponentLayout(int layoutID) {
        inflateComponentLayout(layoutID, true);
    }

    protected View inflateComponentLayout(int layoutID, boolean isAttach) {
        View view = LayoutInflater.from(getContext()).inflate(layoutID, this, isAttach);
        // Sizes the inflated view's height from the metadata aspect ratio.
        ComponentsUtil.setComponentLayoutHeightSize(view, mMetaData.getAspectRatio());
        return view;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (flag) {
            // Sizes this view's height once, before the first layout pass of the parent class.
            ComponentsUtil.setComponentLayoutHeightSize(this);
            flag = false;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public ComponentMetaData getComponentMetaData() {
        return getMetaData();
    }

    public ComponentMetaData getMetaData() {
        return mMetaData;
    }

    public void setMetaData(ComponentMetaData metaData) {
        mMetaData = metaData;
    }

    public static void removeExtraItems(List<ImageHolder> holders, int maxItems) {

        // A limit of zero or less means no limit.
        if (maxItems <= 0) return;

        if (holders.size() > maxItems) {
            int delta = holders.size() - maxItems;
            for (int i = 0; i < delta; i++) {
                // Removing at index maxItems repeatedly drops the tail; with seven items and a
                // limit of five, delta is 2 and index 5 is removed twice, leaving five.
                holders.remove(maxItems);
            }
        }

    }

    protected void displayEmptyTextView(boolean show) {
        if (emptyText != null) {
            if (show) {
                emptyText.setVisibility(View.VISIBLE);
                // Without an empty-text key in the metadata, the view is shown with whatever text
                // it already holds.
                if (getMetaData().getEmptyText() != null) {
                    emptyText.setText(StringUtil.getTextFromKey(getMetaData().getEmptyText()));
                }
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    protected ArrayList<ImageHolder> getBroadcastersHolders(ComponentMetaData metaData) {
        ComponentsUtil.setComponentBackgroundColor(getContext(), metaData, null, backgroudView);
        return ImageHoldersUtil.createBroadcasterImageHolders(AppData.getAPAccount().getBroadcasters());
    }

    protected ArrayList<ImageHolder> getFavoritesHolders(ComponentMetaData metaData) {

        ComponentsUtil.setComponentBackgroundColor(getContext(), metaData, null, backgroudView);

        // Each favorite's URL is replaced by the one derived from the metadata when that lookup
        // returns non-null.
        ArrayList<ImageHolder> holders = FavoritesClientUtil.getFavorites();

        for (ImageHolder holder : holders) {
            String imageURL = ComponentsUtil.getImageUrlFromMetadata(holder, metaData);
            if(imageURL !=null){
                holder.setUrl(imageURL);
            }

        }

        return holders;
    }

    public void setFragmentContainer(Fragment fragment) {
        this.fragmentContainer = new WeakReference<>(fragment);
    }

    public Fragment getFragmentContainer() {
        // Throws NullPointerException if setFragmentContainer was never called, and returns null
        // after the fragment is collected.
        return fragmentContainer.get();
    }

    public void setComponentDataLoadedListener(AsyncTaskListener componentDataLoadedListener) {
        this.componentDataLoadedListener = componentDataLoadedListener;
    }

    public AsyncTaskListener getComponentDataLoadedListener() {
        return componentDataLoadedListener;
    }

    protected void addExtraCells(List<ImageHolder> holders, int columnsCount) {
        int itemsCount = holders.size();

        // Pads the list to a multiple of columnsCount with empty cells of type NONE; seven items
        // in three columns gives 7 % 3 = 1, so two cells are added for nine in all. columnsCount
        // must be non-zero, as the modulo throws ArithmeticException on zero.
        int delta = itemsCount % columnsCount == 0 ? 0 : (columnsCount - itemsCount % columnsCount);

        for (int i = 0; i < delta; i++) {
            ImageHolder holder = new ImageHolder(null);
            holder.setExtension("cell type", GenericAppConstants.CellItemType.NONE.toString());
            holders.add(holder);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observes the lifecycle only while attached; detaching removes the observer.
        subscribeForLifeCycleEvents();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unSubscribeFromLifeCycleEvents();
    }

    private void subscribeForLifeCycleEvents() {
        // Prefers the fragment's lifecycle when one is held and still alive; otherwise it uses the
        // context's lifecycle when the context is a LifecycleOwner, and if neither applies nothing
        // is observed.
        if (fragmentContainer != null && getFragmentContainer() != null) {
            getFragmentContainer().getLifecycle().addObserver(this);
        } else if (getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().addObserver(this);
        }
    }

    private void unSubscribeFromLifeCycleEvents() {
        // Makes the same choice as subscribing, so the observer is removed from the owner it was
        // added to, as long as the fragment reference has not been cleared in between.
        if (fragmentContainer != null && getFragmentContainer() != null) {
            getFragmentContainer().getLifecycle().removeObserver(this);
        } else if (getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().removeObserver(this);
        }
    }

}
