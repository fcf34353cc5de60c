/*
 * Holds one on-demand video's metadata as mostly string fields and exposes it through three roles:
 * the model's own accessors, the Playable contract a player reads, and an analytics map. Several
 * generic accessors are aliases, so name maps to title and description maps to summary, and the
 * Playable getters read the same fields again (stream URL, EPG URL, splash and preroll URLs). The
 * 360 flag chooses the playable type and fills an analytics entry. The external id, when present,
 * becomes the playable id.
 */
package com.calletro.model;

import com.calletro.model.interfaces.Collectable;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayableType;
import com.calletro.util.AppData;
import com.calletro.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also extends APModel, whose inherited members (images_json, external_policy, top_level_category,
 * show name, voucher template ids) are read here without being declared in this class.
 */
public class APVodItem extends APModel implements Collectable, Playable, Serializable {

    protected String thumbnail_url;
    protected String summary;
    protected String duration;
    protected String category_id;
    protected String thumbnail238_url;
    protected String splash_url;
    /**
     * Kept as text; isFree turns it into a boolean on each call rather than storing a parsed
     * value.
     */
    protected String free;
    protected String title;
    protected String external_id;
    protected String show_category_id;
    protected String season_name;
    protected String external_link;
    protected String latitude;
    protected String season_category_id;
    protected String broadcaster_id;
    protected String preroll_url;
    protected String longtitude;
    protected String stream_url;
    protected String epg_url;
    protected String facebook_object_id;
    protected String top_level_category_id;
    protected String promotion_name;
	protected String sub_promotion_name;
	protected String hqme;
    protected String order_date;
    //External Auth
    protected String external_auth_enable;

    protected boolean hasOfflineContent;

	protected String source_file_name;

	public APVodItem() {
		super();
	}

	public APVodItem(String id, String name, String show_name) {
		// Delegates with a null external id, so getPlayableId falls back to getId for items built
		// this way.
		this(id, name, show_name, null);

	}

	public APVodItem(String id, String name, String show_name, String external_id) {
		this();
		setId(id);
		// setName writes title, so this constructor fills title, not a separate name field.
		setName(name);
		setShow_name(show_name);
		setExternal_id(external_id);

	}

    public String getTopLevelCategoryId() {
        return top_level_category_id;
    }

    public void setTopLevelCategoryId(String top_level_category_id) {
        this.top_level_category_id = top_level_category_id;
    }

    @Override
    public String getPromotionName() {
        return promotion_name;
    }

    @Override
    public void setPromotionName(String promotion_name) {
        this.promotion_name = promotion_name;
    }

	@Override
	public String getSubPromotionName() {
		return sub_promotion_name;
	}

	@Override
	public void setSubPromotionName(String sub_promotion_name) {
		this.sub_promotion_name = sub_promotion_name;
	}

	public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getThumbnail238_url() {
        return thumbnail238_url;
    }

    public void setThumbnail238_url(String thumbnail238_url) {
        this.thumbnail238_url = thumbnail238_url;
    }

    public String getSplash_url() {
        return splash_url;
    }

    public void setSplash_url(String splash_url) {
        this.splash_url = splash_url;
    }

    public String getFree() {
        return free;
    }

    public boolean isFree() {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null, "1" or "yes"
        // all give false.
        return Boolean.parseBoolean(free);
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getName() {
        // Name and title are one value: a later setTitle changes getName, and setName changes
        // getTitle.
        return getTitle();
    }

    @Override
    public void setName(String name) {
        setTitle(name);
    }

    @Override
    public String getDescription() {
        // Description and summary share storage the same way that name and title do.
        return getSummary();
    }

    @Override
    public void setDescription(String description) {
        setSummary(description);
    }

    public String getExternal_id() {
        return external_id;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public String getShow_category_id() {
        return show_category_id;
    }

    public void setShow_category_id(String show_category_id) {
        this.show_category_id = show_category_id;
    }

    public String getSeason_name() {
        return season_name;
    }

    public void setSeason_name(String season_name) {
        this.season_name = season_name;
    }

    public String getSmall_thumbnail() {
        return getImage_json("small_thumbnail");
    }

    public String getLarge_thumbnail() {
        return getImage_json("large_thumbnail");
    }

    public String getSmall_thumb() {
        return getImage_json("small_thumb");
    }

    public String getLarge_thumb() {
        return getImage_json("large_thumb");
    }

    public String getLarge_thumbnail_promoted() {
        // The empty string is the result for every failure: null or malformed images_json, a
        // missing key, or a value that is not a String (the cast throws and is caught).
        String ret = "";
        try {
            JSONObject json = new JSONObject(images_json);
            ret = (String) json.get("large_thumbnail_promoted");
        } catch (Exception ignored) {
        }
        return ret;
    }

    public String getExternal_link() {
        return external_link;
    }

    public void setExternal_link(String external_link) {
        this.external_link = external_link;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getSeason_category_id() {
        return season_category_id;
    }

    public void setSeason_category_id(String season_category_id) {
        this.season_category_id = season_category_id;
    }

	public String getHqme() {
		return hqme;
	}

	public void setHqme(String hqme) {
		this.hqme = hqme;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

    public String getBroadcaster_id() {
        return broadcaster_id;
    }

    public void setBroadcaster_id(String broadcaster_id) {
        this.broadcaster_id = broadcaster_id;
    }

    public String getPreroll_url() {
        return preroll_url;
    }

    public void setPreroll_url(String preroll_url) {
        this.preroll_url = preroll_url;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public String getEpg_url() {
        return epg_url;
    }

    public void setEpg_url(String epg_url) {
        this.epg_url = epg_url;
    }

    public String getFacebook_object_id() {
        return facebook_object_id;
    }

    public void setFacebook_object_id(String facebook_object_id) {
        this.facebook_object_id = facebook_object_id;
    }

    public boolean isHasOfflineContent() {
        return hasOfflineContent;
    }

    public void setHasOfflineContent(boolean hasOfflineContent) {
        this.hasOfflineContent = hasOfflineContent;
    }

    @Override
    public String toString() {
        // Includes inherited voucher template ids and images_json, but leaves out
        // external_auth_enable, facebook_object_id, hasOfflineContent, source_file_name, the 360
        // flag and the promotion names.
        return "APVodItem [" + "thumbnail_url=" + thumbnail_url + ", show_voucher_template_id=" + show_voucher_template_id
                + ", summary=" + summary + ", duration=" + duration + ", category_id=" + category_id
                + ", thumbnail238_url=" + thumbnail238_url + ", item_voucher_template_id=" + item_voucher_template_id
                + ", splash_url=" + splash_url + ", free=" + free + ", title=" + title + ", show_name=" + show_name
                + ", external_id=" + external_id + ", show_category_id=" + show_category_id + ", season_name="
                + season_name + ", images_json=" + images_json + ", external_link=" + external_link + ", latitude="
                + latitude + ", season_category_id=" + season_category_id + ", hqme=" + hqme + ", order_date=" + order_date
                +", broadcaster_id=" + broadcaster_id + ", preroll_url=" + preroll_url + ", season_voucher_template_id="
                + season_voucher_template_id + ", longtitude=" + longtitude + ", stream_url=" + stream_url + ", epg_url="
                + epg_url + "]";
    }

    public String getPlayListUrl() {
        // Returns null for every instance, which matches isList reporting false.
        return null;
    }

    public String getExternalAuthEnable() {
        return external_auth_enable;
    }

    public void setExternalAuthEnable(String external_auth_enable) {
        this.external_auth_enable = external_auth_enable;
    }


    @Override
    public String getPlayableName() {
        return getTitle();
    }

    @Override
    public boolean isList() {
        return false;
    }

    @Override
    public String getPlayableDescription() {
        return getDescription();
    }

    @Override
    public String getContentVideoURL() {
        return getStream_url();
    }

    @Override
    public String getOverlayURL() {
        return getEpg_url();
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public String getPublicPageURL() {
        // Builds the page URL from the model id, not from getPlayableId, so an external id has no
        // effect on it.
        return getPublicPageUrl(getId(),false);
    }

    @Override
    public String getPrerollSplashURL() {
        return getSplash_url();
    }

    @Override
    public String getPrerollVideoURL() {
        return getPreroll_url();
    }

    @Override
    public boolean isCaptureMomentEnabled() {
        // Returns true for every instance, whatever the item's fields hold.
        return true;
    }

    @Override
    public String getFacebookObjectID() {
        return getFacebook_object_id();
    }

    @Override
    public PlayableType getPlayableType() {
        // For example, with video_360 true the player gets Video_360; with it false (the default)
        // it gets Default.
        return is360Video() ? PlayableType.Video_360 : PlayableType.Default;
    }

    @Override
    public String getPlayableId() {
        // With external_id "abc" the result is "abc"; with external_id null or empty, StringUtil
        // decides it is empty and the model id is used.
        return StringUtil.isNotEmpty(external_id) ? external_id : getId();
    }

    @Override
    public Object getExternalPolicy() {
        return external_policy;
    }

    /**
     * Compares model ids only, never external ids, so two items that share an external_id but have
     * different ids are not equal.
     */
    @Override
    public boolean isEqualToPlayable(Playable playable) {
        boolean ret = false;
        // Any Playable that is not an APVodItem gives false, even when its id matches.
        if (playable instanceof APVodItem) {
            String playable_id = ((APModel) playable).getId();
            // When the other item's id is empty the result is false, so two items both lacking an
            // id never count as equal.
            if (!StringUtil.isEmpty(playable_id) && playable_id.equals(this.getId())) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public Map<String, String> getAnalyticsParams() {

        Map<String,String> params = new HashMap<>();

        // The keys are fixed display labels, so renaming one changes the analytics report it
        // feeds.
        params.put("VOD Type", "Calletro Model");
        params.put("Item Name", getName());
        params.put("Item ID", getId());
        params.put("Season Name", getSeason_name());
        params.put("Show Name", getShow_name());
        params.put("360 Video",is360Video()? "Yes" : "No");
        // "N/A" replaces an empty external id or source file, while season name, show name and
        // show id go in as-is and may be null.
        params.put("External Vod ID", StringUtil.isEmpty(getExternal_id()) ? "N/A" : getExternal_id());
	    params.put("Source File", StringUtil.isEmpty(getSource_file_name()) ? "N/A" : getSource_file_name());
		// The value is null when no top-level category object is set; HashMap accepts that null
		// value.
		params.put("TLC Name", top_level_category != null ? top_level_category.getName() : null);
	    params.put("Show ID", getShow_category_id());

	    //See AppData#isVodItemFree method for calculate check.
	    String freePaidKey = AppData.isVodItemFree(this) ? "Free" : "Paid";
	    params.put("Free or Paid Video", freePaidKey);

        return params;
    }

	public String getSource_file_name() {
		return source_file_name;
	}

	public void setSource_file_name(String source_file_name) {
		this.source_file_name = source_file_name;
	}

	/**
	 * Read only by is360Video, which drives both getPlayableType and the analytics "360 Video"
	 * entry.
	 */
	protected boolean video_360;

	public boolean is360Video(){
		return video_360;
	}
}
