/*
 * Shows one Facebook post followed by its comments in a list, loaded fresh from the network by
 * post id. newInstance packs the post, page id, episode and timeline id into the fragment
 * arguments as strings (JSON for the models), and onCreate decodes them. onCreateView starts
 * APCommentsRequest. When it completes, createAdapter flattens the returned post and its comments
 * into ImageHolder rows whose string extensions CommentsAdapter reads back when binding views.
 * Tapping like updates the row's count at once and sets the host activity's result to the updated
 * post JSON.
 */
package com.calletro.feed.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.feed.activities.FeedItemActivity;
import com.calletro.feed.activities.PostOnFeedActivity;
import com.calletro.feed.adapter.CombinedFeedAdapter;
import com.calletro.feed.analytics.FeedAnalytics;
import com.calletro.feed.facebook.FacebookLikeUtil;
import com.calletro.feed.interfaces.ChallengeModeI;
import com.calletro.feed.util.CombinedFeedCustomizationUtil;
import com.calletro.feed.util.CombinedFeedUiUtil;
import com.calletro.feed.util.CombinedFeedUtil;
import com.calletro.feed.util.CombinedFeedViewsUtil;
import com.calletro.feed.util.listeners.ThumbnailLoaderListener;
import com.calletro.feed.util.viewholders.FbViewHolder;
import com.calletro.feed.util.viewholders.ViewHolder;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.stars.commons.model.APEpisode;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.EntryImage;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.DateUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.model.FBComment;
import com.calletro.util.facebook.model.FBMediaType;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBPost;
import com.calletro.util.facebooksdk.loader.APCommentsRequest;
import com.calletro.util.facebooksdk.loader.APLikeRequest;
import com.calletro.util.ui.Toaster;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentsListFragment extends Fragment {

    protected ListView listView;
    private View progressBar;

    /**
     * Static, so it is shared by every instance and can be read by the static nested
     * CommentsAdapter for colors, icons and analytics. Each onCreate overwrites it, so all
     * adapters use the value from the most recently created fragment.
     */
    static String timelineId;

    /**
     * Decoded from COMMENTS_DATA; only its id is used, to request the full post, and the rows are
     * built from the response instead.
     */
    FBPost post;
    /**
     * Stays null when the fragment comes from the string-based newInstance, because that factory
     * stores no EPISODE argument and Gson returns null for a null JSON string.
     */
    APEpisode episode;
    String facebookPageId;

    public static final String TAG = "CommentsListFragment";

    /**
     * Argument keys shared by the factories and onCreate; the timeline id uses the literal
     * "timeline_id" key in both places instead of a constant.
     */
    public static final String COMMENTS_DATA = "comments_data";
    public static final String FACEBOOK_PAGE_ID = "facebook_page_id";
    public static final String EPISODE = "episode";
    public static final String TWITTER_DATA_ITEM = "twitter_data";
    /**
     * The parent of the container passed to onCreateView, not the container itself;
     * onActivityCreated paints its background.
     */
    private ViewGroup container;


    public CommentsListFragment() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced directly, so the fragment must be created through one of
        // the newInstance factories.
        facebookPageId=getArguments().getString(FACEBOOK_PAGE_ID);
        String postGson=getArguments().getString(COMMENTS_DATA);
        post=new Gson().fromJson(postGson, FBPost.class);
        episode=new Gson().fromJson(getArguments().getString(EPISODE),APEpisode.class);
        timelineId=getArguments().getString("timeline_id");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(OSUtil.getLayoutResourceIdentifier("comments_list"), container, false);
        // Requires a non-null container from the framework, since its parent is read here to be
        // colored later.
        this.container = (ViewGroup) container.getParent();
        listView = (ListView) v.findViewById(OSUtil.getResourceId("entry_list"));
        progressBar =  v.findViewById(OSUtil.getResourceId("listProgressBar"));
        // Starts the fetch. The list is filled in onTaskComplete; the bar is hidden there or in
        // handleException.
        updateData();
        progressBar.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has stored the container, so the themed background for the
        // current timelineId goes on the parent view.
        CombinedFeedCustomizationUtil.setBgColor(getActivity(),container,timelineId);
    }

    /**
     * Serializes both models with Gson, so the arguments hold only strings. The page id is taken
     * from the episode, which therefore must be non-null.
     */
    public static CommentsListFragment newInstance(FBPost post, APEpisode episode,String timeline_id){
        CommentsListFragment myFragment = new CommentsListFragment();
        Bundle args = new Bundle();
        Gson gson=new Gson();
        args.putString(COMMENTS_DATA, gson.toJson(post));
        args.putString(FACEBOOK_PAGE_ID,episode.getFacebook_page());
        args.putString(EPISODE,gson.toJson(episode));
        args.putString("timeline_id", timeline_id);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Takes an already-serialized post. It stores no episode, so the adapter receives null for it,
     * and any taps that forward the episode to FeedItemActivity pass null.
     */
    public static CommentsListFragment newInstance(String post, String facebookPageId,String timeline_id){
        CommentsListFragment myFragment = new CommentsListFragment();
        Bundle args = new Bundle();
        args.putString(COMMENTS_DATA, post);
        args.putString(FACEBOOK_PAGE_ID,facebookPageId);
        args.putString("timeline_id", timeline_id);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Builds the row list: index 0 is always the post, and indexes from 1 hold the comments in the
     * order getComments returns them. Every value is stored as a String extension, so numbers and
     * booleans are converted here and parsed back in the adapter.
     */
    private CommentsAdapter createAdapter(FBPost post){
        Log.d("CombinedFeed", "commentsListFragment- createDataMap");
        System.out.println("createDataMaps");

        List<FBComment> comments = post.getComments();
        List<ImageLoader.ImageHolder> imageHolders = new ArrayList<ImageLoader.ImageHolder>();

        // The holder's URL is the author's picture, which the base image adapter loads into the
        // row's thumbnail.
        ImageHolder postHolder = new ImageHolder(post.getUserPicture());
        postHolder.setExtension("ACTOR_NAME", post.getUserName());
        postHolder.setExtension("POST_ID", post.getId());
        // A null message becomes a single space so the body text is never null.
        postHolder.setExtension("MESSAGE", post.getMessage() == null ? " " : post.getMessage());
        postHolder.setExtension("feed_entry_type", "FEED_TYPE_POST");
        // Attachment dimensions are stored only when attachments exist; adjustImageSize later
        // parses them and falls back to default sizing when they are absent.
        if (post.getPostAttachments() != null) {
            postHolder.setExtension("FEED_ENTRY_IMAGE_THUMB_WIDTH", String.valueOf(post.getPostAttachments().getImageWidth()));
            postHolder.setExtension("FEED_ENTRY_IMAGE_THUMB_HEIGHT", String.valueOf(post.getPostAttachments().getImageHeight()));
        }
        // Photos store the post picture as the thumbnail. Videos store their source and every
        // other type stores the link as MEDIA_SRC. A non-null MEDIA_SRC later shows the play icon
        // and makes taps open the browser.
        FBMediaType fbMediaType = post.getType();
        if(fbMediaType != null){
            postHolder.setExtension("FB_OBJECT_TYPE", fbMediaType.toString());
            if(!StringUtil.isEmpty(post.getObject_id())){
                postHolder.setExtension("FEED_FB_MEDIA", post.getObject_id());
            }
            if(FBMediaType.photo.equals(fbMediaType)) {
                postHolder.setExtension("FEED_ENTRY_IMAGE_THUMB", post.getPostPicture());
            }else{
                String contentValue =  FBMediaType.video.equals(fbMediaType) ? post.getSource() : post.getLimk();
                postHolder.setExtension("MEDIA_SRC", contentValue);
            }
        }
        // The count is the size of the comment list in this response, and "0" when the list is
        // null.
        postHolder.setExtension("COMMENT_COUNT", post.getComments() == null ? "0" :  "" + post.getComments().size());
        // Stored as a decimal string because updateLikeState parses it with Integer.parseInt
        // before adding or subtracting one.
        postHolder.setExtension("LIKE_COUNT",    post.getFBModelLikes() == null ? "0" : ""+post.getLikeNumber());
        // Stored as "true" or "false"; getView compares the string exactly against "true".
        postHolder.setExtension("USER_LIKES", "" + FacebookLikeUtil.isUserLike(post,""));
        try {
            // Stored as epoch milliseconds in string form. If the date fails to parse, the stack
            // trace is printed and no CREATION_TIME is stored for this row.
            postHolder.setExtension("CREATION_TIME", "" + DateUtil.internetDF.parse(post.getCreatedTime()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Gson gson=new Gson();
        // Keeps the whole post as JSON so that getPostFromHolder can rebuild it for the comment
        // screen and for the like result intent.
        postHolder.setExtension("feed_post_json", gson.toJson(post));

        imageHolders.add(postHolder);
        if (comments != null) {
            for(FBComment comment : comments){
                // Created with an empty URL; the commenter's picture is set as the URL a few lines
                // below.
                ImageHolder commentHolder = new ImageHolder("");

                // Comment rows use the comment id as both POST_ID and COMMENT_ID.
                commentHolder.setExtension("POST_ID", comment.getId());
                commentHolder.setExtension("feed_entry_type", "FEED_TYPE_COMMENT");
                commentHolder.setExtension("COMMENT_ID", comment.getId());
                commentHolder.setExtension("MESSAGE", comment.getMessage() == null ? " " : comment.getMessage());
                // The attachment type is compared case-insensitively with the photo enum's name,
                // and only matching comments get a thumbnail.
                if(FBMediaType.photo.toString().equalsIgnoreCase(comment.getAttachmentType())) {
                    System.out.println("createDataMaps - photo : " + post.getPostPicture());
                    commentHolder.setExtension("FEED_ENTRY_IMAGE_THUMB", comment.getAttachmentImage());
                }
                commentHolder.setExtension("LIKE_COUNT", "" +comment.getFBModelLikes());

                try {
                    commentHolder.setExtension("CREATION_TIME", "" + DateUtil.internetDF.parse(comment.getCreatedTime()).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String userName = comment.getUserName();
                String pictureUrl = comment.getUserPicture();
                commentHolder.setExtension("ACTOR_NAME", userName);
                commentHolder.setUrl(pictureUrl);
                // Comment rows carry the parent post's JSON, not the comment's, so any action that
                // reads feed_post_json from a comment row acts on the post.
                commentHolder.setExtension("feed_post_json", gson.toJson(post));

                imageHolders.add(commentHolder);
            }
        }

        return new CommentsAdapter(getActivity(), imageHolders,facebookPageId,episode);
    }
    /**
     * Each call issues a new request and, on success, replaces the list's adapter with a fresh one
     * built from the returned post.
     */
    public void updateData() {
        Log.d("CommentsListFragment","updateData");
        new APCommentsRequest(post.getId(), new AsyncTaskListener() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Object responseObject) {
                FBModel model=(FBModel)responseObject;
                // The response is treated as the full post, including its comments; the adapter is
                // built from it rather than from the post decoded from the arguments.
                FBPost post=(FBPost)model;
                CommentsAdapter adapter= createAdapter(post);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void handleException(Exception e) {
                // On failure, the error is logged and the bar is hidden; no adapter is set, so the
                // list keeps whatever it showed before.
                Log.d(TAG, "failed to load comments " + e.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        }).doQuery();



    }

    /**
     * Renders two kinds of rows: position 0 uses the post layout with like, comment and media
     * actions, and every other position uses the comment layout.
     */
    public static class CommentsAdapter extends ImageBaseAdapter {

        String facebookPageId;

        APEpisode episode;
        public CommentsAdapter(Context context, List<ImageLoader.ImageHolder> list,String facebookPageId,APEpisode episode) {
            super(context, list, new Mapper(null, OSUtil.getResourceId("thumbnail")));
            this.episode=episode;
            this.facebookPageId=facebookPageId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if(position == 0){
                mIdMapper.itemLayoutName = "combined_feed_facebook_entry";
                view = super.getView(position, convertView, parent);
                // The view holder is cached on the row view under a resource-id tag. The
                // entry-type and post-id tags are written only when a new holder is created.
                FbViewHolder holder = (FbViewHolder) view.getTag(OSUtil.getStringResourceIdentifier("view_holder_tag"));
                if(holder == null) {
                    holder = new FbViewHolder(view);
                    view.setTag(OSUtil.getStringResourceIdentifier("view_holder_tag"),holder);
                    view.setTag(OSUtil.getStringResourceIdentifier("feed_entry_type_tag"),getImageHolders().get(position).getExtension("feed_entry_type"));
                    view.setTag(OSUtil.getStringResourceIdentifier("post_id"),getImageHolders().get(position).getExtension("POST_ID"));
                }
                holder.nameTextView.setText(getImageHolders().get(position).getExtension("ACTOR_NAME"));
                String message=getImageHolders().get(position).getExtension("MESSAGE");
                String urlPlaceHolder=StringUtil.getTextFromKey("combined_feed_link_click");
                // For links and videos, a placeholder line is appended and styled bold and
                // underlined from its first occurrence to the end. For example, message "Hi" and
                // placeholder "Open" give "Hi\nOpen", with spans from 3 to 7. The whole body then
                // opens MEDIA_SRC in the browser.
                if(CombinedFeedUtil.isFBLink(getImageHolders().get(position))||CombinedFeedUtil.isFBVideo(getImageHolders().get(position))) {
                    //if link to url
                    message=message+"\n"+urlPlaceHolder;
                    Spannable spannedMessage = new SpannableString(message);
                    spannedMessage.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(urlPlaceHolder), spannedMessage.length(), 0);
                    spannedMessage.setSpan(new UnderlineSpan(), message.indexOf(urlPlaceHolder), spannedMessage.length(), 0);
                    holder.bodyTextView.setText(spannedMessage);
                    holder.bodyTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OSUtil.launchBrowser(mContext,getImageHolders().get(position).getExtension("MEDIA_SRC"));
                        }
                    });
                }else{

                    holder.bodyTextView.setText(message);
                }
                // Counts come from the row's extensions and are followed by the localized words
                // for likes and comments.
                holder.likes.setText(getImageHolders().get(position).getExtension("LIKE_COUNT")+" "+StringUtil.getTextFromKey("likes"));
                holder.comments.setText(getImageHolders().get(position).getExtension("COMMENT_COUNT")+" "+StringUtil.getTextFromKey("comments"));
                // CREATION_TIME is parsed back from its milliseconds string into a Date and shown
                // as a relative time.
                Date epochDate=new Date(Long.valueOf(getImageHolders().get(position).getExtension("CREATION_TIME")));
                String creationTime=StringUtil.getRelationalDateString(epochDate);
                holder.creationTime.setText(creationTime);
                applyColors(true, holder);
                showImageIfNeeded(position, view, holder, false);
                // A play icon is shown whenever a media source exists. Otherwise the icon is
                // hidden and the thumbnail is forced visible.
                if(getImageHolders().get(position).getExtension("MEDIA_SRC") != null) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.mediaThumbnail.setVisibility(View.VISIBLE);
                }
                // With a media source, a tap opens it in the browser. Otherwise it opens
                // FeedItemActivity with an image entry built from row 0. The host context must be
                // a FeedItemActivity for the challenge-mode cast.
                holder.mediaThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getImageHolders().get(position).getExtension("MEDIA_SRC") != null) {
                            OSUtil.launchBrowser(mContext, getImageHolders().get(position).getExtension("MEDIA_SRC"));
                        } else {
                            APFeedEntry feedEntry =new APFeedEntry();
                            feedEntry.setType(APFeedEntry.EntryType.image.toString());
                            // The large image URL is derived from the thumbnail URL by replacing
                            // "_s.jpg" with "_n.jpg", so ".../a_s.jpg" becomes ".../a_n.jpg"; URLs
                            // without that suffix are passed on unchanged.
                            feedEntry.setImage(new EntryImage(getImageHolders().get(0).getExtension("FEED_ENTRY_IMAGE_THUMB"),
                                                              getImageHolders().get(0).getExtension("FEED_ENTRY_IMAGE_THUMB").replaceAll("_s.jpg","_n.jpg")  ));
                            feedEntry.setText(getImageHolders().get(0).getExtension("MESSAGE"));
                            FeedItemActivity.launchFeedItemActivity(mContext, new Gson().toJson(feedEntry), episode, null, -1,timelineId,((FeedItemActivity)mContext).isChallengeMode());
                        }
                    }
                });

                // show like icon according to like state

                String userLike = getImageHolders().get(position).getExtension("USER_LIKES");
                // Any value other than the exact string "true", including a missing one, counts as
                // not liked.
                boolean isLiked = "true".equals(userLike);
                CombinedFeedViewsUtil.setLikeIcon(mContext,holder.likeIcon,isLiked, OSUtil.isTablet(mContext),timelineId);

                // The post id rides on the button's tag; LikeClickListener reads it from the
                // clicked view.
                holder.doLikeContainer.setTag(getImageHolders().get(position).getExtension("POST_ID"));
                // The listener captures the like state at bind time. Because updateLikeState calls
                // notifyDataSetChanged, the row is rebound with a new listener that holds the new
                // state.
                holder.doLikeContainer.setOnClickListener(new LikeClickListener(isLiked, position));

                holder.doCommentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the comment screen for a result with request code 1, passing the
                        // post rebuilt from the row's stored JSON.
                        PostOnFeedActivity.launchActivityForResult((Activity) mContext, facebookPageId, getPostFromHolder(getImageHolders().get(position)), 1, timelineId, ((FeedItemActivity) mContext).isChallengeMode());
                    }
                });
            }else{
                mIdMapper.itemLayoutName = "combined_feed_comment_entry";
                view = super.getView(position, convertView, parent);
                FbViewHolder holder = (FbViewHolder) view.getTag(OSUtil.getStringResourceIdentifier("view_holder_tag"));
                if(holder == null) {
                    holder = new FbViewHolder(view);
                    view.setTag(OSUtil.getStringResourceIdentifier("view_holder_tag"),holder);
                }
                holder.nameTextView.setText(getImageHolders().get(position).getExtension("ACTOR_NAME"));
                holder.bodyTextView.setText(getImageHolders().get(position).getExtension("MESSAGE"));
                Date epochDate=new Date(Long.valueOf(getImageHolders().get(position).getExtension("CREATION_TIME")));
                String creationTime=StringUtil.getRelationalDateString(epochDate);
                holder.creationTime.setText(creationTime);
                showImageIfNeeded(position, view, holder, true);
                applyColors(false, holder);
            }

            return view;
        }

        /**
         * Holds the row's like state as it was before the click; the request, the optimistic
         * update and the rollback are all derived from it.
         */
        private class LikeClickListener implements View.OnClickListener {

            private boolean liked;
            private int     position;

            public LikeClickListener(boolean liked, int position) {
                this.liked = liked;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                String postId = (String) v.getTag();
                // Analytics are sent on every click, before the request runs and whether or not it
                // later succeeds.
                FeedAnalytics.sendLikePostAnalytics(timelineId, postId,
                        getImageHolders().get(position).getExtension("MESSAGE"));
                new APLikeRequest(postId, new AsyncTaskListener() {
                    @Override
                    public void onTaskStart() {
                        // Feedback is given only when adding a like. Challenge mode fires the
                        // achievement action, and otherwise a toast appears. The context must
                        // implement ChallengeModeI for this cast.
                        if(!liked){
                            if(((ChallengeModeI)mContext).isChallengeMode()){
                                AchievementCenterInterface.fireChallengeAction(FeedUtil.getTimeline(timelineId).getArn(), "facebook_like", null, mContext, true);

                            }else {
                                Toaster.makeLightToast(mContext, StringUtil.getTextFromKey("liked"));
                            }
                        }
                        // The count and icon change when the request starts, not when it finishes.
                        // handleException restores the previous state if the request fails.
                        updateLikeState(position, !liked);
                    }

                    @Override
                    public void onTaskComplete(Object responseObject) {

                    }

                    @Override
                    public void handleException(Exception e) {
                        Log.d(TAG, "failed to do likeRequest " + e.getMessage());
                        // Passing the original state reverses the optimistic change. For example,
                        // with 5 likes and not liked, the start step moves to 6 and liked; a
                        // failure then moves back to 5 and not liked.
                        updateLikeState(position, liked);
                    }
                }, liked).doQuery();
            }

            /**
             * Adds one to LIKE_COUNT when liked is true and subtracts one otherwise, stores the
             * flag, refreshes the list, then sets the activity result. It runs on both the
             * optimistic update and the rollback, so the result intent always matches the
             * displayed state.
             */
            private void updateLikeState(int position, boolean liked) {
                int numOfLikes = Integer.parseInt(getImageHolders().get(position).getExtension("LIKE_COUNT"));
                Log.d(TAG, "numOfLikes " + numOfLikes);

                // increment or decrement number of likes.
                getImageHolders().get(position).setExtension("LIKE_COUNT",
                        liked ? Integer.toString(++numOfLikes) : Integer.toString(--numOfLikes));

                // store whether the user likes the post.
                getImageHolders().get(position).setExtension("USER_LIKES",
                        Boolean.toString(liked));

                notifyDataSetChanged();


                // Only the like flag is set on the decoded post; the like count inside the stored
                // JSON is left as it was when the rows were built.
                FBPost post=getPostFromHolder(getImageHolders().get(position));
                post.setIsUserLike(liked);
                Intent dataIntent = new Intent();
                // The host activity's result is replaced on every call, so the last update before
                // the activity finishes is the one returned to its caller.
                dataIntent.putExtra("post",new Gson().toJson(post));
                ((Activity)mContext).setResult(Activity.RESULT_OK,dataIntent);

            }
        }

        /**
         * Decodes a new FBPost on every call, so changes made to the returned object are not
         * written back to the row's stored JSON.
         */
        private FBPost getPostFromHolder(ImageHolder item) {
            String postJson= item.getExtension("feed_post_json");
            return new Gson().fromJson(postJson,FBPost.class);
        }

        /**
         * Applies the timeline's theme colors. Post rows style the header, text, counters and the
         * like and comment buttons, which share one background drawable. Comment rows style only
         * the header and text. The holder must be an FbViewHolder.
         */
        protected void applyColors(boolean isPost, ViewHolder holder) {
            GradientDrawable likeBackground = CombinedFeedViewsUtil.getCircleButtonsBackground(
                    mContext, 1, 55,true, false,timelineId);
            CombinedFeedViewsUtil.loadIcons(holder, OSUtil.isTablet(mContext),timelineId);
            if(isPost) {
                ((FbViewHolder)holder).userThumbnailContainer.setBackgroundDrawable(
                        CombinedFeedViewsUtil.getCircleButtonsBackground(mContext, 2, 55,
                                true, true,timelineId));
                ((FbViewHolder)holder).doLikeContainer.setBackgroundDrawable(likeBackground);
                ((FbViewHolder)holder).doCommentContainer.setBackgroundDrawable(likeBackground);
                ((FbViewHolder)holder).topContainer.setBackgroundColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.secondary_color,timelineId));
                ((FbViewHolder)holder).nameTextView.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, timelineId));
                ((FbViewHolder)holder).bodyTextView.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, timelineId));
                ((FbViewHolder)holder).creationTime.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, timelineId));
                ((FbViewHolder)holder).likes.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.text_color, timelineId));
                ((FbViewHolder)holder).comments.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.text_color, timelineId));
                ((FbViewHolder)holder).likeAndCommentsContainer.setBackgroundColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.main_color, timelineId));
            } else {
                ((FbViewHolder)holder).nameTextView.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, timelineId));
                ((FbViewHolder)holder).bodyTextView.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, timelineId));
                ((FbViewHolder)holder).creationTime.setTextColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, timelineId));
                ((FbViewHolder)holder).topContainer.setBackgroundColor(CombinedFeedCustomizationUtil.getAreaColor(mContext,
                        CombinedFeedCustomizationUtil.CustomizationArea.secondary_color, timelineId));
            }
        }

        /**
         * Separate view types keep the list from recycling a comment row as the post row or the
         * other way round; the count of two matches getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return  2;
        }

        private void showImageIfNeeded(int position, View convertView, FbViewHolder holder, boolean isComment) {
            // Comment rows without FEED_ENTRY_IMAGE_THUMB have the thumbnail hidden; a post row
            // without one is left untouched here.
            if(hasThumbnail(position)) {
                // Comment images use the fixed Facebook cell sizing, while the post image is sized
                // from its attachment width and height. A FEED_FB_MEDIA object id takes priority
                // over the thumbnail URL as the image source.
                System.out.println("showImageIFNeeded - position : "+position);
                if (isComment) {
                    CombinedFeedUiUtil.adjustVideoImageSizes(mContext, convertView, CombinedFeedAdapter.FeedCellType.Facebook.ordinal(), false);
                } else {
                    ImageHolder imageHolder = getImageHolders().get(position);
                    adjustImageSize(convertView, imageHolder.getExtension("FEED_ENTRY_IMAGE_THUMB_WIDTH"),
                            imageHolder.getExtension("FEED_ENTRY_IMAGE_THUMB_HEIGHT"), OSUtil.isTablet());
                }
                String fbMedia = getImageHolders().get(position).getExtension("FEED_FB_MEDIA");
                if(fbMedia != null){
                    CombinedFeedUtil.loadFBImage(fbMedia,holder.mediaThumbnail);
                }else {
                    System.out.println("showImageIFNeeded - position : " + position + "path" + getImageHolders().get(position).getExtension("FEED_ENTRY_IMAGE_THUMB"));
                    ImageHolder thumbnailHolder = new ImageHolder(getImageHolders().get(position).getExtension("FEED_ENTRY_IMAGE_THUMB"));
                    new ImageLoader(thumbnailHolder, new ThumbnailLoaderListener(holder.mediaThumbnail, false, true, getImageHolders().get(position).getExtension("FEED_ENTRY_IMAGE_THUMB"))).loadImages();
                }
                holder.mediaThumbnail.setVisibility(View.VISIBLE);
                holder.mediaThumbnailContainer.setVisibility(View.VISIBLE);
            } else if (isComment) {
                holder.mediaThumbnail.setVisibility(View.GONE);
                holder.mediaThumbnailContainer.setVisibility(View.GONE);
            }

        }

        /**
         * Sizes from the attachment dimensions only when both are positive; zero or negative
         * values leave the view as it is. A null or non-numeric string makes Integer.parseInt
         * throw, which falls back to sizing with 0 by 0 and the flag set to false.
         */
        private void adjustImageSize(View convertView, String widthStr, String heightStr, boolean isTablet) {
            try {
                int width = Integer.parseInt(widthStr);
                int height = Integer.parseInt(heightStr);
                if (width > 0 && height > 0) {
                    CombinedFeedUiUtil.adjustVideoImageSizes(mContext, convertView, -1, width, height, true, isTablet);
                }

            } catch (Exception ex) {
                APLogger.error(TAG, "Failed to parse image height and width");
                CombinedFeedUiUtil.adjustVideoImageSizes(mContext, convertView, -1, 0,0, false, isTablet);
            }
        }

        /**
         * A row has an image exactly when FEED_ENTRY_IMAGE_THUMB was stored, which createAdapter
         * does only for photo posts and photo comment attachments.
         */
        private boolean hasThumbnail(int position) {
            return getImageHolders().get(position).getExtension("FEED_ENTRY_IMAGE_THUMB") != null;
        }
    }

}
