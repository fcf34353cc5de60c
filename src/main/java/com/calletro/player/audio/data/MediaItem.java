/*
 * Holds one playable track's display metadata and stream addresses, and adapts it to the playlist
 * library through IPlaylistItem. It is built either from raw strings or from an atom feed entry,
 * can be passed between components as a Parcelable, and can be encoded into a custom-scheme URI
 * link. Besides the metadata it carries playlist state that TrackManager changes directly: the
 * playback state and, for playlist containers, the list of resolved streams plus the index of the
 * one being tried, which getMediaUrl returns in place of the stored URL.
 */
package com.calletro.player.audio.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.util.StringUtil;
import com.devbrackets.android.playlistcore.manager.IPlaylistItem;

import java.util.ArrayList;

public class MediaItem implements Parcelable, IPlaylistItem {

	String 		title;
	String		date;
	String		parentTitle;
	String 		summary;
	String 		mediaUrl;
	String 		thumbnailUrl;
	String 		htmlDetailslUrl;
	String 		shareUrl;
	boolean		isAudio;
    boolean     isLive;

	//playlist related members
	int 		positionInPlayList = 0;
	/**
	 * TrackManager writes this directly and only starts loading an item that is IDLE. It is not
	 * parcelled, so an item rebuilt from a Parcel starts IDLE.
	 */
	public State state = State.IDLE;
    /**
     * TrackManager fills this from a .pls container; when it is non-empty it overrides mediaUrl in
     * getMediaUrl. It is not parcelled either.
     */
    public ArrayList<String> internalStreamUrls = null;
    public int internalStreamIndex = 0;


    public MediaItem(String title, String date, String parentTitle, String summary, String mediaUrl, String thumbnailUrl, boolean isAudio, boolean isLive)
    {
        this.title = title;
        this.date = date;
        this.parentTitle = parentTitle;
        this.summary = summary;
        this.mediaUrl = mediaUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.isAudio = isAudio;
        this.isLive = isLive;
    }

	public MediaItem(APAtomEntry atomEntry, boolean isAudio, boolean isLive) {
        // shareUrl has no parameter in the main constructor, so it is set here; htmlDetailslUrl
        // stays null until setHtmlDetailslUrl is called.
        this(atomEntry.getTitle(), atomEntry.getPublished(), atomEntry.getAtomFeedName(), atomEntry.getSummary(), atomEntry.getAudioMediaUrl(), atomEntry.getStreamImageUrl(isAudio), isAudio, isLive);
		this.isAudio = isAudio;
        this.isLive = isLive;
        this.shareUrl = atomEntry.getShareUrl();
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every field that follows.
	 */
	protected MediaItem(Parcel in) {
		
		title = in.readString();
        date = in.readString();
        parentTitle = in.readString();
        summary = in.readString();
        mediaUrl = in.readString();
		thumbnailUrl = in.readString();
		htmlDetailslUrl = in.readString();
        shareUrl = in.readString();
		isAudio = in.readByte() != 0;
        isLive = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
        dest.writeString(date);
        dest.writeString(parentTitle);
		dest.writeString(summary);
		dest.writeString(mediaUrl);
		dest.writeString(thumbnailUrl);
		dest.writeString(htmlDetailslUrl);
        dest.writeString(shareUrl);
        dest.writeByte(isAudio ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (isLive ? 1 : 0));
    }

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
		@Override
		public MediaItem createFromParcel(Parcel in) {
			return new MediaItem(in);
		}

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}
	};

	@Override
	public long getId() {
		return 0;
	}

	@Override
	public long getPlaylistId() {
		return 0;
	}
	
	public void setPositionInPlayList(int position)
	{
		positionInPlayList = position;
	}

	// 1 = audio, 2 = video
	@Override
	public int getMediaType() {
		return isAudio ? 1 : 2;
	}

	@Override
	public String getMediaUrl() {
        String streamUrl = mediaUrl;

        // With internal streams the index is clamped to the last entry: 3 streams and
        // internalStreamIndex 5 give min(5, 2) = 2, the third URL. A null or empty list falls back
        // to mediaUrl.
        if (internalStreamUrls != null && internalStreamUrls.size() > 0)
        {
            int indexToReturn = Math.min(internalStreamIndex, internalStreamUrls.size() - 1);
            streamUrl  = internalStreamUrls.get(indexToReturn);
        }

		return streamUrl;
	}

    @Override
    public String getDownloadedMediaUri() {
        // Live items report no downloaded URI; other items return the currently selected stream
        // URL, which is not necessarily mediaUrl.
        return (this.isLive) ? null : getMediaUrl();
    }

    @Override
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	
	@Override
	public String getArtworkUrl() {
		return thumbnailUrl;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getAlbum() {
		return summary;
	}

	@Override
	public String getArtist() {
		return "";
	}

    public String getDate()
    {
        return date;
    }

    public String getParentTitle()
    {
        return parentTitle;
    }

    public enum State {
        IDLE, LOADING, READY, PLAYING, PAUSED, ENDED, ERROR
    }

    public String getUrlSchemeLink(String scheme)
    {
        return getUrlSchemeLink(scheme, this);
    }

    public String getHtmlUrl()
    {
        return htmlDetailslUrl;
    }

    public void setHtmlDetailslUrl(String atomEntryId)
    {
        htmlDetailslUrl = atomEntryId;
    }

    public static String getUrlSchemeLink(String scheme, MediaItem mediaItem)
    {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme).authority("audioPlayer")
                .appendQueryParameter("title", mediaItem.title)
                .appendQueryParameter("date", mediaItem.date)
                .appendQueryParameter("parentTitle", mediaItem.parentTitle)
                .appendQueryParameter("summary", mediaItem.summary)
                .appendQueryParameter("mediaUrl", mediaItem.mediaUrl)
                .appendQueryParameter("imageUrl", mediaItem.thumbnailUrl)
                .appendQueryParameter("isLive", String.valueOf(mediaItem.isLive));

        if (StringUtil.isNotEmpty(mediaItem.htmlDetailslUrl))
        {
            builder.appendQueryParameter("htmlUrl", String.valueOf(mediaItem.htmlDetailslUrl));
        }

        return builder.build().toString();
    }

    public boolean isLive()
    {
        return isLive;
    }

    public void setLive(boolean isLive)
    {
        this.isLive = isLive;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }
}
