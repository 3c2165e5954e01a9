/*
 * Holds the values NavigationManager.setNavBarSettings applies to the host activity. When the
 * title-image flag is set, the image replaces the title text, and the sort, filter and timer flags
 * are passed on as menu options.
 */
package com.melsatro.navigation;

import android.view.View;

/**
 * Navigation bar settings: title, title image and menu options.
 */
class NavBarSettings {

	private String title;
	private boolean filterEnabled;
	private boolean sortEnabled;
	private boolean timerVisible;
	private boolean titleImageVisible;
	private boolean inTravelVisible;
	private View optionalView;
	
	public NavBarSettings(String title, View optionalView, boolean filter, boolean sort, boolean timerVisible, boolean imageLogo, boolean inTravelVisible)
	{
		this.title = title;
		this.optionalView = optionalView;
		this.filterEnabled = filter;
		this.sortEnabled = sort;
		this.timerVisible = timerVisible;
		this.titleImageVisible = imageLogo;
		this.inTravelVisible = inTravelVisible;
	}
	
	/**
	 * In this title-only form, filter, sort and the title-image flag keep Java's default of false
	 * and optionalView stays null. SimpleFlow therefore sets the image flag afterwards through the
	 * setter.
	 */
	public NavBarSettings(String title)
	{
		this.title = title;
		this.timerVisible = false;
		this.inTravelVisible = false;
	}

	public String getTitle() {
		return title;
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	public boolean isSortEnabled() {
		return sortEnabled;
	}

	public boolean isTimerVisible() {
		return timerVisible;
	}
	

	public boolean isTitleImageVisible() {
		return titleImageVisible;
	}

	public void setTitleImageVisible(boolean titleImageVisible) {
		this.titleImageVisible = titleImageVisible;
	}
}
