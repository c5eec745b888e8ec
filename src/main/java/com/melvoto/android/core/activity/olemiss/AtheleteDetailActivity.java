/*
 * Shows one athlete's profile from a JSON extra: a large header with pictures, name and details,
 * and below it a swipeable tab strip whose pages depend on which fields the profile fills in.
 * onCreate parses the profile, sizes the header from the screen width, binds the header text and
 * images, then builds the pager. Each page fragment reports its scrolling back through onScroll.
 * The header is then moved up and the big picture, name and details are scaled and moved toward
 * their small toolbar copies, whose text fades in near the end. Switching tabs calls adjustScroll
 * on the new page so it matches the current header offset.
 */
package com.melvoto.android.core.activity.olemiss;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.analytics.AnalyticsEventProperty;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.CircularNetworkImageView;
import com.symenix.android.base.customviews.TopAlignedImageView;
import com.symenix.android.base.customviews.profilecardview.AlphaForegroundColorSpan;
import com.symenix.android.base.customviews.profilecardview.ScrollTabHolder;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewHelper;
import com.viewpagerindicator.TabPageIndicator;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.bll.tlg.FavoriteManager;
import com.melvoto.android.core.fragment.olemiss.AtheleteGalleryFragment;
import com.melvoto.android.core.fragment.olemiss.AtheleteProfileFragment;
import com.melvoto.android.core.fragment.olemiss.AtheleteWebViewFragment;
import com.melvoto.android.core.fragment.olemiss.ScrollTabHolderFragment;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.feed.sports.TalentPojo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the ScrollTabHolder for every page fragment and listens to tab changes, so header
 * position stays shared across pages.
 */
public class AtheleteDetailActivity extends BaseActivity implements
		ScrollTabHolder, ViewPager.OnPageChangeListener {
	/**
	 * One interpolator is shared by all instances; it turns the linear collapse ratio into an
	 * eased progress for the header animation.
	 */
	private static AccelerateDecelerateInterpolator sSmoothInterpolator = new AccelerateDecelerateInterpolator();
	private ProfilePagerAdapter mPagerAdapter;
	/**
	 * Two reusable rectangles hold the source and target view bounds in interpolate, so no objects
	 * are allocated on each scroll event.
	 */
	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();
	private TypedValue mTypedValue = new TypedValue();
	/**
	 * Most negative header translation allowed: the header may slide up until only toolbar height
	 * of the picture area remains.
	 */
	private int mMinHeaderTranslation;
	private View mHeader;
	private TopAlignedImageView img_background_pic;
	private CircularNetworkImageView img_profile_pic;
	private TextView playerName;
	private TextView playerDetail;
	private ImageView profile_pic_small;
	private TextView txtPlayerNameSmall;
	private TextView txtPlayerDetailSmall;
	/**
	 * Parsed from the KEY_EXTRA_DATA extra in onCreate; almost every method reads it, and the
	 * activity finishes before layout if it is null.
	 */
	private TalentPojo profileData;
	/**
	 * A key for passing data to start the activity.
	 */
	public static final String KEY_EXTRA_DATA = "key_extra_data";

	/**
	 * One white span whose alpha changes on scroll; setTitleAlpha re-applies it to the small title
	 * and detail strings to fade them.
	 */
	private AlphaForegroundColorSpan mAlphaForegroundColorSpan;
	private SpannableString titleString;
	private SpannableString detailString;

	/**
	 * Full header height, picture area plus tab strip; handed to pages in onPageSelected.
	 */
	private int mHeaderHeight;
	/**
	 * Height of the 16:9 picture area alone, used for collapse limits and profile picture sizing.
	 */
	private int mMinHeaderHeight;
	private int mActionBarHeight;
	/**
	 * Tab keys in display order, fixed once in onCreate; pager count, titles and fragments are all
	 * looked up by index into it.
	 */
	private String[] mPagesArr;
	private final String PROFILE_PAGE = "Profile";
	private final String STATS_PAGE = "Stats";
	private final String PHOTOS_PAGE = "Photos";
	private final String TWITTER_PAGE = "Twitter";
	private final String INSTAGRAM_PAGE = "Instagram";
	private final String FACEBOOK_PAGE = "Facebook";

	private ViewPager mViewPager;

	private TabPageIndicator mPagerSlidingTabStrip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no extras, profileData stays null and the null check below finishes the activity;
		// an empty string extra finishes at once.
		Bundle b = getIntent().getExtras();

		String data = null;

		if (b != null) {
			data = b.getString(KEY_EXTRA_DATA);

			if (TextUtils.isEmpty(data)) {
				finish();
				return;
			}

			// Gson maps the JSON text onto TalentPojo; a JSON null literal yields null and is
			// caught by the next check.
			profileData = (new Gson()).fromJson(data, TalentPojo.class);
		}

		if (profileData == null) {
			finish();
			return;
		}

		setContentViewWithUp(R.layout.activity_athelete_detail);

		playerName = (TextView) findViewById(R.id.player_name);
		playerDetail = (TextView) findViewById(R.id.player_detail);
		img_profile_pic = (CircularNetworkImageView) findViewById(R.id.img_profile);
		img_background_pic = (TopAlignedImageView) findViewById(R.id.profile_background);
		profile_pic_small = (ImageView) findViewById(R.id.profile_small);
		txtPlayerNameSmall = (TextView) findViewById(R.id.player_name_small);
		txtPlayerDetailSmall = (TextView) findViewById(R.id.player_details_small);
		mHeader = findViewById(R.id.header);
		mPagerSlidingTabStrip = (TabPageIndicator) findViewById(R.id.tabs);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// Must run after profileData is set, because tab choice reads its fields.
		mPagesArr = getActiveTabs();

		mActionBarHeight = getResources().getDimensionPixelSize(
				R.dimen.profile_toolbar_height);
		// Header height is the 16:9 picture height plus the tab strip, e.g. 1080 px wide gives
		// 1080*9/16 = 607 (integer division) plus the tab dimension.
		mHeaderHeight = (CoreApplication.getInstance().getScreenWidth() * 9 / 16)
				+ getResources().getDimensionPixelSize(
						R.dimen.profile_tabs_height);
		// The background, gradient and dummy back views all get the same 16:9 height so they stack
		// exactly over the picture area.
		img_background_pic.getLayoutParams().height = CoreApplication
				.getInstance().getScreenWidth() * 9 / 16;
		findViewById(R.id.profile_gradient).getLayoutParams().height = CoreApplication
				.getInstance().getScreenWidth() * 9 / 16;
		findViewById(R.id.profile_dummy_back).getLayoutParams().height = CoreApplication
				.getInstance().getScreenWidth() * 9 / 16;

		mMinHeaderHeight = CoreApplication.getInstance().getScreenWidth() * 9
				/ 16;
		// Example: picture area 607 and toolbar 168 give -439, so the header can move up 439 px
		// before stopping.
		mMinHeaderTranslation = -mMinHeaderHeight + getActionBarHeight();

		// Keeps up to four pages on each side of the current one alive, so their fragments and
		// scroll state persist while switching tabs.
		mViewPager.setOffscreenPageLimit(4);

		// Opaque white to start; setTitleAlpha lowers its alpha as needed.
		mAlphaForegroundColorSpan = new AlphaForegroundColorSpan(0xffffffff);
		// The small toolbar picture starts fully transparent; it is revealed only by the picture
		// scaling into its bounds.
		ViewHelper.setAlpha(getActionBarIconView(), 0F);
		setProfilePicDimensions();

		// Must run before setViewPager so titleString and detailString exist before any scroll
		// callback calls setTitleAlpha.
		bindHeaderData();

		if (img_profile_pic != null && profileData.getDetailedImage() != null
				&& !TextUtils.isEmpty(profileData.getDetailedImage().getPath())) {
			img_profile_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		// Records one view event per activity creation when analytics are turned on in config.
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			Map<AnalyticsEventProperty, String> map = new HashMap<AnalyticsEventProperty, String>();
			map.put(AnalyticsEventProperty.app,
					AnalyticsEvent.APP_ATHLETE_DETAIL_VIEW.toString());
			AnalyticsManager.Instance.recordFlurryAnalytics(
					AnalyticsEvent.mobile_apps.toString(), map);
		}

		// Runs last, once the header views, mPagesArr and heights are all ready for the pages.
		setViewPager();
	}

	public int getHeaderHeight() {
		return mHeaderHeight;
	}

	/**
	 * Makes the round picture square at 1/2.5 of the picture area and pushes it down by 1/5, e.g.
	 * 607 gives 242 px with a 121 px top margin.
	 */
	private void setProfilePicDimensions() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (mMinHeaderHeight / 2.5), (int) (mMinHeaderHeight / 2.5));
		layoutParams.setMargins(0, mMinHeaderHeight / 5, 0, 0);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img_profile_pic.setLayoutParams(layoutParams);

	}

	private void setViewPager() {
		// The activity itself is registered as the scroll listener that each created fragment
		// receives in getItem.
		mPagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
		mPagerAdapter.setTabHolderScrollingContent(this);
		mViewPager.setAdapter(mPagerAdapter);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setOnPageChangeListener(this);
		// Selects whatever index the tab strip reports as current so pager and strip start in
		// sync.
		mViewPager.setCurrentItem(mPagerSlidingTabStrip.getCurrentIndex());
	}

	/**
	 * Builds tab keys in a fixed order, Profile, Stats, Photos, Twitter, Instagram, Facebook,
	 * adding each only when its backing data is present. For example, a profile with only a player
	 * id and a Twitter URL yields Stats then Twitter. With no data at all the array is empty and
	 * the pager has no pages.
	 */
	private String[] getActiveTabs() {
		ArrayList<String> tabList = new ArrayList<String>();
		// The two special categories use a shorter set of fields to decide whether a Profile tab
		// is worth showing.
		if (isRebelSpiritAthelete()) {
			if (!TextUtils.isEmpty(profileData.getMajor())
					|| !TextUtils.isEmpty(profileData.getPastInfo())
					|| !TextUtils.isEmpty(profileData.getDescription()))
				tabList.add(PROFILE_PAGE);
		} else {
			if (!TextUtils.isEmpty(profileData.getHometown())
					|| !TextUtils.isEmpty(profileData.getHighSchool())
					|| !TextUtils.isEmpty(profileData.getSeasonNews())
					|| !TextUtils.isEmpty(profileData.getPastInfo())
					|| !TextUtils.isEmpty(profileData.getDescription())
					|| !TextUtils.isEmpty(profileData.getExperience()))
				tabList.add(PROFILE_PAGE);
		}

		// Stats needs the player id because the stats URL is built from it in getFragmentForPage.
		if (!TextUtils.isEmpty(profileData.getPlayerId()))
			tabList.add(STATS_PAGE);
		if (profileData.getGallery() != null
				&& profileData.getGallery().length > 0)
			tabList.add(PHOTOS_PAGE);
		if (!TextUtils.isEmpty(profileData.getTwitterUrl()))
			tabList.add(TWITTER_PAGE);
		if (!TextUtils.isEmpty(profileData.getInstagramUrl()))
			tabList.add(INSTAGRAM_PAGE);
		if (!TextUtils.isEmpty(profileData.getFacebookUrl()))
			tabList.add(FACEBOOK_PAGE);

		// Sizing the target array exactly lets toArray fill it without allocating another.
		return tabList.toArray(new String[tabList.size()]);
	}

	/**
	 * Fills the big header name, details and images and saves plain copies for the small toolbar
	 * title. The detail text shown in the header may span lines, while the toolbar copy stays on
	 * one line.
	 */
	private void bindHeaderData() {
		if (profileData != null) {

			if (playerName != null) {
				// Name is title1 and title2 joined by one space, added only when both exist, e.g.
				// "A" and "B" give "A B" while only "B" gives "B".
				StringBuilder title = new StringBuilder("");
				if (!TextUtils.isEmpty(profileData.getTitle1()))
					title.append(profileData.getTitle1());

				// The space is added only when something is already in the builder and title2
				// follows, so the name never has a leading or trailing space.
				if (title.length() > 0
						&& !TextUtils.isEmpty(profileData.getTitle2()))
					title.append(" ");

				if (!TextUtils.isEmpty(profileData.getTitle2()))
					title.append(profileData.getTitle2());

				playerName.setText(title);
				titleString = new SpannableString(title);
			}

			// Single-line form of the details for the toolbar; the header form below may have line
			// breaks.
			StringBuilder singleLineText = new StringBuilder("");
			if (playerDetail != null) {
				StringBuilder description = new StringBuilder("");

				// Regular athletes: e.g. jersey 12, position QB, year Sr., height 6-2 give "#12 QB
				// | Sr., 6-2".
				if (!isRebelSpiritAthelete()) {
					if (!TextUtils.isEmpty(profileData.getJerseyNumber()))
						description
								.append("#" + profileData.getJerseyNumber()
										+ " ");
					if (!TextUtils.isEmpty(profileData.getPosition()))
						description.append(profileData.getPosition());

					// The " | " separator appears only when there is text before it and a year or
					// height after it.
					if (description.length() > 0
							&& (!TextUtils.isEmpty(profileData.getYear()) || !TextUtils
									.isEmpty(profileData.getHeight())))
						description.append(" | ");

					if (!TextUtils.isEmpty(profileData.getYear()))
						description.append(profileData.getYear());

					// A comma joins height to year only when a year was written; otherwise the
					// height follows after one space.
					if (!TextUtils.isEmpty(profileData.getHeight())) {

						if (!TextUtils.isEmpty(profileData.getYear()))
							description.append(",");

						description.append(" " + profileData.getHeight());

					}

					singleLineText.append(description.toString());

				} else {
					if (!TextUtils.isEmpty(profileData.getYear()))
						description.append(profileData.getYear());

					if (!TextUtils.isEmpty(profileData.getAtheleteClass())) {

						if (!TextUtils.isEmpty(profileData.getYear()))
							description.append(", ");

						description.append(profileData.getAtheleteClass());
					}

					// The single-line copy takes the year and class before the hometown line break
					// is added, e.g. "Jr., X" for the toolbar and "Jr., X\nY" for the header.
					if (description.length() > 0) {
						singleLineText.append(description);
						description
								.append(!TextUtils.isEmpty(profileData
										.getHometown()) ? "\n" : "");
					}
					if (!TextUtils.isEmpty(profileData.getHometown()))
						description.append(profileData.getHometown());
				}

				// In the header each " | " becomes a line break, so "#12 QB | Sr., 6-2" shows on
				// two lines; the toolbar copy keeps the separator.
				playerDetail.setText(description.toString().replace(" | ", "\n"));
				detailString = new SpannableString(singleLineText);
			}

			// Picture
			String profileImagePath = "abcdefgh";
			// The thumb URL is resolved only when a display image exists; if resolving throws, the
			// initial path is passed on unchanged.
			if (img_profile_pic != null
					&& profileData.getDisplayImage() != null) {
				try {
					profileImagePath = ImageManager.Instance
							.getDensitySpecThumbUrl(profileData
									.getDisplayImage().getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Called even without a display image, with the default thumb given for both
			// placeholder and error.
			ImageManager.Instance.setNetworkViewImage(profileImagePath,
					img_profile_pic, R.drawable.profile_default_thumb,
					R.drawable.profile_default_thumb);

			// Background
			if (img_background_pic != null) {
				// Stays null unless the detailed image has a non-empty path, so no request is made
				// for a missing background.
				String imagePath = null;
				try {
					if (profileData.getDetailedImage() != null
							&& !TextUtils.isEmpty(profileData.getDetailedImage()
									.getPath()))
						imagePath = profileData.getDetailedImage().getPath();
					if (!TextUtils.isEmpty(imagePath)) {
						String url = ImageManager.Instance
								.getDensitySpecUrl(imagePath);

						if (!TextUtils.isEmpty(url)) {
							// MATRIX scale type is set before loading so the custom image view can
							// position the bitmap itself.
							img_background_pic
									.setScaleType(ImageView.ScaleType.MATRIX);
							ImageManager.Instance.getImage(
									url,
									new OperationDataListener<Bitmap>() {

										@Override
										public void onOperationComplete(
												int errorCode,
												String errorMessage,
												Bitmap data) {

											// A null bitmap, e.g. a failed download, leaves the
											// background as it was.
											if (data != null)
												img_background_pic
														.setImageBitmap(data);
										}
									});
						}
					}
				} 
				catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (Config.Instance
				.getConfigBoolVal(ConfigValue.UserFavoritePlayerSupported)) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_athelete_detail, menu);

			// Icon and checked state mirror the stored favourite status each time the menu is
			// built.
			if (profileData != null
					&& FavoriteManager.Instance.isFavorite(profileData.getId())) {
				menu.getItem(0).setIcon(
						getResources().getDrawable(
								R.drawable.star_icon_athelete_detail));
				menu.getItem(0).setChecked(true);
			} else {
				menu.getItem(0).setIcon(
						getResources().getDrawable(
								R.drawable.icon_star_unselected));
				menu.getItem(0).setChecked(false);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; the favourite item is handled here; everything else goes to the
		// base class's result.
		boolean retVal = true;
		if (item.getItemId() == android.R.id.home)
			finish();

		else if (item.getItemId() == R.id.menu_favourite) {
			// The checked flag, set in onCreateOptionsMenu or on the previous tap, decides whether
			// this tap removes or adds the favourite.
			if (item.isChecked()) {
				FavoriteManager.Instance
						.removeFromFavorite(profileData.getId());
				item.setIcon(getResources().getDrawable(
						R.drawable.icon_star_unselected));
				item.setChecked(false);
				AnalyticsManager.Instance.trackGoogleEvent("Athlete Detail",
						"Remove From to My Favorites",
						String.valueOf(profileData.getId()), 1,
						profileData.getSport());
			} else {
				FavoriteManager.Instance.addToFavorite(profileData.getId());
				item.setIcon(getResources().getDrawable(
						R.drawable.star_icon_athelete_detail));
				item.setChecked(true);
				AnalyticsManager.Instance.trackGoogleEvent("Athlete Detail",
						"Add to My Favorites",
						String.valueOf(profileData.getId()), 1,
						profileData.getSport());
			}

		} else
			retVal = super.onOptionsItemSelected(item);

		return retVal;
	}

	@Override
	public void adjustScroll(int scrollHeight, int headerTranslation) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * When a tab becomes current, its page is told the visible header height, the height plus the
	 * negative translation, so its scroll lines up with the shared header.
	 */
	@Override
	public void onPageSelected(int position) {
		SparseArrayCompat<ScrollTabHolder> scrollTabHolders = mPagerAdapter
				.getScrollTabHolders();
		if (scrollTabHolders != null) {
			ScrollTabHolder currentHolder = scrollTabHolders.get(position);

			// A page the adapter has not created yet has no entry, and the call is skipped.
			if (currentHolder != null && mHeader != null)

				currentHolder.adjustScroll((int) (mHeader.getHeight() + ViewHelper
						.getTranslationY(mHeader)), mHeaderHeight);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Only the visible page may move the header; scroll events from offscreen pages are ignored.
	 */
	@Override
	public void onScroll(ScrollView view, int x, int y, int oldX, int oldY,
			int pagePosition) {

		if (mViewPager.getCurrentItem() == pagePosition) {

			// Header follows the page's scroll upward but stops at mMinHeaderTranslation, e.g.
			// scrollY 600 with a limit of -439 gives -439.
			mHeader.setTranslationY(Math.max(-view.getScrollY(),
					mMinHeaderTranslation));
			// Collapse ratio from 0 (fully open) to 1 (fully collapsed); both values are negative,
			// so the quotient is positive.
			float ratio = clamp(
					mHeader.getTranslationY() / mMinHeaderTranslation, 0.0f,
					1.0f);
			interpolate(img_profile_pic, getActionBarIconView(),
					sSmoothInterpolator.getInterpolation(ratio));
			interpolate(playerName, getActionBarTitle(),
					sSmoothInterpolator.getInterpolation(ratio));
			interpolate(playerDetail, getActionBarDetails(),
					sSmoothInterpolator.getInterpolation(ratio));
			// Small title alpha stays 0 until 80% collapse, then rises to 1, e.g. ratio 0.9 gives
			// 0.5.
			setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
		}

	}

	/**
	 * The second argument is the lower bound and the third the upper.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	/**
	 * Moves and scales view1 toward view2's bounds by the given fraction: 0 leaves view1 in place,
	 * 1 fits it over view2. Layout bounds are read, which exclude transforms, so repeated calls
	 * never compound.
	 */
	private void interpolate(View view1, View view2, float interpolation) {
		getOnScreenRect(mRect1, view1);
		getOnScreenRect(mRect2, view2);

		// Scale goes linearly from 1 to the width ratio, e.g. 242 to 121 px at fraction 1 gives
		// 0.5.
		float scaleX = 1.0F + interpolation
				* (mRect2.width() / mRect1.width() - 1.0F);
		float scaleY = 1.0F + interpolation
				* (mRect2.height() / mRect1.height() - 1.0F);
		// Half of the summed edges is the difference between centers, so the view moves center to
		// center.
		float translationX = 0.5F * (interpolation
				* (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
		float translationY = 0.5F * (interpolation
				* (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

		ViewHelper.setTranslationX(view1, translationX);
		// The header's current translation is subtracted from the vertical offset.
		ViewHelper.setTranslationY(view1,
				translationY - ViewHelper.getTranslationY(mHeader));
		ViewHelper.setScaleX(view1, scaleX);
		ViewHelper.setScaleY(view1, scaleY);
	}

	/**
	 * Fills the given rectangle with the view's layout bounds relative to its parent and returns
	 * the same rectangle.
	 */
	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(),
				view.getBottom());
		return rect;
	}

	/**
	 * Returns the cached height when set, which onCreate already does from a dimension, and
	 * otherwise resolves the theme's action bar size.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public int getActionBarHeight() {
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		// Above API 11 the platform attribute is used; otherwise the app's own attribute is
		// resolved.
		if (Build.VERSION.SDK_INT > 11) {
			getTheme().resolveAttribute(android.R.attr.actionBarSize,
					mTypedValue, true);
		} else {
			getTheme().resolveAttribute(R.attr.actionBarSize, mTypedValue, true);
		}
		mActionBarHeight = TypedValue.complexToDimensionPixelSize(
				mTypedValue.data, getResources().getDisplayMetrics());
		return mActionBarHeight;
	}

	/**
	 * Once alpha is above zero the big name and details are hidden so only the fading toolbar
	 * copies show.
	 */
	private void setTitleAlpha(float alpha) {
		if (alpha > 0.0)
			{
			playerName.setVisibility(View.INVISIBLE);
			playerDetail.setVisibility(View.INVISIBLE);
			}
		else
			{
			playerName.setVisibility(View.VISIBLE);
			playerDetail.setVisibility(View.VISIBLE);
			}
		// The shared span is re-applied after its alpha changes so each setText call draws with
		// the new value.
		mAlphaForegroundColorSpan.setAlpha(alpha);
		if (!TextUtils.isEmpty(titleString) && txtPlayerNameSmall != null) {
			titleString.setSpan(mAlphaForegroundColorSpan, 0,
					titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtPlayerNameSmall.setText(titleString);
		}

		// An empty detail string hides the small detail view.
		if (!TextUtils.isEmpty(detailString) && txtPlayerDetailSmall != null) {
			detailString.setSpan(mAlphaForegroundColorSpan, 0,
					detailString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (detailString.toString().endsWith(" | "))
				detailString = new SpannableString(detailString
						.toString()
						.substring(
								0,
								detailString.toString().length()
										- 2));

			txtPlayerDetailSmall.setText(detailString);
		} else
			txtPlayerDetailSmall.setVisibility(View.GONE);
	}

	private ImageView getActionBarIconView() {
		return profile_pic_small;
	}

	private TextView getActionBarTitle() {
		return txtPlayerNameSmall;
	}

	private TextView getActionBarDetails() {
		return txtPlayerDetailSmall;
	}

	/**
	 * Maps a tab key to its title resource, case-insensitively; an unknown key gives 0, which
	 * getPageName turns into an empty title.
	 */
	private int getTitleForPage(final String page) {
		int title = 0;
		if (page.compareToIgnoreCase(PROFILE_PAGE) == 0)
			title = R.string.title_fragment_profile;
		else if (page.compareToIgnoreCase(STATS_PAGE) == 0)
			title = R.string.title_fragment_stats;
		else if (page.compareToIgnoreCase(PHOTOS_PAGE) == 0)
			title = R.string.title_fragment_photos;
		else if (page.compareToIgnoreCase(TWITTER_PAGE) == 0)
			title = R.string.title_fragment_twitter;
		else if (page.compareToIgnoreCase(INSTAGRAM_PAGE) == 0)
			title = R.string.title_fragment_instagram;
		else if (page.compareToIgnoreCase(FACEBOOK_PAGE) == 0)
			title = R.string.title_fragment_facebook;

		return title;
	}

	/**
	 * Position indexes mPagesArr, so it must lie within the array produced by getActiveTabs.
	 */
	private ScrollTabHolderFragment getPageFragment(final int position) {

		return getFragmentForPage(mPagesArr[position], position);
	}

	/**
	 * Builds a new fragment for a tab key. Profile and Photos use their factory with the position,
	 * and the other tabs share a web view fragment that receives position and url arguments. An
	 * unknown key returns null.
	 */
	private ScrollTabHolderFragment getFragmentForPage(final String page,
			final int position) {
		ScrollTabHolderFragment fragment = null;

		// "View Profile" is recorded for each fragment created, whatever the tab.
		if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
			AnalyticsManager.Instance.trackGoogleEvent("Athlete Detail",
					"View Profile", String.valueOf(profileData.getId()), 1,
					profileData.getSport());
		}

		if (page.compareToIgnoreCase(PROFILE_PAGE) == 0)
			fragment = (ScrollTabHolderFragment) AtheleteProfileFragment.newInstance(position);
		else if (page.compareToIgnoreCase(PHOTOS_PAGE) == 0) {

			if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
				AnalyticsManager.Instance.trackGoogleEvent("Athlete Detail",
						"View Photos", String.valueOf(profileData.getId()), 1,
						profileData.getSport());

			fragment = AtheleteGalleryFragment.newInstance(position);
		}

		else if (page.compareToIgnoreCase(STATS_PAGE) == 0) {
			// Stats shows a web page built from the configured stats base URL and the player id.
			AtheleteWebViewFragment statsFragment = new AtheleteWebViewFragment();
			Bundle b = new Bundle();
			String id = profileData.getPlayerId();
			b.putInt("position", position);
			b.putString("url",
					(Config.Instance
							.getConfigStrVal(ConfigValue.StatSvcUrl)
							+ "/api/v2/OLMS/stats/player/profile/" + id));
			statsFragment.setArguments(b);
			fragment = statsFragment;

		} else if (page.compareToIgnoreCase(TWITTER_PAGE) == 0) {
			if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
				AnalyticsManager.Instance.trackGoogleEvent("Athlete Detail",
						"View Twitter", String.valueOf(profileData.getId()), 1,
						profileData.getSport());

			AtheleteWebViewFragment twitterFragment = new AtheleteWebViewFragment();
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putString("url", profileData.getTwitterUrl());
			twitterFragment.setArguments(b);
			fragment = twitterFragment;
		} else if (page.compareToIgnoreCase(INSTAGRAM_PAGE) == 0) {
			if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported))
				AnalyticsManager.Instance.trackGoogleEvent("Athlete Detail",
						"View Instagram",
						String.valueOf(profileData.getId()), 1,
						profileData.getSport());

			AtheleteWebViewFragment instagramFragment = new AtheleteWebViewFragment();
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putString("url", profileData.getInstagramUrl());
			instagramFragment.setArguments(b);
			fragment = instagramFragment;
		} else if (page.compareToIgnoreCase(FACEBOOK_PAGE) == 0) {
			AtheleteWebViewFragment facebookFragment = new AtheleteWebViewFragment();
			Bundle b = new Bundle();
			b.putInt("position", position);
			b.putString("url", profileData.getFacebookUrl());
			facebookFragment.setArguments(b);
			fragment = facebookFragment;
		}

		return fragment;
	}

	/**
	 * Pager adapter that creates page fragments on demand and keeps them by position so scroll
	 * offsets can be pushed to them later.
	 */
	public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

		private ScrollTabHolder mListener;

		/**
		 * Latest fragment created for each position; put replaces any earlier entry for the same
		 * position.
		 */
		private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
			mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();
		}

		public void setTabHolderScrollingContent(ScrollTabHolder listener) {
			mListener = listener;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getPageName(position);
		}

		@Override
		public int getCount() {
			return mPagesArr.length;
		}

		/**
		 * FragmentStatePagerAdapter calls this only when it needs a new fragment; each one is
		 * recorded and wired to the scroll listener before it is returned.
		 */
		@Override
		public Fragment getItem(int position) {
			ScrollTabHolderFragment fragment = getPageFragment(position);

			mScrollTabHolders.put(position, fragment);
			if (mListener != null) {
				fragment.setScrollTabHolder(mListener);
			}

			return fragment;
		}

		/**
		 * Returns the localized tab title, or an empty string when the key has no title resource.
		 */
		private String getPageName(final int index) {
			int resId = getTitleForPage(mPagesArr[index]);
			return (resId == 0) ? "" : getString(resId);
		}

		public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
			return mScrollTabHolders;
		}
	}

	/**
	 * Sets the toolbar title on each resume: the category's display title for the two special
	 * categories, otherwise "Student Athlete". Any exception leaves the title unchanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			getSupportActionBar().setTitle(
					isRebelSpiritAthelete() ? SportSelectionManager.Instance
							.getDisplayTitleFromCategoryId(profileData
									.getCategoryId()) : "Student Athlete");

		} catch (Exception ex) {
		}
	}

	/**
	 * True when the category's string id equals either of the two names, ignoring case; it decides
	 * the tab fields and detail layout used above.
	 */
	public boolean isRebelSpiritAthelete() {
		return SportSelectionManager.Instance.getStringIdFromCategoryId(
				profileData.getCategoryId()).compareToIgnoreCase("REBELETTES") == 0
				|| SportSelectionManager.Instance.getStringIdFromCategoryId(
						profileData.getCategoryId()).compareToIgnoreCase(
						"CHEERLEADERS") == 0;
	}

	/**
	 * Re-sends the current page's header alignment, the same as a fresh tab selection.
	 */
	public void resetCurrentPage() {
		if (mViewPager != null)
			onPageSelected(mViewPager.getCurrentItem());
	}
}
