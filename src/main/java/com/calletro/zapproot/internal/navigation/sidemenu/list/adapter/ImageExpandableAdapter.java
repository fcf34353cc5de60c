/*
 * Supplies the groups and children of the expandable navigation list from a list of image holders,
 * each group holder carrying its own children list. Group rows show a title, an arrow driven by
 * string extensions and a highlight for the selected group. When images are shown, the group icon
 * is loaded and stored on the group holder. Child rows are built through the base class's
 * animation logic by way of getRealChildView. Each child row starts its own scaled image load,
 * passes the group's drawable to its listener, and cancels the load left on a recycled row.
 * Expanding a group asks the navigation list to scroll to it.
 */
package com.calletro.zapproot.internal.navigation.sidemenu.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.app.CustomApplication;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoaderListener;
import com.calletro.util.OSUtil;
import com.calletro.zapproot.AppResources;
import com.calletro.zapproot.internal.navigation.sidemenu.list.TwoLevelNavigationList;

import java.util.List;

public class ImageExpandableAdapter extends ExpandableTwoLevelAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Top-level holders: index i is group i, and each holder's children list gives that group's
     * child rows.
     */
    private List<ImageLoader.ImageHolder> holders;

    /**
     * Gives the child item layout name and the id of the image view inside it.
     */
    private ImageBaseAdapter.Mapper mapper;

    private int iconWidth;
    private int iconHeight;
    /**
     * Decides both whether icons are loaded and whether child image views are hidden.
     */
    private boolean showImages;
    private TwoLevelNavigationList navigationList2;
    /**
     * Position of the highlighted group; the first group starts highlighted.
     */
    private int selectedGroup = 0;
    private boolean selectedExpanded;

    public ImageExpandableAdapter(Context context, List<ImageLoader.ImageHolder> holders, ImageBaseAdapter.Mapper holderIdsMapper,
                                  TwoLevelNavigationList navigationList, boolean showImages)
    {
        this.context = context;
        this.holders = holders;
        this.showImages = showImages;

        this.inflater = LayoutInflater.from(this.context);
        this.mapper = holderIdsMapper;

        this.iconWidth = (int) context.getResources().getDimension(AppResources.DimenResources.navigation_list_child_icon_width);
        this.iconHeight = (int) context.getResources().getDimension(AppResources.DimenResources.navigation_list_child_icon_width);

        selectedExpanded = false;
        this.navigationList2 = navigationList;
        // Also handed to the base class, which reads the animation duration from it.
        setNavigationList(this.navigationList2);
    }
    @Override
    public int getGroupCount() {
        return this.holders.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupHolder(groupPosition);
    }

    public ImageLoader.ImageHolder getGroupHolder(int groupPosition) {
        return this.holders.get(groupPosition);
    }

    public ImageLoader.ImageHolder getChildHolder(int groupPosition, int childPosition) {
        return this.holders.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View view,
                             ViewGroup viewGroup)
    {
        final ImageLoader.ImageHolder holder = getGroupHolder(groupPosition);
        final String isExpandable = holder.getExtension("is_expandable");
        // A missing extension counts as not expandable; otherwise only "true", in any letter case,
        // makes the row expandable.
        boolean isExpandableItem = (isExpandable != null)
                ? Boolean.parseBoolean(isExpandable) : false;
        if (view == null) {
            view = this.inflater.inflate(AppResources.LayoutResources.drawer_list_item, viewGroup, false);
        }
        View res = view;
        TextView itemGroupTitle = (TextView)  res.findViewById(AppResources.IdResources.drawer_list_item_title);
        ImageView arrowImageView = (ImageView) res.findViewById(AppResources.IdResources.drawer_list_item_arrow);

        itemGroupTitle.setText(holder.getTitle());
        // "false" shows the down arrow and any other value the up arrow; without the extension the
        // arrow drawable is not set here.
        if (holder.getExtension("is_expanded") != null) {
            if (holder.getExtension("is_expanded").equals("false"))
                arrowImageView.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableResources.generic_list_item_arrow_down));
            else
                arrowImageView.setImageDrawable(context.getResources().getDrawable(AppResources.DrawableResources.generic_list_item_arrow_up));
        }
        if (groupPosition == selectedGroup) {
            // Only the selected feed in sidemenu should be highlighted
            itemGroupTitle.setTextColor(CustomApplication.getAppContext().getResources().getColor(AppResources.ColorResources.navigation_drawer_item_selected_color));
            itemGroupTitle.setTextSize(OSUtil.getUnscaledDimension("drawer_list_item_selected_text_size"));
        }
        else {
            // Default colors for items that are not selected
            itemGroupTitle.setTextColor(CustomApplication.getAppContext().getResources().getColor(AppResources.ColorResources.navigation_drawer_item_unselected_color));
            itemGroupTitle.setTextSize(OSUtil.getUnscaledDimension("drawer_list_item_text_size"));
        }

        // Visibility is set on every bind because a recycled row may come from a group of the
        // other kind.
        if (isExpandableItem)
            arrowImageView.setVisibility(View.VISIBLE);
        else
            arrowImageView.setVisibility(View.GONE);

        // A new loader is started on bind while the group holder has no drawable yet. Its result is
        // stored on the group holder, and that drawable is later passed to each child's image listener.
        if (showImages && holder.getDrawable() == null) {
            ImageLoader imageLoader = new ImageLoader(new
                    ImageLoader.APImageListener(){
                        @Override
                        public void onTaskComplete(ImageLoader.ImageHolder[] result) {
                            applyHolders(result);
                        }

                        @Override
                        public void onTaskStart() {

                        }

                        @Override
                        public void handleException(Exception exception) {
                        }

                        @Override
                        public void onRequestSent(ImageLoader.ImageHolder holder) {
                        }

                        public void applyHolders(ImageLoader.ImageHolder[] holders) {
                            // Only the first holder in the result is used. A null array, a null
                            // first entry or a null drawable is ignored.
                            if (holders != null && holders[0] != null && holders[0].getDrawable() != null) {
                                ImageLoader.ImageHolder loadedHolder = holders[0];
                                holder.setDrawable(loadedHolder.getDrawable());
                                // Rebinding shows the new drawable, and child rows bound
                                // afterwards receive it through their listeners.
                                notifyDataSetChanged();
                            }
                        }
                    }, new ImageLoader.ImageHolder[]{holder});
            imageLoader.loadScaledImages(iconWidth, iconHeight);
        }
        return res;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildHolder(groupPosition, childPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be clicked.
        return true;
    }

    @Override
    public View getRealChildView(final int groupPosition,
                                 int childPosition,
                                 boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent) {
        View view = convertView;
        ImageLoader.ImageHolder img = getChildHolder(groupPosition, childPosition);
        if (view == null) {
            // The layout is looked up by the mapper's name; the image view is hidden only when a
            // row is inflated, since all rows of this adapter share the showImages setting.
            view = inflater.inflate(OSUtil.getLayoutResourceIdentifier(mapper.itemLayoutName), parent, false);
            if (!showImages) {
                View imageView = view.findViewById(mapper.imageViewId);
                imageView.setVisibility(View.GONE);
            }
        }
        else {
            // A reused row has its old image cleared and the loader stored on it by an earlier
            // bind cancelled before a new load starts.
            if (showImages) {
                ImageView imageView = (ImageView) view.findViewById(mapper.imageViewId);
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
                ImageLoader imageLoader = (ImageLoader)view.getTag(OSUtil.getStringResourceIdentifier("image_loader_custom_tag"));
                if (imageLoader != null) {
                    imageLoader.cancel();
                }
                // The row is marked as recycled under its own tag key, apart from the holder and
                // loader tags.
                view.setTag(OSUtil.getStringResourceIdentifier("converted_view_custom_tag"), "converted");
            }
        }
        if (showImages) {
            // The row's plain tag holds the holder, and the image view's tag holds the same image
            // id that is given to the listener.
            view.setTag(img);
            String imageId = img.getImageId();
            ImageView imageView = (ImageView) view.findViewById(mapper.imageViewId);
            if (imageView != null)
                imageView.setTag(imageId);
            if (imageView != null) {
                // The group's drawable may still be null here if the group's own load has not
                // finished.
                ImageLoader imageLoader = new ImageLoader(img, new ImageLoaderListener(imageView, imageId, img, getGroupHolder(groupPosition).getDrawable()));
                imageLoader.loadScaledImages(iconWidth, iconHeight);
                // Kept on the row so the next reuse of this row can cancel it.
                view.setTag(OSUtil.getStringResourceIdentifier("image_loader_custom_tag"), imageLoader);
            }
        }
        TextView itemChildTitle = (TextView) view.findViewById(AppResources.IdResources.drawer_list_item_title);
        itemChildTitle.setText(img.getTitle());
        return view;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // The real child count; the base class may report fewer rows while the group animates.
        return getGroupHolder(groupPosition).children.size();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Called when a group expands.
        this.navigationList2.smoothScrollToExpanded();
    }

    public void setSelectedGroup(int selectedGroupId, boolean selectedExpanded) {
        // Only stores the values without notifying, so the highlight changes on the next rebind,
        // such as after notifyDataSetChanged.
        selectedGroup = selectedGroupId;
        this.selectedExpanded = selectedExpanded;
    }
}
