/*
 * Holds the ad settings taken from an AdsConfiguration as a Parcelable, so they can travel between
 * Android components in a Parcel. fromAdsConfiguration copies all seven values from the
 * configuration into a new instance. writeToParcel and the Parcel constructor move the same seven
 * values in the same order, with each boolean stored as one byte. Instances come only from the
 * factory method or from CREATOR, and no setters exist, so values are read-only once built.
 */
package com.calletro.player.defaultplayer.gmf.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calletro.plugin_manager.playersmanager.AdsConfiguration;

public class ImaAdInfo implements Parcelable {
    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<ImaAdInfo> CREATOR = new Creator<ImaAdInfo>() {
        @Override
        public ImaAdInfo createFromParcel(Parcel in) {
            return new ImaAdInfo(in);
        }

        @Override
        public ImaAdInfo[] newArray(int size) {
            return new ImaAdInfo[size];
        }
    };
    private String mUnitId;
    private boolean mCallPlayer = true;
    private String mCategoryId;
    private String mExtensionName;
    private String mScreenType;
    private String mAnalyticsScreenName;
    private boolean mSkipAd;

    private ImaAdInfo() {
    }

    /**
     * The read order must match writeToParcel exactly, because Parcel values carry no names and
     * any reordering shifts every value after it. Any nonzero byte reads back as true.
     */
    protected ImaAdInfo(Parcel in) {
        mUnitId = in.readString();
        mCallPlayer = in.readByte() != 0;
        mCategoryId = in.readString();
        mExtensionName = in.readString();
        mScreenType = in.readString();
        mAnalyticsScreenName = in.readString();
        mSkipAd = in.readByte() != 0;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public boolean isCallPlayer() {
        return mCallPlayer;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public String getExtensionName() {
        return mExtensionName;
    }

    public String getScreenType() {
        return mScreenType;
    }

    public String getAnalyticsScreenName() {
        return mAnalyticsScreenName;
    }

    public boolean isSkipAd() {
        return mSkipAd;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUnitId);
        // true is written as 1 and false as 0, which the constructor reads back with != 0.
        dest.writeByte((byte) (mCallPlayer ? 1 : 0));
        dest.writeString(mCategoryId);
        dest.writeString(mExtensionName);
        dest.writeString(mScreenType);
        dest.writeString(mAnalyticsScreenName);
        dest.writeByte((byte) (mSkipAd ? 1 : 0));
    }

    /**
     * configuration must not be null. The String values are copied by reference, which is harmless
     * because Strings cannot change.
     */
    public static ImaAdInfo fromAdsConfiguration(AdsConfiguration configuration) {
        ImaAdInfo imaAdInfo = new ImaAdInfo();
        imaAdInfo.mUnitId = configuration.getUnitId();
        imaAdInfo.mSkipAd = configuration.isSkipAd();
        imaAdInfo.mCallPlayer = configuration.isCallPlayer();
        imaAdInfo.mCategoryId = configuration.getCategoryId();
        imaAdInfo.mExtensionName = configuration.getExtensionName();
        imaAdInfo.mScreenType = configuration.getScreenType();
        imaAdInfo.mAnalyticsScreenName = configuration.getAnalyticsScreenName();

        return imaAdInfo;
    }
}
