/*
 * Base RecyclerView adapter for image-holder cells. Subclasses map an adapter position to a list
 * index with calcPosition, and both the view-type lookup and binding use that mapping. The view
 * type is the ordinal of the cell's "cell type" extension, and binding fills the cell data and
 * then loads a scaled image. The context is held weakly, so image loading is skipped once it is
 * gone.
 */
package com.calletro.genericapp.components.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.loader.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class RecyclerBaseAdapter<T extends ComponentsUtil.CellViewHolder> extends RecyclerView.Adapter<ComponentsUtil.CellViewHolder> {
    protected List<ImageLoader.ImageHolder> holdersList;
    protected ComponentMetaData metadata;
    /**
     * Weak, so the adapter does not keep the context alive.
     */
    protected WeakReference<Context> context;

    public RecyclerBaseAdapter(Context context, ComponentMetaData metadata, List<ImageLoader.ImageHolder> list) {
        this.holdersList = list;
        this.metadata = metadata;
        this.context = new WeakReference<>(context);
    }

    @Override
    public int getItemViewType(int position) {
        // The position is mapped before holdersList is indexed, so calcPosition must return an
        // index within the list.
        position = calcPosition(position);

        int cellTypeIndex = 0;

        try {
            // Any failure, such as a missing or unknown extension value or a bad index, falls back
            // to type 0, the first CellItemType.
            cellTypeIndex = GenericAppConstants.CellItemType.valueOf(holdersList.get(position).getExtension("cell type")).ordinal();
        } catch (Exception ignored) {}

        return cellTypeIndex;
    }

    @Override
    public void onBindViewHolder(ComponentsUtil.CellViewHolder holder, int position) {
        position = calcPosition(position);

        ImageLoader.ImageHolder imageHolder = holdersList.get(position);

        ComponentsUtil.populateCellData(holdersList.get(position), null, holder.itemView, false, metadata, metadata.getTargetScreen());

        //The holder may not have an image view yet; look it up by the cell's image view id.
        if (holder.imageView == null) {
            holder.imageView = (ImageView) holder.itemView.findViewById(ComponentsUtil.getImageViewId(imageHolder));
        }

        if (holder.imageView != null && context.get() != null) {
            // Clearing the drawable first stops a recycled view from showing the previous cell's
            // image while the new one loads.
            holder.imageView.setImageDrawable(null);

            ComponentsUtil.loadScaledImage(context.get(), holder.imageView, imageHolder, metadata.getCellPlaceholder());
        }

    }

    protected abstract int calcPosition(int position);

}
