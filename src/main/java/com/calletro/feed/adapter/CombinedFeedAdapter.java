/*
 * Turns a list of ImageHolder entries into ListView rows of several kinds, each kind chosen by the
 * entry's "feed_entry_type" extension. getItemViewType maps that string to a FeedCellType ordinal,
 * and getView picks that type's Mapper and bind method. Inline questions with an end time start a
 * Handler ticker that runs once a second: it recomputes a time-decaying score, stores it in
 * scoreStore and updates the timers of visible rows until stopUpdates runs. Retweet, like and
 * login listeners write their results back into the holders' extensions and redraw with
 * notifyDataSetChanged. The context is cast to CombinedFeedActivity and Activity in click
 * handlers, and setIntegratorFragment must be called before any feed or inline-question row is
 * bound, because setupShareStrip reads the fragment's view.
 */
package com.calletro.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.feed.activities.CombinedFeedActivity;
import com.calletro.feed.activities.FeedItemActivity;
import com.calletro.feed.analytics.FeedAnalytics;
import com.calletro.feed.fragments.CombinedFeedIntegratorFragment;
import com.calletro.feed.interfaces.ChallengeModeI;
import com.calletro.feed.interfaces.PlayerObserverI;
import com.calletro.feed.interfaces.PlayersDataI;
import com.calletro.feed.questions.QuestionEntryUtil;
import com.calletro.feed.store.InlineQuestionScores;
import com.calletro.feed.ui.ProgressButton;
import com.calletro.feed.ui.ShareStrip;
import com.calletro.feed.util.AudioPlayerView;
import com.calletro.feed.util.CombinedFeedCustomizationUtil;
import com.calletro.feed.util.CombinedFeedUiUtil;
import com.calletro.feed.util.CombinedFeedUtil;
import com.calletro.feed.util.CombinedFeedViewsUtil;
import com.calletro.feed.util.InlineVideoPlayer;
import com.calletro.feed.util.listeners.PostEntryClickListener;
import com.calletro.feed.util.listeners.ThumbnailLoaderListener;
import com.calletro.feed.util.viewholders.ConnectViewHolder;
import com.calletro.feed.util.viewholders.FbViewHolder;
import com.calletro.feed.util.viewholders.FeedViewHolder;
import com.calletro.feed.util.viewholders.InlineQuestionViewHolder;
import com.calletro.feed.util.viewholders.InstagramViewHolder;
import com.calletro.feed.util.viewholders.TwitterViewHolder;
import com.calletro.feed.util.viewholders.ViewHolder;
import com.calletro.loader.image.ImageBaseAdapter;
import com.calletro.loader.image.ImageLoader;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APLink;
import com.calletro.model.APURLPlayable;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.stars.commons.model.APEpisode;
import com.calletro.stars.commons.model.APFeedEntry;
import com.calletro.stars.commons.model.APInlineQuestion;
import com.calletro.stars.commons.model.APStarsBanner;
import com.calletro.stars.commons.model.EntryImage;
import com.calletro.stars.commons.utils.FeedPersistentUtil;
import com.calletro.stars.commons.utils.FeedUtil;
import com.calletro.util.APLogger;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.TwitterUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.model.FBPost;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.permissions.BasicFBPermissions;
import com.calletro.util.twitter.TwitterAuthenticationUtil;
import com.calletro.util.twitter.loader.TwitterRetweetAsyncTask;
import com.calletro.util.ui.CustomCharacterSpan;
import com.calletro.util.ui.Toaster;
import com.calletro.util.ui.banner.APBannerViewController;
import com.calletro.util.ui.banner.listener.APBannerListenerI;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited mContext, inflater, mIdMapper and getImageHolders(). Each bind reads and
 * writes string extensions on the holder, so those extensions act as this adapter's row model.
 * Counts, like flags and timestamps changed here persist for as long as the same holders are in
 * the list.
 */
public class CombinedFeedAdapter extends ImageBaseAdapter
{
	public static final String POST = "post";
	public static String TAG = CombinedFeedAdapter.class.getSimpleName();

	/**
	 * The ordinals double as ListView view types. getViewTypeCount returns the number of
	 * constants, and applyCellStyle turns an int back into a constant with values()[type].
	 * Reordering or adding constants therefore changes the view-type numbers that recycled views
	 * carry.
	 */
	public enum FeedCellType
	{
		Feed, Facebook, Twitter, Instagram, InlineQuestion, Connect, adBanner, broadcasterBanner
	}

	/**
	 * Facebook posts indexed by each holder's "POST_POSITION" extension. The comment button,
	 * LikeClickListener and PostEntryClickListener all read from this list, and setPosts replaces
	 * it.
	 */
	protected List<FBPost> posts;

	/**
	 * Scores keyed by "INLINE_QUESTION_ID", rewritten on every tick for each live question that
	 * has a max score. getScoreStore exposes it.
	 */
	private InlineQuestionScores scoreStore = new InlineQuestionScores();

	/**
	 * Reassigned from the parent on each getView call. updateQuestionTimer uses it to find
	 * on-screen children. The ticker is started only from inside getView, so this is set by the
	 * time a tick reads it.
	 */
	protected ListView listView;
	/**
	 * Filled by PlayerObserver when an inline audio or video player starts, so it holds the last
	 * started player and its row position.
	 */
	private CombinedFeedUtil.InlinePlayerData inlinePlayerData = new CombinedFeedUtil.InlinePlayerData();

	/**
	 * Holder of the most recently inflated connect row. The button listeners and login callbacks
	 * act on this field, not on the holder passed to them.
	 */
	protected ConnectViewHolder connectHolder;

	/**
	 * Tweet ids this adapter has already counted as retweeted. It keeps the +1 on "retweet_count"
	 * from being applied more than once per id.
	 */
	protected List<String> retweetedIds = new ArrayList<String>();
	/**
	 * Cleared by the close button or by setConnectVisible(false). Once it is false, the connect
	 * row renders as an empty LinearLayout.
	 */
	private boolean connectVisible = true;
	protected boolean tablet = false;
	private boolean showShareStrip = false;

	/**
	 * Created by startUpdates. bindInlineQuestion starts the ticker only while this is null, and
	 * stopUpdates removes pending ticks but keeps the handler.
	 */
	private Handler handler;
	protected APEpisode episode;
	protected Mapper facebookMapper;
	protected Mapper twitterMapper;
	protected Mapper instagramMapper;
	protected Mapper inlineQuestionMapper;
	protected Mapper feedMapper;
	/**
	 * Checked at the start of each tick. stopUpdates sets it to false so that a tick already
	 * queued exits without rescheduling itself.
	 */
	private boolean running;
	protected CombinedFeedIntegratorFragment integratorFragment;
	protected String feedKey;
	protected Mapper adBannerMapper;
	protected Mapper broadcasterBannerMapper;

	/**
	 * Builds one Mapper per row layout; all of them share the "thumbnail" resource id. The tablet
	 * flag is computed once here and is used for icons and the like icon. Other size decisions
	 * call OSUtil.isTablet() again at bind time.
	 */
	public CombinedFeedAdapter(final Context context, List<ImageHolder> entries,
							   List<FBPost> posts, final APEpisode episode, String feedKey,
							   boolean showShareStrip)
	{
		super(context, entries, null, "combined_feed_user_pic_placeholder");
		this.posts = posts;
		this.episode = episode;

		tablet = OSUtil.isTablet(mContext);
		int thumbnailResId = OSUtil.getResourceId("thumbnail");
		facebookMapper = new Mapper(
				"combined_feed_facebook_entry", thumbnailResId);
		twitterMapper = new Mapper(
				"combined_feed_twitter_entry", thumbnailResId);
		instagramMapper = new Mapper(
				"combined_feed_instagram_media_entry", thumbnailResId);
		inlineQuestionMapper = new Mapper(
				"combined_feed_inline_question_entry", thumbnailResId);
		feedMapper = new Mapper(
				"combined_feed_entry", thumbnailResId);
		adBannerMapper = new Mapper("combined_feed_inline_banner",
									thumbnailResId);
		broadcasterBannerMapper = new Mapper("combined_feed_broadcaster_banner",
											 thumbnailResId);
		this.feedKey = feedKey;
		this.showShareStrip = showShareStrip;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The comparisons run in order and the first matching string wins. A null or unknown type
		// falls through to Feed. Because each literal's equals is called with the extension as
		// argument, a missing extension cannot throw here. Example: "FEED_TYPE_TWEET" gives
		// Twitter.ordinal(), which is 2.
		return "FEED_TYPE_CONNECT"
			       .equals(getImageHolders().get(position).getExtension("feed_entry_type")) ?
			       FeedCellType.Connect.ordinal() : "FEED_TYPE_POST"
				       .equals(getImageHolders().get(position).getExtension("feed_entry_type")) ?
				       FeedCellType.Facebook.ordinal() : "FEED_TYPE_TWEET"
					       .equals(getImageHolders().get(position).getExtension("feed_entry_type")) ?
					       FeedCellType.Twitter.ordinal() : "feed_type_instagram_media"
						       .equals(getImageHolders().get(position).getExtension("feed_entry_type")) ?
						       FeedCellType.Instagram.ordinal() : "widgets_question"
							       .equals(getImageHolders().get(position).getExtension("feed_entry_type")) ?
							       FeedCellType.InlineQuestion.ordinal() : "banner"
								       .equals(getImageHolders().get(position).getExtension("feed_entry_type")) ?
								       FeedCellType.adBanner.ordinal() : "broadcasterBanner"
									       .equals(getImageHolders().get(position).getExtension("feed_entry_type")) ?
									       FeedCellType.broadcasterBanner.ordinal() : FeedCellType.Feed.ordinal();
	}

	@Override
	public int getViewTypeCount()
	{
		// Returns 8, one view type per FeedCellType constant.
		return FeedCellType.values().length;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The parent is cast to ListView, so this adapter works only when attached to a ListView.
		listView = (ListView) parent;
		final int type = getItemViewType(position);
		final ImageHolder holder = getImageHolders().get(position);

		View view = null;

		if (type == FeedCellType.Connect.ordinal())
		{
			// The connect row appears only while Twitter or Facebook is still unconnected and the
			// user has not dismissed it. It ignores convertView and inflates a new view on every
			// call.
			if ((!TwitterUtil.isAuthenticated() || !FacebookUtil
			                                             .isTokenValid(BasicFBPermissions.getInstance())) && connectVisible)
			{
				view = inflater.inflate(OSUtil.getLayoutResourceIdentifier("combined_feed_connect_title"),
				                        parent, false);
				connectHolder = (ConnectViewHolder)
					                view.getTag(OSUtil.getStringResourceIdentifier("view_holder_tag"));
				if (connectHolder == null)
				{
					connectHolder = new ConnectViewHolder(view);
					view.setTag(
							OSUtil.getStringResourceIdentifier("view_holder_tag"),
							connectHolder);
				}

				updateConnectState(connectHolder);
				bindConnectButtons(connectHolder, mContext);
			}
			else
			{
				// An empty placeholder view keeps the row count unchanged while showing nothing.
				view = new LinearLayout(mContext);
			}
		}
		else if (type == FeedCellType.Facebook.ordinal())
		{
			// Every non-connect branch follows the same order: set mIdMapper to this type's
			// mapper, call super.getView, then bind. The mapper is assigned right before
			// super.getView so that the base call uses this row type's layout and ids.
			mIdMapper = facebookMapper;
			view = super.getView(position, convertView, parent);
			bindFacebookEntry(convertView, view, holder, position);
		}
		else if (type == FeedCellType.Twitter.ordinal())
		{
			mIdMapper = twitterMapper;
			view = super.getView(position, convertView, parent);
			bindTwitterEntry(convertView, view, holder, position);
		}
		else if (type == FeedCellType.Instagram.ordinal())
		{
			mIdMapper = instagramMapper;
			view = super.getView(position, convertView, parent);
			bindInstagramEntry(convertView, view, holder, position);
		}
		else if (type == FeedCellType.InlineQuestion.ordinal())
		{
			mIdMapper = inlineQuestionMapper;
			view = super.getView(position, convertView, parent);
			bindInlineQuestion(convertView, view, holder, position);
		}
		else if (type == FeedCellType.adBanner.ordinal())
		{
			mIdMapper = adBannerMapper;
			view = super.getView(position, convertView, parent);
			bindAdBanner(convertView, view, holder, position);
		}
		else if (type == FeedCellType.broadcasterBanner.ordinal())
		{
			mIdMapper = broadcasterBannerMapper;
			view = super.getView(position, convertView, parent);
			bindBroadcasterBanner(convertView, view, holder, position);
		}
		else
		{
			mIdMapper = feedMapper;
			view = super.getView(position, convertView, parent);
			bindFeedEntry(convertView, view, holder, position);
		}

		return view;
	}

	protected void applyCellStyle(int type, ViewHolder holder)
	{
		CombinedFeedViewsUtil.loadIcons(holder, tablet, feedKey);
		// Two circle backgrounds differ only in the fifth flag. The first one goes behind the
		// action buttons and the second behind the user thumbnail. Both take colors per type and
		// per feedKey.
		GradientDrawable iconBackground = CombinedFeedViewsUtil
				                                  .getCircleButtonsBackground(mContext, type, 55, true, false, feedKey);
		GradientDrawable userThumbnailContainerBG = CombinedFeedViewsUtil
				                                            .getCircleButtonsBackground(mContext, type, 55, true, true, feedKey);
		// Feed and InlineQuestion rows take main_color and text_color, while Facebook, Twitter and
		// Instagram take the secondary_* colors. Connect and the banner types have no case, so for
		// them only the icons are loaded. Callers run this only for views without
		// "converted_view_custom_tag".
		switch (FeedCellType.values()[type])
		{

			case Feed:
				((FeedViewHolder) holder).shareButton.setBackgroundDrawable(iconBackground);
				((FeedViewHolder) holder).userThumbnailContainer
						.setBackgroundDrawable(userThumbnailContainerBG);
				((FeedViewHolder) holder).topContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.main_color, feedKey));
				((FeedViewHolder) holder).mediaThumbnailContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.main_color, feedKey));
				((FeedViewHolder) holder).nameTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
				((FeedViewHolder) holder).bodyTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
				((FeedViewHolder) holder).bodyTextView
						.setLinkTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
				((FeedViewHolder) holder).creationTime
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
				((FeedViewHolder) holder).creationTime.setAlpha(0.5f);
				break;
			case Facebook:
				((FbViewHolder) holder).doLikeContainer.setBackgroundDrawable(iconBackground);
				((FbViewHolder) holder).userThumbnailContainer
						.setBackgroundDrawable(userThumbnailContainerBG);
				((FbViewHolder) holder).doCommentContainer.setBackgroundDrawable(iconBackground);

				((FbViewHolder) holder).topContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_color, feedKey));
				((FbViewHolder) holder).mediaThumbnailContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_color, feedKey));
				((FbViewHolder) holder).nameTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((FbViewHolder) holder).bodyTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((FbViewHolder) holder).bodyTextView
						.setLinkTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((FbViewHolder) holder).creationTime
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((FbViewHolder) holder).creationTime.setAlpha(0.5f);
				break;
			case Twitter:
				((TwitterViewHolder) holder).doRetweetContainer.setBackgroundDrawable(iconBackground);
				((TwitterViewHolder) holder).userThumbnailContainer
						.setBackgroundDrawable(userThumbnailContainerBG);
				((TwitterViewHolder) holder).topContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_color, feedKey));
				((TwitterViewHolder) holder).mediaThumbnailContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_color, feedKey));
				((TwitterViewHolder) holder).nameTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((TwitterViewHolder) holder).bodyTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((TwitterViewHolder) holder).bodyTextView
						.setLinkTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((TwitterViewHolder) holder).creationTime
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((TwitterViewHolder) holder).creationTime.setAlpha(0.5f);

				break;
			case Instagram:
				((InstagramViewHolder) holder).shareButton.setBackgroundDrawable(iconBackground);
				((InstagramViewHolder) holder).doCommentContainer
						.setBackgroundDrawable(iconBackground);
				((InstagramViewHolder) holder).userThumbnailContainer
						.setBackgroundDrawable(userThumbnailContainerBG);
				((InstagramViewHolder) holder).topContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_color, feedKey));
				((InstagramViewHolder) holder).mediaThumbnailContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_color, feedKey));
				((InstagramViewHolder) holder).nameTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((InstagramViewHolder) holder).bodyTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((InstagramViewHolder) holder).bodyTextView
						.setLinkTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((InstagramViewHolder) holder).creationTime
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.secondary_text_color, feedKey));
				((InstagramViewHolder) holder).creationTime.setAlpha(0.5f);
				break;

			// Inline questions set their body text to white instead of a configured color. They
			// also paint the parent of the answers container with the main color.
			case InlineQuestion:
				((InlineQuestionViewHolder) holder).shareButton
						.setBackgroundDrawable(iconBackground);
				((FeedViewHolder) holder).userThumbnailContainer
						.setBackgroundDrawable(userThumbnailContainerBG);
				((InlineQuestionViewHolder) holder).topContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.main_color, feedKey));
				((InlineQuestionViewHolder) holder).mediaThumbnailContainer
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.main_color, feedKey));
				((InlineQuestionViewHolder) holder).nameTextView
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
				((InlineQuestionViewHolder) holder).bodyTextView.setTextColor(Color.WHITE);
				((InlineQuestionViewHolder) holder).bodyTextView.setLinkTextColor(
						CombinedFeedCustomizationUtil.getAreaColor(mContext,
						                                           CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
				((InlineQuestionViewHolder) holder).creationTime
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
				((InlineQuestionViewHolder) holder).duration
						.setTextColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.text_color, feedKey));
				((View) ((InlineQuestionViewHolder) holder).answersContainer.getParent())
						.setBackgroundColor(
								CombinedFeedCustomizationUtil.getAreaColor(mContext,
								                                           CombinedFeedCustomizationUtil.CustomizationArea.main_color, feedKey));
				((InlineQuestionViewHolder) holder).creationTime.setAlpha(0.5f);
				break;
		}
	}

	private void hideMediaViews(InlineQuestionViewHolder holder)
	{
		// Every media view is null-checked because the video and audio views exist only after
		// their stubs have been inflated on an earlier bind.
		if (holder.playIcon != null)
		{
			holder.playIcon.setVisibility(View.GONE);
		}
		if (holder.audioPlayer != null)
		{
			holder.audioPlayer.setVisibility(View.GONE);
		}
		if (holder.contentContainer != null)
		{
			holder.contentContainer.setOnClickListener(null);
		}
		if (holder.video != null)
		{
			holder.video.setVisibility(View.GONE);
		}
		if (holder.timeProgressBar != null)
		{
			holder.timeProgressBar.setVisibility(View.GONE);
		}
	}

	private void bindInlineQuestion(View oldView, View newView, final ImageHolder holder,
									final int position)
	{
		InlineQuestionViewHolder inlineQuestionViewHolder =
				(InlineQuestionViewHolder)
						newView.getTag(OSUtil.getStringResourceIdentifier(
								"view_holder_tag"));
		if (inlineQuestionViewHolder == null)
		{
			inlineQuestionViewHolder = new InlineQuestionViewHolder(newView);
			newView.setTag(
					OSUtil.getStringResourceIdentifier(
							"view_holder_tag"),
					inlineQuestionViewHolder);
		}
		if (newView.getTag(
				OSUtil.getStringResourceIdentifier(
						"converted_view_custom_tag")) == null)
		{
			applyCellStyle(FeedCellType.InlineQuestion.ordinal(), inlineQuestionViewHolder);
		}

		// Resets a recycled row before binding, so a previous question's player, progress bar or
		// click listener does not carry over. The video and audio branches below make their views
		// visible again only when the new question needs them.
		hideMediaViews(inlineQuestionViewHolder);

		CombinedFeedUtil.setBaseData(inlineQuestionViewHolder, holder);

		// The first inline question bound while any question in the list is alive starts the
		// one-second ticker.
		if (handler == null && hasAliveQuestion())
		{
			startUpdates();
		}

		if (!CombinedFeedUtil.isQuestionAlive(holder))
		{
			inlineQuestionViewHolder.duration.setVisibility(View.VISIBLE);
			// On phones, the size is 10dp converted to pixels, capped at 30. At density 2 that
			// gives 20; at density 4 it gives 40, capped to 30. On tablets it is 20dp in pixels.
			// The pixel number is passed to setTextSize(float), which reads it in sp.
			inlineQuestionViewHolder.duration.setTextSize(
					!OSUtil.isTablet() ?
							(OSUtil.convertDPToPixels(10) >= 30 ?
									30 : OSUtil.convertDPToPixels(10)) :
							OSUtil.convertDPToPixels(20));
			inlineQuestionViewHolder.duration.setText(
					StringUtil.getTextFromKey("combined_feed_timed_out"));
		}
		else
		{
			// A stored answer for this episode and entry id means the user has already answered,
			// so the timer views are hidden.
			if (FeedPersistentUtil
					    .getAnswerQuestionAnswered(episode.getId(), holder.getExtension("feed_entry_id")) != null)
			{
				inlineQuestionViewHolder.duration.setVisibility(View.GONE);
				inlineQuestionViewHolder.timeProgressBar.setVisibility(View.GONE);
			}
			else
			{
				String questionDuration = holder.getExtension("FEED_WIDGET_QUESTION_ENDS_AT");
				if (!StringUtil.isEmpty(questionDuration))
				{
					// "FEED_WIDGET_QUESTION_ENDS_AT" is in epoch seconds, so the current time is
					// divided by 1000. Example: end 1000 and now 940 leave 60 seconds, and both
					// timer views are shown. A non-positive result leaves their visibility
					// unchanged.
					long duration = Long.valueOf(holder.getExtension("FEED_WIDGET_QUESTION_ENDS_AT")) -
							(System.currentTimeMillis() / 1000);
					if (duration > 0)
					{
						inlineQuestionViewHolder.duration.setVisibility(View.VISIBLE);
						inlineQuestionViewHolder.timeProgressBar.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					inlineQuestionViewHolder.duration.setVisibility(View.GONE);
					inlineQuestionViewHolder.timeProgressBar.setVisibility(View.GONE);
				}
			}
		}

		// Re-points the shared share strip at this row's entry and wires the share button to open
		// it.
		setupShareStrip(inlineQuestionViewHolder.shareButton,
		                CombinedFeedUtil.createFeedEntry(holder));

		if (hasThumbnail(position))
		{
			String width = holder.getExtension("FEED_ENTRY_IMAGE_THUMB_WIDTH");
			String height = holder.getExtension("FEED_ENTRY_IMAGE_THUMB_HEIGHT");

			adjustImageSize(oldView, newView, position, FeedCellType.InlineQuestion.ordinal(),
			                width, height, OSUtil.isTablet());
			showMediaThumbnail(inlineQuestionViewHolder);
			final ImageHolder imageHolder =
					new ImageHolder(holder.getExtension("FEED_ENTRY_IMAGE_THUMB"));
			// The row position is stored on the thumbnail under "converteg_manipulate_image_tag",
			// keyed as a string.
			inlineQuestionViewHolder.mediaThumbnail.setTag(
					OSUtil.getStringResourceIdentifier(
							"converteg_manipulate_image_tag"),
					String.valueOf(position));
			CombinedFeedUiUtil.loadImage(mContext, inlineQuestionViewHolder.mediaThumbnail,
			                             imageHolder,
			                             new ThumbnailLoaderListener(
					                             inlineQuestionViewHolder.mediaThumbnail, false,
					                             true,
					                             holder.getExtension("FEED_ENTRY_IMAGE_THUMB")));
		}
		else
		{
			hideMediaThumbnail(inlineQuestionViewHolder);
		}

		if (CombinedFeedUtil.isVideoQuestion(holder))
		{
			inlineQuestionViewHolder.playIcon.setVisibility(View.VISIBLE);

			// The inline video player is inflated lazily from its stub, only on API 14 or later.
			// It then stays on the holder and is reused by later binds of this view.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
					    inlineQuestionViewHolder.video == null &&
					    inlineQuestionViewHolder.videoStub != null)
			{
				inlineQuestionViewHolder.video =
						(InlineVideoPlayer) inlineQuestionViewHolder.videoStub.inflate();
			}

			if (inlineQuestionViewHolder.video != null)
			{
				inlineQuestionViewHolder.video.setPlayIconView(
						inlineQuestionViewHolder.playIcon);
				inlineQuestionViewHolder.video.setQuestionTextView(
						inlineQuestionViewHolder.bodyTextView);
				// Each bind installs a new observer carrying this row's position, so
				// inlinePlayerData records the row whose player started last.
				inlineQuestionViewHolder.video.setObserver(new PlayerObserver(position));
				inlineQuestionViewHolder.video.hideProgress();
				// The reused player is reset before the new video URL is set, so playback state
				// from the previous question does not leak. The content container then forwards
				// taps to the player itself.
				inlineQuestionViewHolder.video.resetPlayer();
				inlineQuestionViewHolder.video
						.setVideo(holder.getExtension("FEED_ENTRY_VIDEO"));
				inlineQuestionViewHolder.contentContainer
						.setOnClickListener(inlineQuestionViewHolder.video);
			}
			else
			{
				// Without an inline player (older API or no stub), tapping the content or the row
				// opens the question in FeedItemActivity instead.
				inlineQuestionViewHolder.contentContainer
						.setOnClickListener(new InlineQuestionClickListener(holder));
				newView.setOnClickListener(new InlineQuestionClickListener(holder));
			}
		}

		if (CombinedFeedUtil.isAudioQuestion(holder))
		{
			// The audio player is inflated from its stub on first need, with no API check, and
			// reused afterwards. It becomes visible only for audio questions, because
			// hideMediaViews hid it at the start of this bind.
			if (inlineQuestionViewHolder.audioPlayer == null &&
					    inlineQuestionViewHolder.audioStub != null)
			{
				inlineQuestionViewHolder.audioPlayer =
						(AudioPlayerView) inlineQuestionViewHolder.audioStub.inflate();
			}

			if (inlineQuestionViewHolder.audioPlayer != null)
			{
				inlineQuestionViewHolder.audioPlayer
						.setObserver(new PlayerObserver(position));
				inlineQuestionViewHolder.audioPlayer.resetPlayer();
				inlineQuestionViewHolder.audioPlayer
						.setUrl(holder.getExtension("FEED_ENTRY_AUDIO"));
				inlineQuestionViewHolder.audioPlayer.setVisibility(View.VISIBLE);
			}
		}

		// The answer buttons are drawn by CombinedFeedViewsUtil from the holder, the episode id
		// and feedKey. The runnable defers that work to the handler's queue when the ticker
		// exists; otherwise it runs at once.
		final ViewGroup answers = inlineQuestionViewHolder.answersContainer;
		Runnable updateUIRunnable = new Runnable()
		{
			@Override public void run()
			{
				CombinedFeedViewsUtil.setInlineQuestionUi(
						mContext, answers, holder, episode.getId(), false, feedKey);
			}
		};

		// The handler only exists once a live question started the timer
		if (handler != null)
		{
			handler.post(updateUIRunnable);
		}
		else
		{
			updateUIRunnable.run();
		}
		// At most one reload per alive question per minute. The single holder is converted to a
		// question request and handed to the integrator fragment. The time is then stamped in
		// milliseconds on the holder at this position, so rebinds within 60 seconds skip the
		// reload.
		if (needsQuestionUpdate(holder))
		{
			ArrayList<ImageHolder> holders = new ArrayList<ImageHolder>();
			holders.add(holder);
			integratorFragment.loadQuestions(QuestionEntryUtil.createEntryIdToQuestionArray(holders), null);
			getImageHolders().get(position).setExtension("INLINE_QUESTION_LAST_UPDATED",
			                                              String
					                                              .valueOf(System.currentTimeMillis()));
		}
	}

	private boolean needsQuestionUpdate(ImageHolder holder)
	{
		// A missing stamp counts as 0, so the first check on an alive question is always true.
		// Questions that are not alive always return false.
		long lastUpdated = 0;
		if (CombinedFeedUtil.isQuestionAlive(holder))
		{
			lastUpdated = holder.getExtension("INLINE_QUESTION_LAST_UPDATED") !=
					null ?
					Long.valueOf(
							holder.getExtension("INLINE_QUESTION_LAST_UPDATED"))
					: lastUpdated;
			// Example: stamped at 1,000,000 ms and checked at 1,070,000 ms, the difference is
			// 70,000 > 60,000, so this returns true.
			if ((System.currentTimeMillis() - lastUpdated) > (60 * 1000))
			{
				return true;
			}
		}

		return false;
	}

	private void bindAdBanner(View oldView, View newView, final ImageHolder holder,
							  final int position)
	{
		APBannerViewController bannerViewController =
				(APBannerViewController) newView.getTag(OSUtil.getStringResourceIdentifier(
						"banner_controller_tag"));

		// A controller is created only for a freshly inflated view (no convertView) whose banner
		// kind is "ad". It is cached under "banner_controller_tag", so a recycled banner view
		// keeps and reuses its controller.
		if (oldView == null &&
				    APStarsBanner.BannerType.ad.toString()
						    .equals(holder.getExtension("FEED_BANNER_KIND")))
		{

			String bannerReplacePattern = mContext.getString(
					OSUtil.getStringResourceIdentifier(
							"combined_feed_banner_replacement_pattern"));
			// A null replacement pattern is swapped for an empty string before it reaches the
			// controller.
			if (bannerReplacePattern == null)
			{
				bannerReplacePattern = "";
			}

			bannerViewController =
					new APBannerViewController(
							mContext, (
							(ViewGroup) newView),
							null,
							null,
							holder.getUrl(),
							bannerReplacePattern);
			newView.setTag(
					OSUtil.getStringResourceIdentifier(
							"banner_controller_tag"),
					bannerViewController);
		}

		// Without a controller (not an ad, or a recycled view that never had one), the row stays
		// as inflated and nothing is loaded.
		if (bannerViewController == null)
		{
			return;
		}

		// ZeroSize is applied on every bind, and a new listener replaces the previous one, so
		// callbacks always refer to the holder currently shown.
		bannerViewController.setNoAdBehaviour(APBannerViewController.NoAdBehaviour.ZeroSize);
		bannerViewController.setBannerListener(new APBannerListenerI()
		{
			@Override
			public void adLoaded()
			{
			}

			@Override
			public void adFailed()
			{
				// The failed banner's row is found by its holder, removed from the data, and the
				// list is redrawn without it.
				getImageHolders().remove(holder);
				notifyDataSetChanged();
			}
		});

		// Banner loading starts on each bind, including rebinds of a recycled view.
		bannerViewController.displayBanners();
	}

	private void bindBroadcasterBanner(View oldView, View newView, final ImageHolder holder,
									   final int position)
	{
		FeedViewHolder feedViewHolder =
				(FeedViewHolder) newView.getTag(OSUtil.getStringResourceIdentifier(
						"view_holder_tag"));
		if (feedViewHolder == null)
		{
			newView.setTag(OSUtil.getStringResourceIdentifier(
					"view_holder_tag"), feedViewHolder);

			ViewHolder viewHolder = new ViewHolder(newView);
		}
		// A broadcaster banner only gets a tap that opens its entry in FeedItemActivity, passing
		// -1 as the item type and the activity's challenge-mode flag.
		newView.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				APFeedEntry entry = CombinedFeedUtil.createFeedEntry(holder);

				FeedItemActivity.launchFeedItemActivity(mContext, new Gson().toJson(entry),
				                                        episode, null, -1, feedKey,
				                                        ((CombinedFeedActivity) mContext)
						                                        .isChallengeMode());
			}
		});
	}

	private void bindFeedEntry(View convertView, View view, final ImageHolder holder,
							   final int position)
	{
		FeedViewHolder feedViewHolder = (FeedViewHolder) view.getTag(OSUtil.getStringResourceIdentifier(
				"view_holder_tag"));

		if (feedViewHolder == null)
		{
			view.setTag(
					OSUtil.getStringResourceIdentifier("view_holder_tag"),
					feedViewHolder);
			feedViewHolder = new FeedViewHolder(view);
		}
		// Styling runs only for views without "converted_view_custom_tag", so a view tagged that
		// way keeps the colors it already has.
		if (view.getTag(
				OSUtil.getStringResourceIdentifier(
						"converted_view_custom_tag")) == null)
		{
			applyCellStyle(FeedCellType.Feed.ordinal(), feedViewHolder);
		}

		CombinedFeedUtil.setBaseData(feedViewHolder, holder);

		final String entryType = holder.getExtension("feed_entry_type");

		// With a thumbnail, the body's right padding and minimum line count drop to 0, and the
		// play icon follows the presence of "FEED_ENTRY_VIDEO". A recycled row therefore never
		// keeps a play icon from a previous video entry.
		if (hasThumbnail(position))
		{
			String width = holder.getExtension("FEED_ENTRY_IMAGE_THUMB_WIDTH");
			String height =
					holder.getExtension("FEED_ENTRY_IMAGE_THUMB_HEIGHT");

			adjustImageSize(convertView, view, position, FeedCellType.Feed.ordinal(), width, height,
			                OSUtil.isTablet());

			feedViewHolder.bodyTextView.setPadding(feedViewHolder.bodyTextView.getPaddingLeft(),
			                                       feedViewHolder.bodyTextView.getPaddingTop(), 0,
			                                       feedViewHolder.bodyTextView.getPaddingBottom());
			feedViewHolder.bodyTextView.setMinLines(0);
			showMediaThumbnail(feedViewHolder);
			final ImageHolder imageHolder =
					new ImageHolder(holder.getExtension("FEED_ENTRY_IMAGE_THUMB"));
			feedViewHolder.mediaThumbnail.setTag(
					OSUtil.getStringResourceIdentifier(
							"converteg_manipulate_image_tag"),
					String.valueOf(position));
			CombinedFeedUiUtil.loadImage(mContext, feedViewHolder.mediaThumbnail, imageHolder,
			                             new ThumbnailLoaderListener(
					                             feedViewHolder.mediaThumbnail, false, true,
					                             holder.getExtension("FEED_ENTRY_IMAGE_THUMB")));

			if (holder.getExtension("FEED_ENTRY_VIDEO") != null)
			{
				feedViewHolder.playIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				feedViewHolder.playIcon.setVisibility(View.GONE);
			}
		}
		else
		{
			// Without a thumbnail, the body keeps at least 3 lines and gets a 40dp right padding.
			feedViewHolder.bodyTextView.setMinLines(3);
			hideMediaThumbnail(feedViewHolder);
			feedViewHolder.bodyTextView.setPadding(feedViewHolder.bodyTextView.getPaddingLeft(),
			                                       feedViewHolder.bodyTextView.getPaddingTop(),
			                                       OSUtil.convertDPToPixels(40),
			                                       feedViewHolder.bodyTextView.getPaddingBottom());
		}
		// Shown again on every bind, because welcome and end rows hide the share button on views
		// that may be recycled for other entries.
		if (feedViewHolder.shareButton != null)
		{
			feedViewHolder.shareButton.setVisibility(View.VISIBLE);
		}
		setupShareStrip(feedViewHolder.shareButton,
		                CombinedFeedUtil.createFeedEntry(holder));
		// Message and comment entries are not tappable. They also hide the thumbnail even if one
		// was loaded above, and restore the 40dp right padding.
		if (APFeedEntry.EntryType.message.toString().equals(entryType) ||
				    "FEED_TYPE_COMMENT".equals(entryType))
		{
			view.setOnClickListener(null);

			hideMediaThumbnail(feedViewHolder);
			feedViewHolder.bodyTextView.setPadding(feedViewHolder.bodyTextView.getPaddingLeft(),
			                                       feedViewHolder.bodyTextView.getPaddingTop(),
			                                       OSUtil.convertDPToPixels(40),
			                                       feedViewHolder.bodyTextView.getPaddingBottom());
		}
		else if (!APFeedEntry.EntryType.message.toString().equals(entryType) &&
				         holder.getExtension("FEED_ENTRY_IMAGE_THUMB") != null)
		{
			// Other entries are tappable only if they carry a thumbnail. A link whose URL uses an
			// internal scheme is handled in-app. Anything else opens FeedItemActivity with item
			// type 9 for video entries and -1 otherwise.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					APFeedEntry entry = CombinedFeedUtil.createFeedEntry(holder);

					APLink link = entry.getLink();
					if (APFeedEntry.EntryType.link.equals(entry.getType()) &&
							    link != null &&
							    UrlSchemeUtil.isUrlScheme(link.getUrl()))
					{
						UrlSchemeUtil.handleInternalUrlScheme(mContext, link.getUrl());
					}
					else
					{
						int feedItemType = APFeedEntry.EntryType.video.equals(entry.getType()) ? 9 : -1;
						FeedItemActivity.launchFeedItemActivity(mContext,
						                                        new Gson().toJson(entry), episode, null,
						                                        feedItemType, feedKey,
						                                        ((CombinedFeedActivity) mContext)
								                                        .isChallengeMode());
					}
				}
			});
		}

		// Welcome and end entries drop their time, play icon, title, share button and top padding.
		// The user thumbnail is made INVISIBLE rather than GONE, so it still takes up its space.
		if (APFeedEntry.EntryType.welcome.toString().equals(entryType) ||
				    "FEED_TYPE_END".equals(entryType))
		{
			feedViewHolder.creationTime.setVisibility(View.GONE);
			feedViewHolder.playIcon.setVisibility(View.GONE);
			feedViewHolder.titleContainer.setVisibility(View.GONE);
			feedViewHolder.userThumbnailContainer.setVisibility(View.INVISIBLE);
			if (feedViewHolder.shareButton != null)
			{
				feedViewHolder.shareButton.setVisibility(View.GONE);
			}
			feedViewHolder.bodyTextView.setPadding(feedViewHolder.bodyTextView.getPaddingLeft(),
			                                       0, 0,
			                                       feedViewHolder.bodyTextView.getPaddingBottom());
		}
		else
		{
			// Restores the title and thumbnail, because a recycled view may come from a welcome or
			// end row that hid them.
			feedViewHolder.titleContainer.setVisibility(View.VISIBLE);
			feedViewHolder.userThumbnailContainer.setVisibility(View.VISIBLE);
		}
	}

	private void bindTwitterEntry(View convertView, View view, final ImageHolder holder,
								  final int position)
	{
		TwitterViewHolder twitterViewHolder = (TwitterViewHolder) view.getTag(
				OSUtil.getStringResourceIdentifier(
						"view_holder_tag"));
		if (twitterViewHolder == null)
		{
			view.setTag(
					OSUtil.getStringResourceIdentifier("view_holder_tag"),
					twitterViewHolder);
			twitterViewHolder = new TwitterViewHolder(view);
		}

		CombinedFeedUtil.setBaseData(twitterViewHolder, holder);

		if (view.getTag(
				OSUtil.getStringResourceIdentifier(
						"converted_view_custom_tag")) == null)
		{
			applyCellStyle(FeedCellType.Twitter.ordinal(), twitterViewHolder);
		}

		// The retweet count container is always hidden for tweets; only the retweet icon state is
		// shown.
		View doRetweetContainer = (View) twitterViewHolder.retweets.getParent();
		doRetweetContainer.setVisibility(View.GONE);
		boolean userRetweet;
		// When the server marks the tweet as retweeted by the user, "retweet_count" is raised by
		// one the first time this id is seen. Example: a count of "4" becomes "5", the id is
		// recorded, and later binds leave it at 5. "retweet_count" must hold an integer string
		// here.
		if ("true".equals(holder.getExtension("USER_RETWEET")))
		{
			if (!retweetedIds.contains(holder.getExtension("feed_entry_id")))
			{
				holder.setExtension("retweet_count", String.valueOf(
						Integer.valueOf(holder.getExtension("retweet_count"))
								+ 1));
				retweetedIds.add(holder.getExtension("feed_entry_id"));
			}
			userRetweet = true;
		}
		else
		{
			// retweetedIds keeps the tweets already counted as retweeted in this session, so
			// rebinding still shows them as retweeted.
			userRetweet = retweetedIds.contains(holder.getExtension("feed_entry_id"));
		}

		CombinedFeedViewsUtil
				.updateRetweetIconUI(mContext, userRetweet, twitterViewHolder.retweetIcon, feedKey);

		// The retweet tap is wired only for tweets not yet retweeted. Otherwise it is cleared, so
		// a recycled view's listener cannot retweet again.
		if (!userRetweet)
		{
			final Context context = mContext;
			twitterViewHolder.doRetweetContainer.setOnClickListener(
					new RetweetClickListener(
							context,
							holder.getExtension("feed_entry_id"),
							position));
		}
		else
		{
			twitterViewHolder.doRetweetContainer.setOnClickListener(null);
		}
		// Tweet thumbnails load through their own ImageLoader instead of
		// CombinedFeedUiUtil.loadImage.
		if (hasThumbnail(position))
		{
			String width = holder.getExtension("FEED_ENTRY_IMAGE_THUMB_WIDTH");
			String height =
					holder.getExtension("FEED_ENTRY_IMAGE_THUMB_HEIGHT");

			adjustImageSize(convertView, view, position, FeedCellType.Twitter.ordinal(), width,
			                height,
			                false);
			showMediaThumbnail(twitterViewHolder);
			final ImageHolder imageHolder =
					new ImageHolder(holder.getExtension("FEED_ENTRY_IMAGE_THUMB"));
			twitterViewHolder.mediaThumbnail.setTag(
					OSUtil.getStringResourceIdentifier(
							"converteg_manipulate_image_tag"),
					String.valueOf(position));
			ImageLoader twitterImageLoader =
					new ImageLoader(imageHolder, new ThumbnailLoaderListener(
							twitterViewHolder.mediaThumbnail, false, true,
							holder.getExtension("FEED_ENTRY_IMAGE_THUMB")));
			twitterImageLoader.loadImages();
			// Tapping the thumbnail opens it as an image entry, using the thumbnail URL for both
			// image arguments and the tweet text as the caption.
			twitterViewHolder.mediaThumbnail.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{
					APFeedEntry entry = new APFeedEntry();
					entry.setType(APFeedEntry.EntryType.image.toString());
					entry.setImage(
							new EntryImage(holder.getExtension("FEED_ENTRY_IMAGE_THUMB"),
							               holder.getExtension("FEED_ENTRY_IMAGE_THUMB")));
					entry.setText(holder.getExtension("MESSAGE"));
					FeedItemActivity.launchFeedItemActivity(
							mContext,
							new Gson().toJson(entry),
							episode,
							null,
							-1,
							feedKey,
							((CombinedFeedActivity) mContext).isChallengeMode());
				}
			});
		}
		else
		{
			hideMediaThumbnail(twitterViewHolder);
		}

		// A tap anywhere else on the row opens the tweet for result, passing the whole holder.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				FeedItemActivity.launchFeedItemActivityForResult(
						mContext,
						holder,
						episode,
						feedKey,
						((CombinedFeedActivity) mContext).isChallengeMode());
			}
		});
	}

	private void bindFacebookEntry(View convertView, View view, final ImageHolder holder,
								   int position)
	{
		boolean userLike =
				"true".equals(holder.getExtension("USER_LIKES"));
		FbViewHolder fbViewHolder = (FbViewHolder) view.getTag(
				OSUtil.getStringResourceIdentifier("view_holder_tag"));
		// A new view holder is always created and replaces the tagged one
		fbViewHolder = new FbViewHolder(view);
		view.setTag(
				OSUtil.getStringResourceIdentifier(
						"view_holder_tag"),
				fbViewHolder);
		// Tags the row with its entry type and post id, so they can be read back from the view
		// later.
		view.setTag(
				OSUtil.getStringResourceIdentifier(
						"feed_entry_type_tag"),
				holder.getExtension("feed_entry_type"));
		view.setTag(OSUtil.getStringResourceIdentifier("post_id"),
		            holder.getExtension("POST_ID"));

		CombinedFeedUtil.setBaseData(fbViewHolder, holder);
		hideMediaThumbnail(fbViewHolder);

		if (view.getTag(
				OSUtil.getStringResourceIdentifier(
						"converted_view_custom_tag")) == null)
		{
			applyCellStyle(FeedCellType.Facebook.ordinal(), fbViewHolder);
		}
		// The body is capped at 6 lines. A "read more" label appears when setBaseData filled it
		// with 400 or more characters.
		fbViewHolder.bodyTextView.setMaxLines(6);

		if ((fbViewHolder.bodyTextView.getText().length()) >= 400)
		{
			fbViewHolder.readMoreText.setVisibility(View.VISIBLE);
		}
		else
		{
			fbViewHolder.readMoreText.setVisibility(View.GONE);
		}

		// The like count container is hidden. The comment count is shown as "COMMENT_COUNT"
		// followed by the localized word for comments.
		View likesParent = (View) fbViewHolder.likes.getParent();
		likesParent.setVisibility(View.GONE);
		fbViewHolder.comments.setText(
				holder.getExtension("COMMENT_COUNT") + " " +
						StringUtil.getTextFromKey(
								"comments"));

		String mediaIdString = CombinedFeedUtil.getFBMediaId(holder);

		// Media handling runs only when a Facebook media id or an object type exists. Non-link,
		// non-video posts with a thumbnail show the image; links and videos instead get a body tap
		// that opens "MEDIA_SRC".
		if (mediaIdString != null ||
				    holder.getExtension("FB_OBJECT_TYPE") != null)
		{
			if (!(CombinedFeedUtil.isFBLink(holder) || CombinedFeedUtil.isFBVideo(holder)))
			{
				if (hasThumbnail(position))
				{
					// Picture posts with no message hide the body text, so the image stands alone.
					if (StringUtil.isEmpty(holder.getExtension("MESSAGE")))
					{
						fbViewHolder.bodyTextView.setVisibility(View.GONE);
					}

					String width =
							holder.getExtension("FEED_ENTRY_IMAGE_THUMB_WIDTH");
					String height =
							holder.getExtension("FEED_ENTRY_IMAGE_THUMB_HEIGHT");

					adjustImageSize(convertView, view, position, FeedCellType.Facebook.ordinal(),
					                width, height,
					                false);
					showMediaThumbnail(fbViewHolder);
					fbViewHolder.mediaThumbnail.setTag(
							OSUtil.getStringResourceIdentifier(
									"converteg_manipulate_image_tag"),
							String.valueOf(position));

					// The thumbnail is loaded from the Facebook media id, not from the thumbnail
					// URL.
					CombinedFeedUtil.loadFBImage(mediaIdString, fbViewHolder.mediaThumbnail);
					fbViewHolder.mediaThumbnail.setOnClickListener(new View.OnClickListener()
					{
						@Override public void onClick(View v)
						{
							// A tap opens "MEDIA_SRC" in the browser when it exists. Otherwise it
							// opens an image entry whose full-size URL comes from the thumbnail
							// URL by swapping "_s.jpg" for "_n.jpg". Example: ".../p_s.jpg"
							// becomes ".../p_n.jpg". replaceAll reads the pattern as a regex, so
							// its dot matches any character.
							if (holder.getExtension("MEDIA_SRC") != null)
							{
								OSUtil.launchBrowser(
										mContext, holder.getExtension("MEDIA_SRC"));
							}
							else
							{
								APFeedEntry entry = new APFeedEntry();
								entry.setType(APFeedEntry.EntryType.image.toString());
								entry.setImage(new EntryImage(
										holder.getExtension("FEED_ENTRY_IMAGE_THUMB"),
										holder.getExtension("FEED_ENTRY_IMAGE_THUMB")
												.replaceAll("_s.jpg", "_n.jpg")));
								entry.setText(holder.getExtension("MESSAGE"));

								FeedItemActivity.launchFeedItemActivity(
										mContext,
										new Gson().toJson(entry),
										episode,
										null,
										-1,
										feedKey,
										((CombinedFeedActivity) mContext).isChallengeMode(),
										false,
										mediaIdString);
							}
						}
					});
				}
			}
			else
			{
				// Links and videos never show the thumbnail; their body text opens "MEDIA_SRC" in
				// the browser.
				hideMediaThumbnail(fbViewHolder);
				fbViewHolder.bodyTextView.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						OSUtil.launchBrowser(
								mContext, holder.getExtension("MEDIA_SRC"));
					}
				});
			}
		}

		// Clears the body tap on posts that are neither links nor videos, so a recycled view's
		// browser listener does not fire for them.
		if (!(CombinedFeedUtil.isFBLink(holder) || CombinedFeedUtil.isFBVideo(holder)))
		{
			fbViewHolder.bodyTextView.setOnClickListener(null);
		}

		CombinedFeedViewsUtil
				.setLikeIcon(mContext, fbViewHolder.likeIcon, userLike, tablet, feedKey);
		// The post id is stored on the like container, where LikeClickListener reads it back from
		// the clicked view.
		fbViewHolder.doLikeContainer.setTag(holder.getExtension("POST_ID"));
		fbViewHolder.doLikeContainer.setOnClickListener(new LikeClickListener(mContext, userLike,
		                                                                      position));
		fbViewHolder.doCommentContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// The comment button serializes the post at "POST_POSITION" from posts, so that
				// extension must be a valid index into the current list. It opens FeedItemActivity
				// for result with item type 1.
				FeedItemActivity.launchFeedItemActivityForResult(
						mContext, null, null,
						new Gson().toJson(
								posts.get(
										Integer.valueOf(holder.getExtension("POST_POSITION")))),
						episode, 1, true, feedKey,
						((CombinedFeedActivity) mContext).isChallengeMode(), false, null);
			}
		});
		// A row tap falls back to the adapter position when the holder has no "POST_POSITION".
		int postPosition = holder.getExtension("POST_POSITION") != null ?
				Integer.valueOf(holder.getExtension("POST_POSITION")) : position;
		view.setOnClickListener(
				new PostEntryClickListener(
						mContext,
						posts,
						episode,
						postPosition,
						feedKey));
	}

	private void bindInstagramEntry(View convertView, View view, final ImageHolder holder,
									final int position)
	{
		InstagramViewHolder instagramViewHolder = (InstagramViewHolder)
				                                          view.getTag(
						                                          OSUtil.getStringResourceIdentifier(
								                                          "view_holder_tag"));

		if (instagramViewHolder == null)
		{
			instagramViewHolder = new InstagramViewHolder(view);
			view.setTag(
					OSUtil.getStringResourceIdentifier("view_holder_tag"),
					instagramViewHolder);
		}

		CombinedFeedUtil.setBaseData(instagramViewHolder, holder);

		if (view.getTag(
				OSUtil.getStringResourceIdentifier(
						"converted_view_custom_tag")) == null)
		{
			applyCellStyle(FeedCellType.Instagram.ordinal(), instagramViewHolder);
		}

		// The comments container is always hidden for Instagram rows, while the share button is
		// always shown.
		View instagramDoCommentsContainer = instagramViewHolder.doCommentContainer;
		instagramDoCommentsContainer.setVisibility(View.GONE);

		instagramViewHolder.shareButton.setVisibility(View.VISIBLE);
		// Shares the thumbnail URL and message through the system chooser instead of the shared
		// share strip.
		instagramViewHolder.shareButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				shareImage(view, holder);
			}
		});

		if (hasThumbnail(position))
		{
			String width = holder.getExtension("FEED_ENTRY_IMAGE_THUMB_WIDTH");
			String height =
					holder.getExtension("FEED_ENTRY_IMAGE_THUMB_HEIGHT");

			adjustImageSize(convertView, view, position, FeedCellType.Instagram.ordinal(), width,
			                height,
			                false);
			showMediaThumbnail(instagramViewHolder);
			final ImageHolder imageHolder =
					new ImageHolder(holder.getExtension("FEED_ENTRY_IMAGE_THUMB"));
			instagramViewHolder.mediaThumbnail.setTag(
					OSUtil.getStringResourceIdentifier(
							"converteg_manipulate_image_tag"),
					String.valueOf(position));
			ImageLoader instagramImageLoader =
					new ImageLoader(imageHolder, new ThumbnailLoaderListener(
							instagramViewHolder.mediaThumbnail, false, true,
							holder.getExtension("FEED_ENTRY_IMAGE_THUMB")));
			instagramImageLoader.loadImages();

			// Videos play full screen through a player created from the video URL with fixed name
			// and description strings, passing -777 as given. Non-video images open in
			// FeedItemActivity like tweets do.
			if (hasVideo(position))
			{
				instagramViewHolder.playIcon.setVisibility(View.VISIBLE);
				instagramViewHolder.mediaThumbnail.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						InstagramViewHolder instagramViewHolder = (InstagramViewHolder) view.getTag(
								OSUtil.getStringResourceIdentifier(
										"view_holder_tag"));
						String videoUrl = holder.getExtension("FEED_ENTRY_VIDEO");
						APURLPlayable urlPlayable =
								new APURLPlayable(
										videoUrl, "Instagram Video Name", "Instagram Video Description");
						PlayersManager.getInstance().createPlayer(urlPlayable, mContext)
								.playInFullscreen(null, -777, mContext);
					}
				});
			}
			else
			{
				// INVISIBLE rather than GONE keeps the play icon's space in the layout for
				// image-only posts.
				instagramViewHolder.playIcon.setVisibility(View.INVISIBLE);
				instagramViewHolder.mediaThumbnail.setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						APFeedEntry entry = new APFeedEntry();
						entry.setType(APFeedEntry.EntryType.image.toString());
						entry.setImage(
								new EntryImage(holder.getExtension("FEED_ENTRY_IMAGE_THUMB"),
								               holder.getExtension("FEED_ENTRY_IMAGE_THUMB")));
						entry.setText(holder.getExtension("MESSAGE"));
						FeedItemActivity.launchFeedItemActivity(
								mContext,
								new Gson().toJson(entry),
								episode,
								null,
								-1,
								feedKey,
								((CombinedFeedActivity) mContext).isChallengeMode());
					}
				});
			}

		}
		else
		{
			hideMediaThumbnail(instagramViewHolder);
		}
	}

	private void adjustImageSize(View convertView, View newView, int position, int type,
								 String width, String height, boolean isTablet)
	{

		try
		{
			View container =
					newView.findViewById(OSUtil.getResourceId("media_thumbnail_container"));
			ViewGroup.LayoutParams lp = container.getLayoutParams();
			// The container's height is reset to WRAP_CONTENT before resizing, because a recycled
			// view may keep a height set for another image.
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			int imageWidth = Integer.parseInt(width);
			int imageHeight = Integer.parseInt(height);

			// Sizing is adjusted only when both parsed dimensions are positive, for example "640"
			// by "360". Zero or negative values leave just the WRAP_CONTENT height.
			if (imageWidth > 0 && imageHeight > 0)
			{
				CombinedFeedUiUtil
						.adjustVideoImageSizes(mContext, newView, type, imageWidth, imageHeight,
						                       true, isTablet);
			}

		}
		catch (Exception e)
		{
			// A null or non-numeric dimension (or a missing container) lands here, and the helper
			// is called with zero size and its flag set to false.
			APLogger.error(TAG, "Failed to parse image height and width");

			CombinedFeedUiUtil
					.adjustVideoImageSizes(mContext, newView, type, 0, 0, false, isTablet);
		}
	}

	private boolean hasVideo(int position)
	{
		return getImageHolders().get(position).getExtension(
				"FEED_ENTRY_VIDEO") != null;
	}

	private void showMediaThumbnail(ViewHolder viewHolder)
	{
		viewHolder.mediaThumbnail.setVisibility(View.VISIBLE);
		viewHolder.mediaThumbnailContainer.setVisibility(View.VISIBLE);
	}

	private void hideMediaThumbnail(ViewHolder viewHolder)
	{
		viewHolder.mediaThumbnail.setVisibility(View.GONE);
		viewHolder.mediaThumbnailContainer.setVisibility(View.GONE);
	}

	private boolean hasThumbnail(int position)
	{
		// Only checks for presence, so an empty thumbnail string still counts as a thumbnail.
		return getImageHolders().get(position).getExtension("FEED_ENTRY_IMAGE_THUMB") != null;
	}

	private void startUpdates()
	{
		// The Handler is created on the calling thread, here the one running getView. The first
		// tick is posted at once, not after a delay.
		handler = new Handler();
		running = true;
		handler.post(updateTicker);
	}

	public void stopUpdates()
	{
		running = false;

		if (null != handler)
		{
			// Pending ticks are removed and the list is redrawn. The handler itself is not
			// cleared.
			handler.removeCallbacks(updateTicker);
		}
		notifyDataSetChanged();
	}

	private final Runnable updateTicker = new Runnable()
	{
		public void run()
		{
			if (running)
			{
				if (getImageHolders() != null)
				{
					// Every tick walks all holders. Only questions with an end time take part.
					for (int i = 0; i < getImageHolders().size(); i++)
					{

						final ImageLoader.ImageHolder imageHolder = getImageHolders().get(i);
						String maxScore =
								imageHolder.getExtension("FEED_WIDGET_QUESTION_MAX_SCORE");
						String questionEnd = imageHolder.getExtension("FEED_WIDGET_QUESTION_ENDS_AT");

						if (!StringUtil.isEmpty(questionEnd))
						{
							// The current time in seconds, compared with
							// "FEED_WIDGET_QUESTION_ENDS_AT".
							long threshhold = System.currentTimeMillis() / 1000;
							if (threshhold <= Long.valueOf(questionEnd))
							{
								long endStr =
										Long.valueOf(questionEnd) -
												threshhold;
								// A live question without "FEED_WIDGET_QUESTION_MAX_SCORE" gets no
								// score and no timer update on that tick.
								if (maxScore != null)
								{

									long max = Long.valueOf(imageHolder.getExtension(
											"FEED_WIDGET_QUESTION_MAX_SCORE"));
									long total = Long.valueOf(imageHolder.getExtension(
											"FEED_WIDGET_TOTAL_DURATION"));
									// A remaining time greater than "FEED_WIDGET_TOTAL_DURATION"
									// is treated as 0. Example: max 300 and total 60. With 45
									// seconds left, 15 have elapsed, so the score is 300 - 15 ×
									// (0.66 × 300 / 60) = 250.5, stored as 250. With end 0 it is
									// 300 - 198 = 102.
									long end = endStr > total ? 0 : endStr;
									// The score drops with the elapsed time, but never below a third of the maximum
									int score = (int) (max - ((total - end) * (.66d * max / total)));
									// The floor is max/3 in integer math; for max 300 that is 100,
									// so 102 stands. Because the slope removes at most 66% of the
									// maximum, this floor only bites through rounding.
									score = score > (int) (max / 3) ? score : (int) (max / 3);
									String value = String.valueOf(score);
									scoreStore.setScore(
											imageHolder.getExtension(
													"INLINE_QUESTION_ID"),
											value);

									// Passes the seconds left, the score string and the "IS_POLL"
									// flag, so the visible row can redraw its timer.
									updateQuestionTimer(
											i,
											end,
											value,
											Boolean.parseBoolean(
													imageHolder.getExtension(
															"IS_POLL")));
								}
							}
							else
							{
								// A question that has ended stops the ticker only when no question
								// in the list is still alive.
								if (!hasAliveQuestion())
								{
									stopUpdates();
								}
							}
						}
					}
				}
				// While running, the tick reschedules itself every 1000 ms. A tick reaching here
				// after stopUpdates cleared running never gets this far.
				if (handler != null)
				{
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	private void updateQuestionTimer(int index, long durationLeft, String score, boolean isPoll)
	{
		// Converts the adapter index into a child index. Example: with first visible position 10,
		// index 12 is child 2. Rows outside the visible children are skipped and get fresh state
		// on their next bind.
		int firstPos = listView.getFirstVisiblePosition();
		int wantedVisiblePosition = index - firstPos;

		if (wantedVisiblePosition < 0 || wantedVisiblePosition >= listView.getChildCount())
		{
			// itemView is not visible
		}
		else
		{
			final View itemView = listView.getChildAt(wantedVisiblePosition);
			final ProgressButton timeProgressBar = (ProgressButton)
					                                       itemView.findViewById(
							                                       OSUtil.getResourceId("time_progressbar"));
			if (timeProgressBar != null)
			{
				// The progress maximum comes from "FEED_WIDGET_QUESTION_DURATION_LEFT_IN_SEC", and
				// the progress is the number of seconds left.
				timeProgressBar.setMax(Integer.valueOf(
						getImageHolders().get(index)
								.getExtension("FEED_WIDGET_QUESTION_DURATION_LEFT_IN_SEC")));
				timeProgressBar.setProgress((int) durationLeft);
			}

			final TextView questionDuration = (TextView) itemView
					                                             .findViewById(
							                                             OSUtil.getResourceId(
									                                             "duration"));
			// When the time reaches zero, the whole list is redrawn, so the row is rebound into
			// its timed-out state.
			if (durationLeft == 0)
			{
				notifyDataSetChanged();
			}

			if (questionDuration != null)
			{

				// Builds "+score", with the plus sign at half size plus a custom character span,
				// and the digits at normal size. Example: score "250" gives "+250", with spans
				// over characters 0–1 and 1–4.
				SpannableString scoreText = new SpannableString("+" + score);
				scoreText.setSpan(new RelativeSizeSpan(0.5f), 0, 1, 0);
				scoreText.setSpan(new CustomCharacterSpan(), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				scoreText.setSpan(new RelativeSizeSpan(1f), 1, score.length() + 1, 0);

				// Zero time shows the timed-out text. Otherwise the score appears only in
				// challenge mode and only for non-poll questions; in every other case the text is
				// cleared.
				questionDuration.setText(
						durationLeft == 0 ? StringUtil.getTextFromKey(
								"combined_feed_timed_out") :
								isPoll || !((CombinedFeedActivity) mContext).isChallengeMode()
										? null : scoreText);
				if (durationLeft == 0)
				{
					// The timed-out state gets a top padding of 25dp on tablets or 2dp on phones,
					// a matching text size, and a 500 ms pulse animation.
					questionDuration.setPadding(0, OSUtil.isTablet() ? OSUtil.convertDPToPixels(25) :
							OSUtil.convertDPToPixels(2), 0, 0);
					questionDuration.setTextSize(OSUtil.isTablet() ? OSUtil.convertDPToPixels(25) :
							OSUtil.convertDPToPixels(10));
					YoYo.with(Techniques.Pulse).duration(500).playOn(questionDuration);
				}
			}
		}
	}

	private boolean hasAliveQuestion()
	{
		boolean aliveQuestion = false;
		// Stops at the first alive question, so the result is true as soon as one is found.
		for (ImageHolder holder : getImageHolders())
		{
			if (CombinedFeedUtil.isQuestionAlive(holder))
			{
				aliveQuestion = true;
				break;
			}
		}
		return aliveQuestion;
	}

	public void updateQuestionAnswers(List<APInlineQuestion> questions)
	{
		for (int i = 0; i < getImageHolders().size(); i++)
		{
			for (APInlineQuestion question : questions)
			{
				// Each holder takes the answers of the first question whose id matches its
				// "INLINE_QUESTION_ID", stored as Gson JSON. Holders with no match keep their old
				// answers, and nothing is redrawn here.
				if (question.getId()
						.equals(
								getImageHolders().get(i)
										.getExtension("INLINE_QUESTION_ID")))
				{
					getImageHolders().get(i).setExtension(
							"INLINE_QUESTION_ANSWERS",
							new Gson().toJson(question.getAnswers()));
					break;
				}
			}
		}
	}

	public void updatePostCounts(FBPost post)
	{
		for (int i = 0; i < getImageHolders().size(); i++)
		{
			// Only the first holder whose "POST_ID" matches is updated, and the list is not
			// redrawn.
			if (post.getId()
					.equals(getImageHolders().get(i).getExtension("POST_ID")))
			{
				// Missing comments count as "0". Likes use getLikeNumber unless the likes model is
				// null, in which case they also become "0".
				String comments = post.getComments() == null ? "0" : post.getComments().size() + "";
				getImageHolders().get(i)
						.setExtension("COMMENT_COUNT", comments);
				String likes =
						post.getFBModelLikes() == null ? "0" : String.valueOf(post.getLikeNumber());
				getImageHolders().get(i).setExtension("LIKE_COUNT", likes);
				boolean userLikes = post.isUserLike();
				getImageHolders().get(i)
						.setExtension("USER_LIKES",
						              String.valueOf(userLikes));

				break;
			}
		}
	}

	public void setPosts(List<FBPost> posts)
	{
		this.posts = posts;
	}

	public void setIntegratorFragment(CombinedFeedIntegratorFragment integratorFragment)
	{
		this.integratorFragment = integratorFragment;
	}

	private class InlineQuestionClickListener implements View.OnClickListener
	{
		ImageHolder entryHolder;

		public InlineQuestionClickListener(ImageHolder entryHolder)
		{
			this.entryHolder = entryHolder;
		}

		@Override public void onClick(View v)
		{
			FeedItemActivity.launchFeedItemActivity(mContext,
			                                        new Gson().toJson(
					                                        CombinedFeedUtil.createFeedEntry(entryHolder)),
			                                        episode,
			                                        CombinedFeedUtil
					                                        .createFeedInlineQuestion(entryHolder), 6, feedKey,
			                                        ((CombinedFeedActivity) mContext)
					                                        .isChallengeMode());

		}
	}

	/**
	 * Each instance holds the tweet id and row position captured at bind time. The Context
	 * argument is not stored.
	 */
	public class RetweetClickListener implements View.OnClickListener
	{

		String tweetId;
		int position;

		RetweetClickListener(Context context, String tweetId, int position)
		{
			this.tweetId = tweetId;
			this.position = position;
		}

		@Override public void onClick(final View view)
		{
			Log.d(TAG, "RetweetOnClickListener, tweetId: " + tweetId +
					", position: " + position);
			AsyncTaskListener retweetlistener = new AsyncTaskListener()
			{

				@Override public void onTaskComplete(Object data)
				{
					// The async result is cast to Boolean. false only skips the update, and an
					// exception is only logged.
					handleRetweetResult((Boolean) data);
				}

				@Override public void handleException(Exception e)
				{
					Log.d(TAG, "failed to do retweetRequest " + e.getMessage());
				}

				@Override public void onTaskStart()
				{

				}

				public void handleRetweetResult(Boolean result)
				{
					if (result)
					{

						// The retweet icon is looked up inside the clicked container, so only that
						// row's icon is swapped.
						ImageView retweetIcon = (ImageView)
								                        view.findViewById(OSUtil.getResourceId("retweet_icon"));

						// Records the id and raises the count at the stored position. This marks
						// the tweet as retweeted, so the next bind's check against retweetedIds
						// does not count it again.
						retweetedIds.add(tweetId);

						int retweetCount = Integer.valueOf(
								getImageHolders().get(position)
										.getExtension("retweet_count"));
						getImageHolders().get(position)
								.setExtension("retweet_count",
								              String.valueOf(retweetCount + 1));
						getImageHolders().get(position)
								.setExtension("USER_RETWEET", "true");
						CombinedFeedViewsUtil
								.updateRetweetIconUI(mContext, true, retweetIcon, feedKey);
						FeedAnalytics
								.sendRetweetAnalytics(feedKey, tweetId,
								                      getImageHolders().get(position)
										                      .getExtension("MESSAGE"),
								                      episode.getHashtags().toString());
						// In challenge mode a "twitter_retweet" action is fired for this feed's
						// timeline; otherwise a light toast confirms.
						if (((ChallengeModeI) mContext).isChallengeMode())
						{
							AchievementCenterInterface
									.fireChallengeAction(FeedUtil
									                             .getTimeline(feedKey)
									                             .getArn(),
									                     "twitter_retweet", null,
									                     mContext, true);
						}
						else
						{
							Toaster.makeLightToast(mContext, StringUtil
									                                 .getTextFromKey(
											                                 "retweeted"));
						}
					}
				}
			};

			TwitterRetweetAsyncTask retweetTask = new TwitterRetweetAsyncTask(tweetId,
			                                                                  retweetlistener);
			retweetTask.execute(TwitterRetweetAsyncTask.RetweetAction.Retweet);
		}
	}

	/**
	 * The liked flag is the post's like state when the row was bound. A successful request flips
	 * it to the opposite value.
	 */
	public class LikeClickListener implements View.OnClickListener
	{
		Context context;
		private boolean liked;
		private int position;

		public LikeClickListener(final Context context, final boolean liked, final int position)
		{
			super();
			this.context = context;
			this.liked = liked;
			this.position = position;
		}

		@Override public void onClick(final View view)
		{

			// The post id comes from the tag that bindFacebookEntry set on the like container.
			String postId = (String) view.getTag();
			FeedAnalytics.sendLikePostAnalytics(feedKey, postId, getImageHolders().get(position)
					.getExtension("MESSAGE"));
			// Sends the like request with the bound state as its last argument, and logs analytics
			// before the request completes.
			FacebookUtil.createLike((Activity) mContext, APPermissionsType.Feed, postId,
			                        new AsyncTaskListener()
			                        {

				                        @Override public void onTaskComplete(Object data)
				                        {
					                        handleLikeResult((Boolean) data);
				                        }

				                        @Override public void onTaskStart()
				                        {

				                        }

				                        @Override public void handleException(Exception e)
				                        {
					                        Log.d(
							                        TAG,
							                        "failed to do likeRequest " +
									                        e.getMessage());

				                        }

				                        public void handleLikeResult(Boolean result)
				                        {
					                        if (result)
					                        {
						                        Log.d(TAG, "onTaskComplete likeRequest " + result);
						                        // On success the counts move to the opposite of the
						                        // bound state. The reward or toast follows only when
						                        // the request added a like.
						                        updateLikeCount(position, !liked);

						                        if (!liked)
						                        {
							                        if (((ChallengeModeI) mContext).isChallengeMode())
							                        {
								                        AchievementCenterInterface.fireChallengeAction(
										                        FeedUtil
												                        .getTimeline(feedKey)
												                        .getArn(),
										                        "facebook_like",
										                        null,
										                        context,
										                        true);
							                        }
							                        else
							                        {
								                        Toaster
										                        .makeLightToast(mContext, StringUtil
												                                                  .getTextFromKey(
														                                                  "liked"));
							                        }
						                        }
					                        }
				                        }
			                        }, liked);
		}

		private void updateLikeCount(int position, boolean liked)
		{

			// "LIKE_COUNT" and "USER_LIKES" are updated only when a count exists. Example: "12"
			// becomes "13" after a like, or "11" after an unlike.
			if (!StringUtil.isEmpty(
					getImageHolders().get(position)
							.getExtension("LIKE_COUNT")))
			{
				int numOfLikes = Integer.parseInt(
						getImageHolders().get(position)
								.getExtension("LIKE_COUNT"));
				Log.d(TAG, "numOfLikes " + numOfLikes);
				String likeCount;
				if (liked)
				{
					numOfLikes += 1;
					likeCount = Integer.toString(numOfLikes);
				}
				else
				{
					numOfLikes -= 1;
					likeCount = Integer.toString(numOfLikes);
				}

				getImageHolders().get(position)
						.setExtension("LIKE_COUNT", likeCount);
				getImageHolders().get(position)
						.setExtension("USER_LIKES",
						              Boolean.toString(liked));
			}
			int postListPosition = Integer.valueOf(
					getImageHolders().get(position)
							.getExtension("POST_POSITION"));
			// The FBPost at "POST_POSITION" is always updated to match and the list is redrawn.
			// That extension must therefore hold a valid index into posts.
			FBPost post = posts.get(
					Integer.valueOf(
							getImageHolders().get(position)
									.getExtension("POST_POSITION")));
			post.setIsUserLike(liked);
			post.setLikeNumber(liked ? post.getLikeNumber() + 1 : post.getLikeNumber() - 1);
			notifyDataSetChanged();
		}
	}

	public class PlayerObserver implements PlayerObserverI
	{
		int index = -1;

		public PlayerObserver(int index)
		{
			this.index = index;
		}

		/**
		 * Records the player and this observer's row position each time a player starts.
		 */
		@Override public void onPlayerStarted(PlayersDataI player)
		{
			inlinePlayerData.player = player;
			inlinePlayerData.index = index;
		}
	}

	public CombinedFeedUtil.InlinePlayerData getInlinePlayerData()
	{
		return inlinePlayerData;
	}

	public void setConnectVisible(boolean visible)
	{
		connectVisible = visible;
	}

	public InlineQuestionScores getScoreStore()
	{
		return scoreStore;
	}

	private void bindConnectButtons(ConnectViewHolder holder, final Context context)
	{
		// The listeners act on the connectHolder field. Each tap disables its button until the
		// login reports an error or a cancel, which re-enables it.
		connectHolder.fbConnectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				loginFacebook(connectHolder, context);
				view.setEnabled(false);
			}
		});

		connectHolder.twConnectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				loginTwitter(connectHolder, context);
				view.setEnabled(false);
			}
		});

		connectHolder.closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// Dismissing sets connectVisible to false before the fade, so the redraw at the
				// end of the animation renders this row empty.
				connectVisible = false;
				setViewVisibleAnimated((View) view.getParent(), false);
			}
		});
	}

	private void updateConnectState(ConnectViewHolder holder)
	{
		// Shows only the buttons for networks not yet connected. The prompt names the remaining
		// network; if both are connected, the Facebook check runs last and leaves the Twitter
		// prompt.
		if (TwitterUtil.isAuthenticated())
		{
			holder.twConnectButton.setVisibility(View.GONE);
			holder.connectText.setText(
					StringUtil.getTextFromKey("connect_to_facebook"));
		}
		else
		{
			holder.twConnectButton.setVisibility(View.VISIBLE);
		}
		BasicFBPermissions.getInstance();
		if (FacebookUtil.isTokenValid(BasicFBPermissions.getInstance()))
		{
			holder.fbConnectButton.setVisibility(View.GONE);
			holder.connectText.setText(
					StringUtil.getTextFromKey("connect_to_twitter"));
		}
		else
		{
			holder.fbConnectButton.setVisibility(View.VISIBLE);
		}
	}

	public void setViewVisibleAnimated(View view, boolean visible)
	{

		// Showing is immediate. Hiding runs a 500 ms fade from 1 to 0, held at its end state,
		// before VisibilityAnimationListener applies the final visibility.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);

		if (visible)
		{
			view.setVisibility(View.VISIBLE);
		}
		else
		{
			animation.setDuration(500);
			animation.setFillAfter(true);
			animation
					.setAnimationListener(new
					                               VisibilityAnimationListener(view,
					                                                           visible));

			view.setAnimation(animation);
			view.startAnimation(animation);
		}
	}

	private class VisibilityAnimationListener implements Animation.AnimationListener
	{
		boolean visible;
		View target;

		public VisibilityAnimationListener(View target, boolean visible)
		{
			this.target = target;
			this.visible = visible;
		}

		@Override public void onAnimationStart(Animation animation)
		{
		}

		@Override public void onAnimationRepeat(Animation animation)
		{
		}

		@Override public void onAnimationEnd(Animation animation)
		{

			// After the fade the view becomes GONE, and the list is redrawn so getView can rebuild
			// the row.
			target.setVisibility(visible ? View.VISIBLE : View.GONE);

			notifyDataSetChanged();
		}
	}

	private void loginTwitter(ConnectViewHolder holder, final Context context)
	{

		TwitterAuthenticationUtil
				.logIn((Activity) mContext, new TwitterAuthenticationUtil.TwitterLoginListener()
				{

					@Override public void onSuccess()
					{
						Log.d("CombinedFeedActivity", "Success Login to Twitter");
						onConnected(connectHolder, false, context);
					}

					@Override public void onError()
					{
						FeedAnalytics
								.sendConnectToSocialNetworksAnalytics(feedKey, "twitter", "feed", false);
						// A failed Twitter login is reported to analytics and re-enables the
						// button. A cancel only re-enables it.
						holder.twConnectButton.setEnabled(true);
					}

					@Override public void onCancel()
					{
						holder.twConnectButton.setEnabled(true);
					}
				});

	}

	private void loginFacebook(ConnectViewHolder holder, final Context context)
	{

		FacebookUtil.updateTokenIfNeeded((Activity) mContext, APPermissionsType.Basic,
		                                 new FBAuthoriziationListener()
		                                 {

			                                 @Override public void onError(Exception ex)
			                                 {
				                                 // A failed Facebook login logs the message,
				                                 // re-enables the button and reports the failure to
				                                 // analytics.
				                                 Log.d(
						                                 "CombinedFeedActivity",
						                                 "faild Login to Facebook " +
								                                 ex.getMessage());

				                                 holder.fbConnectButton.setEnabled(true);
				                                 FeedAnalytics
						                                 .sendConnectToSocialNetworksAnalytics(feedKey,
						                                                                       "facebook", "feed", false);
			                                 }

			                                 @Override public void onSuccess()
			                                 {
				                                 Log.d("CombinedFeedActivity",
				                                       "Success Login to Facebook");

				                                 onConnected(connectHolder, true, context);
			                                 }

			                                 @Override public void onCancel()
			                                 {
				                                 holder.fbConnectButton.setEnabled(true);
			                                 }
		                                 });
	}

	private void onConnected(ConnectViewHolder holder, boolean isFacebook, Context context)
	{
		updateConnectState(holder);
		// A successful login refreshes the connect row, asks the integrator fragment to reload the
		// feed, redraws, and reports success to analytics.
		integratorFragment.reloadFeed();
		notifyDataSetChanged();
		FeedAnalytics
				.sendConnectToSocialNetworksAnalytics(feedKey, isFacebook ? "facebook" : "twitter",
				                                      "feed", true);
		if (isFacebook)
		{
			if (mContext instanceof CombinedFeedActivity)
			{
				((CombinedFeedActivity) mContext).onFacebookConnected();
			}
			// For Facebook, the "facebook_login" action is fired whether or not challenge mode is
			// on.
			AchievementCenterInterface
					.fireChallengeAction(
							FeedUtil.getTimeline(feedKey).getArn(),
							"facebook_login",
							null,
							context,
							true);
		}
	}

	private void setupShareStrip(View shareButton, final APFeedEntry entry)
	{
		// A single ShareStrip in the fragment's view is shared by all rows. setData runs on every
		// bind, so the strip holds the data of the last bound row.
		final ShareStrip shareStrip = (ShareStrip)
				                              integratorFragment.getView().findViewById(
						                              OSUtil.getResourceId("share_strip_container"));
		shareStrip.setData(feedKey, episode, entry, showShareStrip);

		if (shareButton != null)
		{

			shareButton.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View view)
				{
					// A tap re-points the strip at this row's entry before opening it. Taps while
					// it is already open are ignored.
					if (!shareStrip.isOpen())
					{
						shareStrip.setEntry(entry);
						shareStrip.open();
					}
				}
			});
		}
	}

	private void shareImage(View shareButton, final ImageHolder holder)
	{
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// Sends the thumbnail URL as the stream and the message as text, typed as JPEG, through a
		// chooser titled with the share_text string.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(holder
				                                          .getExtension("FEED_ENTRY_IMAGE_THUMB")));
		shareIntent.putExtra(Intent.EXTRA_TEXT, holder
				                                        .getExtension("MESSAGE"));
		shareIntent.setType("image/jpeg");
		mContext.startActivity(
				Intent.createChooser(
						shareIntent,
						mContext.getResources()
								.getText(com.calletro.applicasterfeed.R.string.share_text)));
	}

}
