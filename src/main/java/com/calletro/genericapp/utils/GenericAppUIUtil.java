/*
 * Provides small-cell sizing, the intermediate dialog for a content cell, link routing checks, and
 * helpers for view colours and tags, for the generic app screens. The cell width and height are
 * measured once from the first Activity passed in and cached in static fields, so the dialog and
 * other callers share one size. showNewIntermediateDialog fills a dialog from an
 * ImageLoader.ImageHolder's extensions and wires its share, close and show-page buttons. On
 * dismiss it refreshes the reminder or favourite button on the cell that opened it. setViewColor
 * and getBackgroundColor keep each view's first colour in a view tag, so a later call with colour
 * 0 restores it.
 */
package com.calletro.genericapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.activities.SubCategoryActivity;
import com.calletro.genericapp.components.utils.ComponentsUtil;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.interfaces.OnReminderSetListener;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.AppData;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.ui.APUIUtils;
import com.calletro.util.ui.anim.AnimationsUtil;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

public class GenericAppUIUtil {
    private static final String TAG = GenericAppUIUtil.class.getSimpleName();
    /**
     * Cached small-cell width in pixels, where -1 means not yet measured; once set it is not
     * recomputed for the life of the process.
     */
    private static double gSmallCellWidth = -1;
    private static double gSmallCellHeight = -1;
    /**
     * Key under which setViewColor stores each view's original colour through View.setTag(int,
     * Object).
     */
    private static final int colorTag = 82828282;

    /**
     * Returns the activity's display width, divided by 3 when tablet behaviour applies, and
     * computes it only on the first call. The context must be an Activity on that first call
     * because of the cast; later calls ignore the argument. Example: a 1200 px wide tablet
     * activity gives 400.0.
     */
    public static double getSmallCellWidth(Context context) {
        if (gSmallCellWidth == -1) {
            gSmallCellWidth = OSUtil.getActivityDisplayWidth((Activity) context);
            if (APUIUtils.shouldUseTabletBehavior()) {
                gSmallCellWidth /= 3; // 3 columns
            }
        }
        return gSmallCellWidth;
    }

    public static double getSmallCellHeight(Context context) {
        if (gSmallCellHeight == -1) {
            // Height follows the width by a fixed factor, so a 400.0 width gives about 226.0.
            // Calling this first also fills the width cache.
            gSmallCellHeight = getSmallCellWidth(context) * 0.5650644783118406;
        }
        return gSmallCellHeight;
    }

    /**
     * Builds and shows a dialog for one item. cellView is the tapped cell and is only touched in
     * the dismiss listener; cellToDuplicate is not read here. The imageHolder's extensions supply
     * the description, show name and id, colour, cell type and program state.
     */
    public static void showNewIntermediateDialog(final Activity activity,final View cellView, View cellToDuplicate,
                                                 final ImageLoader.ImageHolder imageHolder, final OnReminderSetListener onReminderSetListener,
                                                 final GenericAppConstants.ReminderScreenType screenType) {
        // Anonymous Dialog subclass so that each start pushes an analytics screen view named from
        // screenType and the item title, and each stop pops it, keeping pushes and pops paired.
        final Dialog dialog = new Dialog(activity) {
            @Override
            protected void onStart() {
                super.onStart();
                AnalyticsAgentUtil.setScreenView("Intermediate", screenType.name(), imageHolder.getTitle());
            }

            @Override
            protected void onStop() {
                super.onStop();
                AnalyticsAgentUtil.popScreenView();
            }
        };

        // Must come before setContentView; the platform rejects window feature requests after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Right-to-left apps get a mirrored layout. Both layouts must contain the ids used below
        // without null checks: the cell container, description text, share container and close
        // icon.
        final int layoutId = AppData.isRTL()
                ? R.layout.new_intermediate_dialog_rtl_layout
                : R.layout.new_intermediate_dialog_layout;
        
        dialog.setContentView(layoutId);

        ViewGroup intermediateDialogCellContainer = (ViewGroup) dialog.findViewById(R.id.intermediate_dialog_cell);

        // Unless the configuration allows flexible height, the cell area is pinned to the cached
        // small-cell height.
        if (!GenericAppConfigurationUtil.isFlexibleIntermediate()) {
            ViewGroup.LayoutParams imageContainerParams = intermediateDialogCellContainer.getLayoutParams();
            imageContainerParams.height = (int) getSmallCellHeight(activity);
            intermediateDialogCellContainer.setLayoutParams(imageContainerParams);
        }

        // Reuses the shared cell-population code to fill the container from imageHolder.
        ComponentsUtil.populateCellData(imageHolder, null, intermediateDialogCellContainer, true, null, null);
        
        // The image view id is resolved by name at runtime, so a layout without that view simply
        // skips image loading.
        final ImageView cellImage = (ImageView) intermediateDialogCellContainer.findViewById(OSUtil.getResourceId(ComponentsUtil.getImageViewName(imageHolder)));
        if (cellImage != null) {
            // An optional JSON map of images can supply an "image_base" URL that replaces the
            // holder's own image. If the extension, the parsed map or that key is missing, the
            // original holder is loaded instead.
            String imagesJson = imageHolder.getExtension("images_json_hashmap_key");

            ImageLoader.ImageHolder cellImageHolder = imageHolder;
            if (imagesJson != null) {
                Type imagesJsonType = new TypeToken<HashMap<String, String>>() {
                }.getType();
                Map<String, String> imagesHashMap = (Map<String, String>) SerializationUtils.fromJson(imagesJson, imagesJsonType);
                if (imagesHashMap != null) {
                    String cellImageUrl = imagesHashMap.get("image_base");
                    if (cellImageUrl != null) {
                        cellImageHolder = new ImageLoader.ImageHolder(cellImageUrl);
                    }
                }
            }

            // Only onTaskComplete acts, fading in the first returned drawable. The start, request
            // and error callbacks do nothing, so a failed load leaves the image view untouched by
            // this loader.
            ImageLoader imageLoader = new ImageLoader(new ImageLoader.APImageListener() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(ImageLoader.ImageHolder[] imageHolders) {
                    if (imageHolders != null && imageHolders[0] != null) {
                        AnimationsUtil.startFadeInAnimation(cellImage, imageHolders[0].getDrawable());
                    }
                }

                @Override
                public void handleException(Exception e) {

                }

                @Override
                public void onRequestSent(ImageLoader.ImageHolder imageHolder) {
                }

            }, new ImageLoader.ImageHolder[]{cellImageHolder});

            // Any URL containing ".gif" is loaded through Glide instead of ImageLoader. In that case
            // the loader built above is never started.
            if (!StringUtil.isEmpty(cellImageHolder.getUrl()) && cellImageHolder.getUrl().contains(".gif")) {
                Glide.with(activity).load(cellImageHolder.getUrl()).into(cellImage);
            }else {
                imageLoader.loadImages();
            }
        }

        TextView intermediateTextView = (TextView) dialog.findViewById(R.id.intermediate_description_text);
        // Scrolling movement lets a long description scroll inside the dialog. When the extension
        // is empty, the layout's own text stays.
        intermediateTextView.setMovementMethod(new ScrollingMovementMethod());
        String description = imageHolder.getExtension("cell description");
        if (!StringUtil.isEmpty(description)) {
            intermediateTextView.setText(description);
        }

        // Read once here and captured by the show-page click handler, which passes it as both the
        // title and the name argument.
        final String showName = imageHolder.getExtension("cell show name");

        // Show and hide share icons container
        LinearLayout shareIconsContainer = (LinearLayout) dialog.findViewById(R.id.intermediate_share_icons_container);
        // Items that are not shareable hide the whole share row. Otherwise the native share button
        // and the per-service icons are shown as alternatives.
        if (!GenericShareUtils.isShareableItem(imageHolder)) {
            shareIconsContainer.setVisibility(View.GONE);
        } else {
            shareIconsContainer.setVisibility(View.VISIBLE);

            boolean useNativeSharing = GenericAppConfigurationUtil.nativeShareEnabled();

            // These ids are looked up by name because a layout may not define them. An id of 0
            // means the resource is absent, and the view then stays null.
            int intermediateSpecificShareIconsContainerId = OSUtil.getResourceId("intermediate_specific_share_icons_container");
            View intermediateSpecificSharedIconsContainer = null;
            if (intermediateSpecificShareIconsContainerId != 0) {
                intermediateSpecificSharedIconsContainer = dialog.findViewById(intermediateSpecificShareIconsContainerId);
            }

            int intermediateNativeShareIconId = OSUtil.getResourceId("intermediate_native_share_button");
            ImageView intermediateNativeShareIcon = null;
            if (intermediateNativeShareIconId != 0) {
                intermediateNativeShareIcon = (ImageView) dialog.findViewById(intermediateNativeShareIconId);
            }

            // If need to use native share icons
            if (useNativeSharing && intermediateNativeShareIcon != null) {
                intermediateNativeShareIcon.setVisibility(View.VISIBLE);
                intermediateNativeShareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GenericShareUtils.shareNative(activity, imageHolder, "Intermediate", null);
                    }
                });

                if (intermediateSpecificSharedIconsContainer != null) {
                    intermediateSpecificSharedIconsContainer.setVisibility(View.GONE);
                }
            }

            // If need to use specific share services
            else {
                if (intermediateNativeShareIcon != null) {
                    intermediateNativeShareIcon.setVisibility(View.GONE);
                }

                if (intermediateSpecificSharedIconsContainer != null) {
                    intermediateSpecificSharedIconsContainer.setVisibility(View.VISIBLE);
                }

                // Each service icon is optional in the layout and is wired only if present. Every
                // share call passes "Intermediate" as its source label.
                ImageView facebookIcon = (ImageView) dialog
                        .findViewById(R.id.intermediate_facebook_share_icon);
                if (facebookIcon != null) {
                    facebookIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GenericShareUtils.shareFacebook(activity, imageHolder, "Intermediate", null);
                        }
                    });
                }

                ImageView twitterIcon = (ImageView) dialog
                        .findViewById(R.id.intermediate_twitter_share_icon);
                if (twitterIcon != null) {
                    twitterIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GenericShareUtils.shareTwitter(activity, imageHolder, "Intermediate", null);
                        }
                    });
                }

                ImageView mailIcon = (ImageView) dialog
                        .findViewById(R.id.intermediate_mail_share_icon);
                if (mailIcon != null) {
                    mailIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GenericShareUtils.shareMail(activity, imageHolder, "Intermediate", null);
                        }
                    });
                }
            }
        }

        // Close icon
        ImageView closeIcon = (ImageView) dialog.findViewById(R.id.intermediate_close_icon);
        // The close icon has no null check, so every intermediate layout must provide it.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Show page icon
        ImageView showPageIcon = (ImageView) dialog
                .findViewById(R.id.intermediate_show_page_icon);

        // The show-page link is offered only outside sub-category and show screens, only when the
        // layout has the icon, and only when the item carries a show id. In every other case an
        // existing icon is hidden.
        if (!(activity instanceof SubCategoryActivity) && !(activity instanceof ShowComponentActivity) && showPageIcon != null && !StringUtil.isEmpty(imageHolder.getExtension("cell show id"))) {
            showPageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsAgentUtil.logEvent("Intermediate: Show Screen Clicked");
                    if (!(activity instanceof ShowComponentActivity)) {
                        ShowComponentActivity.launchComponentCategoryActivity(activity,
                                showName,
                                imageHolder.getExtension("cell show id"),
                                imageHolder.getExtension("generic cms color"),
                                showName);
                    }

                    // Dismissing here also runs the dismiss listener below against the originating
                    // cell.
                    dialog.dismiss();
                }
            });
        } else if (showPageIcon != null) {
            showPageIcon.setVisibility(View.GONE);
        }
        
        // The info and favourite-star buttons are always hidden in this dialog whenever the layout
        // contains them.
        ImageView cellInformationIcon  = (ImageView) dialog.findViewById(R.id.vod_info_button);
        if (cellInformationIcon!=null){
            cellInformationIcon.setVisibility(View.GONE);
        }
        
        ImageView programrFavoriteStarIcon  = (ImageView) dialog.findViewById(R.id.program_info_button);
        if (programrFavoriteStarIcon !=null) {
            programrFavoriteStarIcon.setVisibility(View.GONE);
        }
        
        ImageView showFavoriteStarIcon  = (ImageView) dialog.findViewById(R.id.show_info_button);
        if (showFavoriteStarIcon!=null) {
            showFavoriteStarIcon.setVisibility(View.GONE);
        }
        
        dialog.show();

        // Makes the dialog one small cell wide (a third of the activity width on tablets, the full
        // width otherwise) and as tall as its content.
        dialog.getWindow().setLayout(
                (int) GenericAppUIUtil.getSmallCellWidth(activity),
                WindowManager.LayoutParams.WRAP_CONTENT);

        // On dismiss, the originating cell's button is redrawn. Future programs have their
        // reminder button redrawn: EPG screens use the EPG handler, and other screens look for a
        // reminder button first, then a play button. VOD cells have their favourite star redrawn.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                String cellType = imageHolder.getExtension("cell type");

                // The program state extension is converted with Enum.valueOf, so for PROGRAM cells
                // it must hold the exact name of a ProgramState constant.
                if ("PROGRAM".equals(cellType) && 
                    DateUtil.ProgramState.FUTURE.equals(DateUtil.ProgramState.valueOf(imageHolder.getExtension("cell program state")))) {

                    if (screenType.equals(GenericAppConstants.ReminderScreenType.EPG)) {
                        ImageView actionButton = (ImageView) cellView.findViewById(R.id.action_button);
                
                        if (actionButton != null) {
                            AdaptersUtil.handleActionButtonInEpg(activity, actionButton, imageHolder, onReminderSetListener, false);
                        }
                    } else {
                        int actionButtonId = OSUtil.getResourceId("program_item_reminder_button");

                        ImageView programReminderButton = (ImageView) cellView.findViewById(actionButtonId);
                        if (programReminderButton == null) {
                            programReminderButton = (ImageView) cellView.findViewById(OSUtil.getResourceId("program_item_play_button"));
                        }
                        if (programReminderButton != null) {
                            AdaptersUtil.handleActionButton(activity, programReminderButton, imageHolder, onReminderSetListener, false);
                        }
                    }

                } else if ("VOD".equals(cellType)) {
                    ImageView  programFavoriteStarIcon= (ImageView) cellView.findViewById(R.id.vod_favorite_star_button);
                    if (programFavoriteStarIcon!=null) {
                        programFavoriteStarIcon.setImageDrawable(AdaptersUtil.getCorrectFavoritesButton(imageHolder));
                    }
                }
            }
        });
    }

    /**
     * Returns true only when the link's "showcontext" query parameter is "true" (in any case) and
     * "external_and" is not; missing parameters parse as false. Example: "...?showcontext=true"
     * gives true, "...?showcontext=true&external_and=true" gives false, and an empty or null link
     * gives false.
     */
    public static boolean shouldOpenLinkInFragments(final String link) {
        boolean shouldOpenLinkInFragments = false;

        if (StringUtil.isNotEmpty(link)) {
            Uri uri = Uri.parse(link);
            String shouldOpenInFragmentString = uri.getQueryParameter("showcontext");
            String shouldOpenExternalString = uri.getQueryParameter("external_and");

            if (Boolean.parseBoolean(shouldOpenInFragmentString) &&
                    !Boolean.parseBoolean(shouldOpenExternalString)) {
                shouldOpenLinkInFragments = true;
            }
        }

        return shouldOpenLinkInFragments;
    }

    /**
     * Applies color as the text colour of TextViews and as the background colour of other views.
     * The first call on a view stores its current colour under colorTag, so passing 0 later
     * restores that stored colour instead of applying transparent black. Example: a view first
     * seen red and set to blue turns red again on a call with 0.
     */
    public static void setViewColor(List<View> views, int color) {
        if (views != null) {
            for (View view : views) {
                if (view.getTag(colorTag) == null) {
                    view.setTag(colorTag, getBackgroundColor(view));
                }
                int correctColor = (color == 0) ? (int) view.getTag(colorTag) : color;
                if (view instanceof TextView) {

                    ((TextView) view).setTextColor(correctColor);

                } else {

                    view.setBackgroundColor(correctColor);
                }
            }
        }
    }

    /**
     * Supplies the colour that setViewColor remembers: a TextView's default text colour, or
     * another view's background read as a ColorDrawable. It falls back to white when there is
     * none.
     */
    private static int getBackgroundColor(View view) {
        if (view instanceof TextView) {
            if (((TextView) view).getTextColors() != null) {
                return ((TextView) view).getTextColors().getDefaultColor();
            }
        } else {
            if (view.getBackground() != null) {
                return ((ColorDrawable) view.getBackground()).getColor();
            }
        }
        return Color.WHITE;
    }

    /**
     * Recursively collects root and all its descendants whose tag equals the string. Descendants
     * come first, in child order, and root comes last. The children of a GONE ViewGroup are not
     * searched, but the GONE view itself can still match; INVISIBLE groups are searched.
     */
    public static ArrayList<View> getViewsByTag(View root, String tag) {
        ArrayList<View> viewArrayList = new ArrayList<>();
        if (root instanceof ViewGroup && root.getVisibility() != View.GONE) {
            final int childCount = ((ViewGroup) root).getChildCount();
            for (int i = 0; i < childCount; i++) {
                viewArrayList.addAll(getViewsByTag(((ViewGroup) root).getChildAt(i), tag));
            }
        }

        final Object rootTag = root.getTag();
        if (rootTag != null && rootTag.equals(tag)) {
            viewArrayList.add(root);
        }

        return viewArrayList;
    }

}
