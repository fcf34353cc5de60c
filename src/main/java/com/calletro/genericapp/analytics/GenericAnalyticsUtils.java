/*
 * Builds and sends analytics events for tapped items. sendShareAnalytics adds the share type and
 * location to the caller's map and hands off to sendGeneralAnalytics. sendGeneralAnalytics lays
 * that map over a default map built from the ImageHolder's title and string extensions, then
 * passes the result to AnalyticsAgentUtil.logEvent. The defaults come from one private builder
 * that turns the holder's "cell type" extension into a readable item type and, for some types, an
 * item ID or an extra field. Caller parameters are put after the defaults, so a caller key such as
 * "Item Name" replaces the default value.
 */
package com.calletro.genericapp.analytics;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.utils.AdaptersUtil;
import com.calletro.genericapp.utils.GenericShareUtils;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.model.APCategory;
import com.calletro.util.APLogger;
import com.calletro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class GenericAnalyticsUtils {
	private static final String TAG = GenericAnalyticsUtils.class.getSimpleName();

	/**
	 * A null imageHolder gives an empty default map, so only the caller's parameters are sent, or
	 * none at all if the map is also null.
	 */
	public static void sendGeneralAnalytics(String eventName, ImageHolder imageHolder, Map<String, String> parametersMap) {
		Map<String, String> defaultAnalyticParams = getDefaultAnalyticParams(imageHolder);
		if(parametersMap!=null){
			defaultAnalyticParams.putAll(parametersMap);
		}
		AnalyticsAgentUtil.logEvent(eventName, defaultAnalyticParams);
	}

	/**
	 * A null map is replaced by a new one. A non-null map is changed in place: it keeps both share
	 * keys after the call, and any values already under those keys are overwritten.
	 */
	public static void sendShareAnalytics(String shareLocation, String shareType, ImageHolder imageHolder, Map<String, String> parametersMap) {
		if(parametersMap == null){
			parametersMap = new HashMap<String, String>();
		}
		parametersMap.put("Share Type", shareType);
		parametersMap.put("Share Location", shareLocation);
		sendGeneralAnalytics("Tap Share Button", imageHolder, parametersMap);
	}

	/**
	 * When imageHolder is non-null the map holds all nine item keys, with null values where
	 * nothing was found; a null holder gives an empty map.
	 */
	private static Map<String, String> getDefaultAnalyticParams(ImageHolder imageHolder) {
		Map<String, String> analyticParams = new HashMap<String, String>();

		String itemType = null;
		String itemName = null;
		String itemId = null;
		String seasonName = null;
		String showName = null;
		String tlcName = null;
		String photoGalleryName = null;
		String channelName = null;
		String programType = null;

		if (imageHolder != null) {
			itemName = imageHolder.getTitle();

			seasonName = imageHolder.getExtension("cell Season Name");
			showName = imageHolder.getExtension("cell show name");
			tlcName = imageHolder.getExtension("cell top level category name");
			programType = imageHolder.getExtension("cell program state");

			String channelId = imageHolder.getExtension("cell program channel id");

			// The channel name is looked up only for a non-empty channel ID; otherwise it stays
			// null.
			if (!StringUtil.isEmpty(channelId)) {
				channelName = AdaptersUtil.getChannelName(channelId);
			}

			// Only an exact constant name matches. A missing or unknown "cell type" is logged
			// and skips the switch.
			String cellTypeName = imageHolder.getExtension("cell type");
			GenericAppConstants.CellItemType cellType = null;
			for (GenericAppConstants.CellItemType type : GenericAppConstants.CellItemType.values()) {
				if (type.name().equals(cellTypeName)) {
					cellType = type;
				}
			}

			if (cellType == null) {
				APLogger.error(TAG, "unexpected cellType when sending analytic = '" + cellTypeName + "'");
			} else switch (cellType) {
			case ATOM_ARTICLE:
				itemType = "Article";
				break;

			case ATOM_CHANNEL:
				itemType = "ATOM Channel";
				break;

			case ATOM_FEED:
				itemType = "ATOM Feed";
				break;

			case ATOM_PHOTO:
				itemType = "Photo";
				photoGalleryName = imageHolder.getExtension("atom_feed_name_key");
				break;

			case ATOM_PHOTO_GALLERY:
				itemType = "Photo Gallery";
				break;

			case ATOM_VIDEO:
				itemType = "ATOM VOD";
				break;

			case ITEM_LIST:
				itemType = "Item List";
				itemId = imageHolder.getImageId();
				break;

			case LINK:
				itemType = "Link";
				// LINK is the only case that adds a key besides the nine shared ones. "URL" is put
				// here, before the shared keys are written below.
				String link = GenericShareUtils.getLinkUrl(imageHolder);
				analyticParams.put("URL", link);
				itemId = imageHolder.getImageId();

				break;

			case PROGRAM:
				itemType = "Program";
				itemId = imageHolder.getImageId();
				break;

			case SHOW:
				itemType = "Show";
				itemId = imageHolder.getImageId();

				break;

			case SUBCATEGORY:
				// The item type depends on "category_nature": Season gives "Season" and Generic
				// gives "Generic". Any other, empty or missing value leaves Item Type null, while
				// the item ID is still set.
				String categoryNature = imageHolder.getExtension("category_nature");
				if (!StringUtil.isEmpty(categoryNature)) {

					if (categoryNature.equals(APCategory.Natures.Season.name())) {
						itemType = "Season";
					} else if (categoryNature.equals(APCategory.Natures.Generic.name())) {
						itemType = "Generic";
					}
				}
				itemId = imageHolder.getImageId();

				break;

			case TLC:
				itemType = "TLC";
				itemId = imageHolder.getImageId();
				break;

			case VOD:
				itemType = "VOD";
				itemId = imageHolder.getImageId();
				break;

			// Catches any CellItemType constant not listed above. Like an unknown cell type, it
			// leaves Item Type and Item ID null.
			default:
				APLogger.error(TAG, "unexpected cellType when sending analytic = '" + cellType.name() + "'");
				break;
			}

			// Example: a PROGRAM cell titled "News" gives Item Type "Program", Item Name "News"
			// and Item ID from getImageId(), plus the extension values read above.
			analyticParams.put("Item Type", itemType);
			analyticParams.put("Item Name", itemName);
			analyticParams.put("Item ID", itemId);
			analyticParams.put("Season Name", seasonName);
			analyticParams.put("Show Name", showName);
			analyticParams.put("TLC Name", tlcName);
			analyticParams.put("Photo Gallery Name", photoGalleryName);
			analyticParams.put("Channel Name", channelName);
			analyticParams.put("Program Type", programType);
		}

		return analyticParams;
	}
}
