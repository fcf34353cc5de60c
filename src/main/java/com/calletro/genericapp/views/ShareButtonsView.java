/*
 * Shows share controls for an atom entry, or hides itself when the entry cannot be shared.
 * updateEntry builds an image holder from the entry and picks an analytics name. It then shows
 * either one native share button or the container of per-service buttons, and wires each click to
 * GenericShareUtils with the same holder and analytics data. The layout is inflated once in the
 * constructor, so its views exist before updateEntry runs.
 */
package com.calletro.genericapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.R;
import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.genericapp.utils.GenericShareUtils;
import com.calletro.genericapp.utils.ImageHoldersUtil;
import com.calletro.loader.image.ImageLoader;
import com.calletro.util.OSUtil;

import java.util.HashMap;
import java.util.Map;

public class ShareButtonsView extends LinearLayout {

	public ShareButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		LayoutInflater mInflater = OSUtil.getLayoutInflater(context);
		// Attaches the inflated layout directly to this view, so later findViewById calls search
		// it.
		mInflater.inflate(R.layout.atom_share_buttons_layout, this, true);
	}

	public void updateEntry(final Activity activity, final APAtomEntry entry,
			String photoGalleryName) {
		entry.getShareUrl();

		final ImageLoader.ImageHolder holder = ImageHoldersUtil
				.createAtomEntryImageHolder(entry, null);

		if (!GenericShareUtils.isShareableItem(holder)) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);

			APAtomEntry.Type type = entry.getType();

			String analyticName;
			// Capacity one fits the single gallery-name entry added for photos; for articles the
			// map stays empty.
			final Map<String, String> extraAnalyticsParam = new HashMap<String, String>(
					1);

			// Every type other than ARTICLE is reported as a photo.
			if (type.equals(APAtomEntry.Type.ARTICLE)) {
				analyticName = "Article";
			} else {
				analyticName = "Photo";
				extraAnalyticsParam.put("Photo Gallery Name", photoGalleryName);
			}

			// analyticName is assigned in two branches, so the click listeners capture this final
			// copy instead.
			final String analyticName2 = analyticName;

			boolean nativeShareEnabled = GenericAppConfigurationUtil
					.nativeShareEnabled();
			int containerId = OSUtil
					.getResourceId("specific_share_icons_container");

			// An id of 0 means no resource by that name exists, so the container is then treated
			// as absent.
			View specificButtonsContainer = containerId == 0 ? null
					: findViewById(containerId);

			ImageView nativeShareButton = null;

			int buttonId = OSUtil.getResourceId("native_share_button");

			if (buttonId != 0) {
				nativeShareButton = (ImageView) findViewById(buttonId);
			}

			// Native sharing needs both the configuration flag and the button in the layout;
			// otherwise the per-service buttons are shown.
			if (nativeShareEnabled && nativeShareButton != null) {
				nativeShareButton.setVisibility(View.VISIBLE);

				nativeShareButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GenericShareUtils.shareNative(activity, holder,
								analyticName2, extraAnalyticsParam);
					}
				});

				if (specificButtonsContainer != null) {
					specificButtonsContainer.setVisibility(View.GONE);
				}

			} else {
				if (nativeShareButton != null) {
					nativeShareButton.setVisibility(View.GONE);
				}

				if (specificButtonsContainer != null) {
					specificButtonsContainer.setVisibility(View.VISIBLE);
				}

				// These three buttons are looked up without a null check, so the inflated layout
				// must contain them whenever native sharing is not used.
				findViewById(R.id.facebook_share_btn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GenericShareUtils.shareFacebook(activity,
										holder, analyticName2,
										extraAnalyticsParam);
							}
						});

				findViewById(R.id.twitter_share_btn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GenericShareUtils.shareTwitter(activity,
										holder, analyticName2,
										extraAnalyticsParam);
							}
						});

				findViewById(R.id.mail_share_btn).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								GenericShareUtils.shareMail(activity, holder,
										analyticName2, extraAnalyticsParam);
							}
						});
			}
		}

	}

}
