/*
 * Describes a settings screen as titled groups of items. It has three SettingsGroup fields and one
 * LearnGroup. Each item has a title, an action type with its data, and an analytics event name.
 * LearnItem adds a URL, unwrapped from SmartEnvVal, plus a browser title and a deep-link segment.
 * getTitles turns any item array into its titles for display.
 */
package com.melvoto.android.core.config.activity;

import com.symenix.android.base.config.SmartEnvVal;

public class SettingsActivityConfig extends ActivityBaseConfig {
	private SettingsGroup myProfile = null;
	private SettingsGroup connections = null;
	private SettingsGroup proximity = null;
	private LearnGroup learn = null;

	public SettingsGroup getMyProfile() {
		return myProfile;
	}

	public SettingsGroup getConnections() {
		return connections;
	}

	/**
	 * The getter is named getGeo, but it returns the proximity field.
	 */
	public SettingsGroup getGeo() {
		return proximity;
	}

	public LearnGroup getLearn() {
		return learn;
	}

	/**
	 * Returns null, not an empty array, for null or empty input. A null element in items throws
	 * NullPointerException at getTitle.
	 */
	public String[] getTitles(SettingsItem[] items) {
		if (items == null || items.length == 0)
			return null;

		String[] titles = new String[items.length];

		for (int i = 0; i < items.length; ++i) {
			titles[i] = items[i].getTitle();
		}

		return titles;
	}

	public class LearnItem extends SettingsItem {
		private SmartEnvVal url = null;
		private String browserTitle = null;
		private String deepLinkSegment = null;

		public String getBrowserTitle() {
			return browserTitle;
		}

		public String getUrl() {
			return url == null ? null : url.getVal();
		}

		public String getDeepLinkSegment() {
			return deepLinkSegment;
		}
	}

	public class LearnGroup {
		private String title = null;
		private LearnItem[] items = null;

		public String getTitle() {
			return title;
		}

		public LearnItem[] getItems() {
			return items;
		}
	}

	public class SettingsItem {
		private String title = null;
		private int actionType = 0;
		private String actionData = null;
		private String analyticsEvent = null;

		public String getTitle() {
			return title;
		}

		public int getActionType() {
			return actionType;
		}

		public String getActionData() {
			return actionData;
		}

		public String getAnalyticsEvent() {
			return analyticsEvent;
		}
	}

	public class SettingsGroup {
		private String title = null;
		private SettingsItem[] items = null;

		public String getTitle() {
			return title;
		}

		public SettingsItem[] getItems() {
			return items;
		}
	}
}
