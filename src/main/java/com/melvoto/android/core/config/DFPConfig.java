/*
 * Holds ad configuration: unit identifiers, width and height size arrays for the main and feed
 * slots, and an integer array. No method in the class assigns these fields, so callers can only
 * read them.
 */
package com.melvoto.android.core.config;

import com.symenix.android.base.config.BaseConfig;
import com.symenix.android.base.config.SmartEnvVal;

public class DFPConfig extends BaseConfig {
    private AddUnitId adUnitId;
    private AddSizes adSizes;
    private int[] dfpAdFragments;

    public AddUnitId getAdUnitId() {
		return adUnitId;
	}
	

	public AddSizes getAdSizes() {
		return adSizes;
	}



	public int[] getDfpAdFragments() {
		return dfpAdFragments;
	}
	
	


	/**
	 * Each getter unwraps its SmartEnvVal with getVal() and returns null when the field is unset.
	 * This is a non-static inner class, so each instance belongs to an enclosing DFPConfig.
	 */
	public class AddUnitId {
		private SmartEnvVal genericActivity;
		private SmartEnvVal feed;

		private SmartEnvVal interstitialAd;
		
		public String getGeneric_activity() {
			return genericActivity == null ? null : genericActivity.getVal();
		}

		public String getFeed() {
			return feed == null ? null : feed.getVal();
		}
		
		public String getInterstitial_ad() {
			return interstitialAd == null ? null : interstitialAd.getVal();
		}
	}
	
	public class AddSizes {
		private Params main;
		private Params feed;
		
		public Params getMain() {
			return main;
		}

		public Params getFeed() {
			return feed;
		}

		public class Params {
			public int[] width;
			public int[] height;
		}
	}
}
