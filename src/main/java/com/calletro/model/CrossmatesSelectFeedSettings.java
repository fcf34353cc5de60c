/*
 * Holds the visual and text settings for a feed-selection screen as plain string fields with
 * getters and setters, split into tablet and smartphone variants for the background and logo, plus
 * four button icon states.
 */
package com.calletro.model;

public class CrossmatesSelectFeedSettings {
	/**
	 * Tablet and smartphone variants are separate fields, and nothing here picks between them by
	 * device, so the caller must read the matching one.
	 */
	protected String background_image_tablet;
	protected String background_image_smartphone;
	protected String logo_tablet;
	protected String logo_smartphone;
	protected String title;
	protected String description;
	/**
	 * There are four icon states, normal and pressed, each with and without a new event, and each
	 * is set on its own.
	 */
	protected String crossmate_icon_btn;
	protected String crossmate_icon_btn_pressed;
	protected String crossmate_icon_btn_new_event;
	/**
	 * Fields start null, and no setter validates its input or fills a default, so callers must
	 * handle missing values.
	 */
	protected String crossmate_icon_btn_new_event_pressed;

	public String getBackground_image_tablet() {
		return background_image_tablet;
	}
	public void setBackground_image_tablet(String background_image_tablet) {
		this.background_image_tablet = background_image_tablet;
	}
	public String getBackground_image_smartphone() {
		return background_image_smartphone;
	}
	public void setBackground_image_smartphone(String background_image_smartphone) {
		this.background_image_smartphone = background_image_smartphone;
	}
	public String getLogo_tablet() {
		return logo_tablet;
	}
	public void setLogo_tablet(String logo_tablet) {
		this.logo_tablet = logo_tablet;
	}
	public String getLogo_smartphone() {
		return logo_smartphone;
	}
	public void setLogo_smartphone(String logo_smartphone) {
		this.logo_smartphone = logo_smartphone;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCrossmate_icon_btn() {
		return crossmate_icon_btn;
	}
	public void setCrossmate_icon_btn(String crossmate_icon_btn) {
		this.crossmate_icon_btn = crossmate_icon_btn;
	}
	public String getCrossmate_icon_btn_pressed() {
		return crossmate_icon_btn_pressed;
	}
	public void setCrossmate_icon_btn_pressed(String crossmate_icon_btn_pressed) {
		this.crossmate_icon_btn_pressed = crossmate_icon_btn_pressed;
	}
	public String getCrossmate_icon_btn_new_event() {
		return crossmate_icon_btn_new_event;
	}
	public void setCrossmate_icon_btn_new_event(String crossmate_icon_btn_new_event) {
		this.crossmate_icon_btn_new_event = crossmate_icon_btn_new_event;
	}
	public String getCrossmate_icon_btn_new_event_pressed() {
		return crossmate_icon_btn_new_event_pressed;
	}
	public void setCrossmate_icon_btn_new_event_pressed(
			String crossmate_icon_btn_new_event_pressed) {
		this.crossmate_icon_btn_new_event_pressed = crossmate_icon_btn_new_event_pressed;
	}

}
