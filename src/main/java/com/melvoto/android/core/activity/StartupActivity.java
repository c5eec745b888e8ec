/*
 * Shows the launch screen, starts the application and runs a queue of blocking setup tasks on a
 * background AsyncTask, then moves on to sport selection, sign-in or the main activity. onStart
 * posts a delayed runnable that initializes the app, applies any stored remote images, builds the
 * queue and starts it, then arms a minimum-display timer. Two flags carry the handoff: the queue's
 * completion sets mInitializationComplete and the timer sets mMinDisplayTimerComplete, and
 * whichever finishes second calls advancePostLoad. When a push notification or deep link opens the
 * activity after startup has already completed, no splash is shown and onStart passes the link to
 * the deep link manager or a Branch session instead. A failing queued task stops the rest of the
 * queue and shows an error dialog that finishes the activity when dismissed.
 */
package com.melvoto.android.core.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.symenix.android.base.activity.ErrorDialog;
import com.symenix.android.base.analytics.AnalyticsEvent;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.bll.AnalyticsManager;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigLoader;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.customviews.CustomTextView;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.helper.TransitionHelper;
import com.symenix.android.base.interfaces.NotificationTagGroup;
import com.symenix.android.base.interfaces.NotificationTags;
import com.symenix.android.base.interfaces.PushNotificationHelper;
import com.symenix.android.base.util.IntentUri;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.R;
import com.melvoto.android.core.activity.olemiss.SportsSelectionActivity;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.bll.ImageManager;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.bll.olemiss.SportSelectionManager;
import com.melvoto.android.core.config.activity.SignInLandingActivityConfig;
import com.melvoto.android.core.config.activity.StartupActivityConfig;
import com.melvoto.android.core.fragment.StatsBaseFragment;
import com.melvoto.android.core.interfaces.OperationListener;
import com.melvoto.android.core.provider.TeamAppProvider;
import com.melvoto.android.core.sal.olemiss.Categories;
import com.melvoto.android.core.sal.olemiss.CategoryData;
import com.melvoto.android.core.utils.UIHelper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends AppCompatActivity {
	/**
	 * Delay in ms between onStart and the start of initialization; it is also subtracted from
	 * MIN_DISPLAY_TIME to get the loading budget, so with the defaults 2000 - 1000 = 1000 ms.
	 */
	private long INIT_DELAY_TIME = 1000;
	private long MIN_DISPLAY_TIME = 2000; // Min display time for the Logo
	private StartupActivityConfig mConfig;
    private ImageView logo;
    private CustomTextView caption;
	private LinearLayout mainLayout;
	/**
	 * Set on the UI thread by startupComplete once every queued runnable has finished without
	 * throwing.
	 */
	private boolean mInitializationComplete;
	/**
	 * Set by the second handler runnable once the minimum display time has passed; advancePostLoad
	 * runs only after both this flag and mInitializationComplete are true.
	 */
	private boolean mMinDisplayTimerComplete;
	private UIHelper uiHelper;
	/**
	 * Stays true unless onCreate finds a push or deep-link launch while the application already
	 * reports startup complete; it selects between the full startup path and the direct routing
	 * path in onStart.
	 */
	private boolean mSplash = true;
	private ArrayList<Runnable> mStartupQueue;
	private boolean mDestroyed;
	/**
	 * Screen ids read from a resource array; the code only ever tests them for membership through
	 * mapOfScreenImageIds.
	 */
	private int[] mServerImagesArray;
    /**
     * Used as a set: each id from mServerImagesArray maps to true, and containsKey(1) and
     * containsKey(2) decide which remote-image steps run.
     */
    private Map<Integer, Boolean> mapOfScreenImageIds;
    /**
     * Key that holds the deep link JSON, both as a notification Intent extra and inside the Branch
     * referring params.
     */
    private final String HOPSCOTCH_DEEPLINK_DATA = "hopscotch_data";
    /**
     * Set by the categories response when the server list differs from the saved one;
     * advancePostLoad reads it to decide whether to open sport selection.
     */
    private boolean mCategoryChanged;

	/**
	 * Pairs the runnable that threw with its throwable so onPostExecute can pass both to
	 * startupError.
	 */
	private class RunTaskError {
		public Runnable errorRunnable;
		public Throwable error;
	}

	/**
	 * Runs the startup runnables one after another on a background thread; the first runnable to
	 * throw stops the rest, and onPostExecute reports either success or that error on the UI
	 * thread.
	 */
	private class StartupAsyncTask extends AsyncTask<Runnable, Void, RunTaskError> {
		@Override
		protected RunTaskError doInBackground(Runnable... runQueue) {
			// A fixed thread name makes this work easy to spot in logs and stack traces.
			Thread.currentThread().setName("StartupAsyncTask");
			RunTaskError err = null;

			// Runs in queue order, so later tasks can rely on the server configuration loaded by
			// the first runnable.
			for (Runnable theRunnable : runQueue) {
				try {
					theRunnable.run();
				}
				catch (Throwable t) {
					// Catching Throwable means Errors as well as RuntimeExceptions end the queue
					// and reach startupError instead of ending the background thread unreported.
					err = new RunTaskError();
					err.errorRunnable = theRunnable;
					err.error = t;
					break;
				}
			}

			return err;
		}

		@Override
		protected void onPostExecute(RunTaskError result) {
			// A null result means no runnable threw.
			if (result == null) {
				startupComplete();
			}
			else {
				startupError(result);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The config has to be loaded before createStartupQueue, which reads
        // mConfig.isCategoriesSportConfig().
        initConfig();
        mServerImagesArray = getResources().getIntArray(R.array.array_remote_images_screens);
        mapOfScreenImageIds = new HashMap<>();
        // Builds the membership set used to switch the remote-image steps on; an absent array
        // leaves the map empty, which disables them.
        if (mServerImagesArray != null) {
            for (int j : mServerImagesArray) {
                mapOfScreenImageIds.put(j, true);
            }
        }
        Intent launchingIntent = this.getIntent();
        // The splash is skipped only when the launch came from a push or deep link and the
        // application has already finished startup; a cold deep-link launch still runs the full
        // startup first.
        if ((launchingIntent != null) && ((launchedFromPushNotification(launchingIntent) || launchedFromDeepLink(launchingIntent)))) {
            if (CoreApplication.getInstance().isStartupComplete()) {
                mSplash = false;
            }
        }
        // Only the splash path inflates a layout, so the routing path never shows a screen of its
        // own.
        if (mSplash) {
            setContentView(R.layout.activity_startup);
        }
	}

    /**
     * Loads the startup config only once, even if called again.
     */
    private void initConfig() {
        if (mConfig == null) {
            mConfig = ConfigLoader.getConfigObject(CoreApplication.getInstance(), R.raw.activity_startup_config, StartupActivityConfig.class);
        }
    }
    @Override
	public void onStart() {
		super.onStart();
		if (mSplash) {
			// Attempt to load the remote configuration. Set a timeout so that the display
			// looks nicer (doesn't need to display too long).
			final Handler handler = new Handler();
			// The first runnable fires INIT_DELAY_TIME ms after onStart and does the synchronous
			// initialization on the UI thread.
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					// With the defaults the loading budget is 2000 - 1000 = 1000 ms, measured from
					// when this runnable starts.
					long maxLoadingTime = (MIN_DISPLAY_TIME - INIT_DELAY_TIME);
					long displayEndTime = SystemClock.uptimeMillis() + maxLoadingTime;

					// Initialization runs synchronously here; its success is checked right after
					// through isInitialized, and on failure the stored init error is shown.
					CoreApplication.getInstance().initialize();
					if (CoreApplication.getInstance().isInitialized()) {
						// Enable crash reporting if configured
						if (Config.Instance.getConfigBoolVal(ConfigValue.CrashlyticsSupported)) {
							Fabric.with(StartupActivity.this, new Crashlytics());
						}
						// The stored images are applied before the queue runs, so images the queue
						// downloads on this launch can show up only on a later launch.
						applyRemoteImage();
						setupLoadAnimation();
						mStartupQueue = createStartupQueue();
						processStartupQueue(mStartupQueue);
						
						// Reset the time because we don't want the app loading to take too long.
						displayEndTime -= SystemClock.uptimeMillis();
						long nextExpTime = SystemClock.uptimeMillis();
						// The 100 ms floor makes the timer fire shortly after this point even when
						// the budget is already used up or negative.
						if (displayEndTime <= 100) {
							displayEndTime = 100;
						}
						nextExpTime += displayEndTime;
						
						// Whichever of this timer and startupComplete finishes last calls
						// advancePostLoad, so the logo stays up for at least the remaining time
						// even when loading is fast.
						handler.postAtTime(new Runnable() {
							@Override
							public void run() {
								mMinDisplayTimerComplete = true;
								if (mInitializationComplete) {
									advancePostLoad();
								}
							}
						}, nextExpTime);
					}
					else {
						// On failure of application initialization the queue never runs; the error
						// dialog finishes the activity when dismissed.
						criticalExit(R.string.startup_error_title, CoreApplication.getInstance().getInitError());
					}
				}
			}, SystemClock.uptimeMillis() + INIT_DELAY_TIME);
		}
        else{
        // deep link or notification click
            Intent intent = this.getIntent();
            if (intent != null) {
                // Get the data from the Intent and route the user to the appropriate place                        
                if (launchedFromDeepLink(intent)) {

                    // The Branch session callback handles routing and always calls finish; without
                    // Branch support a deep link only closes this activity.
                    if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)) {
                        initializeBranchIOSession();
                    } else {
                        finish();
                    }
                } else if (launchedFromPushNotification(intent)) {
                    // The same key as HOPSCOTCH_DEEPLINK_DATA; the extra holds a JSON string, not
                    // a JSONObject.
                    String deeplinkJson = intent.getStringExtra("hopscotch_data");
                    try {
                        if (TextUtils.isEmpty(deeplinkJson)) {
                            Logger.d("Error - deep link data is null.");
                        } else {
                            JSONObject deeplinkObj = new JSONObject(deeplinkJson);
                            // Missing keys keep these defaults (0, 0 and null), which go to the
                            // deep link manager unchanged.
                            int dataType = 0;
                            int dataId = 0;
                            String data = null;

                            if (deeplinkObj.has("dataType")) {
                                dataType = deeplinkObj.getInt("dataType");
                            }
                            if (deeplinkObj.has("dataId")) {
                                dataId = deeplinkObj.getInt("dataId");
                            }
                            if (deeplinkObj.has("data")) {
                                data = deeplinkObj.getString("data");
                            }

                            try {
                                // Routing goes through the shared deep link manager with this
                                // activity as context; AppExceptions are logged and not shown to
                                // the user.
                                BaseApplication.theInstance().getDeepLinkManager().handleDeepLink(this, dataType, dataId, data);
                            } catch (AppException e) {
                                Logger.logException(e);
                            }
                        }
                    } catch (JSONException e) {
                        Logger.d("Error getting deep link path from BranchIO link.");
                        Logger.logException(e);
                    }
                }
            }
        }
	}

    @Override
    public void onNewIntent (Intent intent) {
        // Replacing the stored intent lets later getIntent calls in onStart and advancePostLoad
        // see the newest launch data instead of the first one.
        setIntent(intent);
    }

    /**
     * When screen id 1 is enabled, the stored image with id 3 becomes the layout background; if
     * there is none, the image with id 4 becomes the logo background and the layout takes the
     * configured background color. Any exception, including a bad color string, leaves the layout
     * as inflated.
     */
    private void applyRemoteImage()
    {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        logo = (ImageView) findViewById(R.id.logo);
        byte[] backgroundImage;
        if (mapOfScreenImageIds.containsKey(1)) {
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            try {
                backgroundImage = ImageManager.Instance.getImageFromDB(this, 3, uri, resolver);
                if (backgroundImage != null) {
                    // decodeByteArray returns null for bytes it cannot decode, and BitmapDrawable
                    // then draws nothing.
                    Bitmap bgBitmap = BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length);
                    Drawable drawable = new BitmapDrawable(getResources(), bgBitmap);
                    mainLayout.setBackgroundDrawable(drawable);
                } else {
                    byte[] imageData = ImageManager.Instance.getImageFromDB(this, 4, uri, resolver);
                    if (imageData != null) {
                        Bitmap bitmapLogo = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        Drawable drawable = new BitmapDrawable(getResources(), bitmapLogo);
                        logo.setBackgroundDrawable(drawable);
                        // Color.parseColor throws IllegalArgumentException for an unparsable
                        // string, which the catch below swallows after the logo has already been
                        // set.
                        mainLayout.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * Applies UIHelper styles to the layout, logo and caption, with the same stored-image lookup
     * as applyRemoteImage in between, so the styles applied after the lookup come last.
     */
    private void applyStyles() {
		uiHelper = new UIHelper(this);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		uiHelper.setStyle(mainLayout);
        // Set the logo drawable
        byte[] backgroundImage;
        logo = (ImageView) findViewById(R.id.logo);
        if (mapOfScreenImageIds.containsKey(1)) {
            Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
            ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
            try {
                backgroundImage = ImageManager.Instance.getImageFromDB(this, 3, uri, resolver);
                if (backgroundImage != null) {
                    Bitmap bgBitmap = BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length);
                    Drawable drawable = new BitmapDrawable(getResources(), bgBitmap);
                    mainLayout.setBackgroundDrawable(drawable);
                } else {
                    byte[] imageData = ImageManager.Instance.getImageFromDB(this, 4, uri, resolver);
                    if (imageData != null) {
                        Bitmap bitmapLogo = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        Drawable drawable = new BitmapDrawable(getResources(), bitmapLogo);
                        logo.setBackgroundDrawable(drawable);
                        mainLayout.setBackgroundColor(Color.parseColor(mConfig.getBgColor()));
                    }
                }
            } catch (Exception ignored) {
            }
        }
        uiHelper.setStyle(logo);
        caption = (CustomTextView) findViewById(R.id.caption);
        uiHelper.setStyle(caption);

    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timers and AsyncTask callbacks can still arrive after destruction; advancePostLoad and
		// criticalExit check this flag and then do nothing.
		mDestroyed = true;
	}

	// Fade the logo in when the load animation is enabled
	private void setupLoadAnimation() {
		// The fade-in also raises MIN_DISPLAY_TIME to 3000 ms; it runs only on API 17 and above,
		// and only when a logo view exists.
		if (Config.Instance.getConfigBoolVal(ConfigValue.Startup_Animation_Enabled)) {
			ImageView logo = (ImageView) findViewById(R.id.logo);
			if (Build.VERSION.SDK_INT > 16 && logo != null) {
				MIN_DISPLAY_TIME = 3000;
				Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
				logo.startAnimation(fadeIn);
			}
		}
	}

	/*
	 * Create a startup queue. Any task that needs to be completed at startup (either in the foreground
	 * or background) can be added here.
	 */
	private ArrayList<Runnable> createStartupQueue() {
		// Order matters: the server configuration runnable goes first, then the remote-image
		// refreshes, anonymous login and category loading, and the first one to throw stops the
		// rest.
		ArrayList<Runnable> startupQueue = new ArrayList<Runnable>();

        // Load the Server configuration params
        startupQueue.add(new Runnable() {
            @Override
            public void run() {
                boolean loadedParams = false;
                // One initial attempt plus up to three retries, sleeping 100, 3000 and 5000 ms
                // before each retry, so a total failure takes at least 8.1 s of sleep plus four
                // load attempts.
                int[] sleepDurations = new int[] {100, 3000, 5000};
                loadedParams = ServerManager.Instance.loadBackground();
                if (!loadedParams) {
                    for (int i = 0; i < sleepDurations.length; i++) {
                        try {
                            Logger.e(String.format("Error loading server configuration parameters. Will retry after %d ms...", sleepDurations[i]));
                            Thread.sleep(sleepDurations[i]);
                            loadedParams = ServerManager.Instance.loadBackground();
                            if (loadedParams) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // After all retries the error code decides the message; a network error gets
                    // an IOException cause so that startupError picks the network error title.
                    if (!loadedParams) {
                        Logger.e("Error loading server configuration parameters. Failed!");
                        int errorCode = ServerManager.Instance.getErrorCode();
                        if (errorCode == ServerManager.ERROR_NETWORK) {
                            throw new RuntimeException(getString(R.string.startup_network_error), new IOException());
                        } else {
                            throw new RuntimeException(getString(R.string.startup_error_load_configuration));
                        }
                    }
                }
            }
        });
        // When screen id 2 is enabled, fetches the remote sign-in landing config and downloads its
        // image only when the stored version is lower than the remote one. Example: stored 2 and
        // remote 3 downloads; stored 3 and remote 3 does nothing.
        if (mapOfScreenImageIds.containsKey(2)) {
            startupQueue.add(new Runnable() {
                @Override
                public void run() {
                    SignInLandingActivityConfig config = ServerManager.Instance.loadRemoteConfigFile("sign_landing_activity_config.json",
                            SignInLandingActivityConfig.class);
                    Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
                    ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
                    if (config != null) {
                        // The version for id 1 is read before the branch; the logo branch reads it
                        // again with id 2 before comparing.
                        int currentImageVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this, 1, uri, resolver);

                       // A background image URL wins over a logo URL; the logo is checked only
                       // when the background URL is empty.
                       if (!TextUtils.isEmpty(config.getBgImageUrl())) {
                            if (currentImageVersion < config.getBgImageVersion()) {
                                ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, config, 1);

                            }
                       } else if (!TextUtils.isEmpty(config.getLogoUrl())) {
                           currentImageVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this, 2, uri, resolver);
                           if (currentImageVersion < config.getLogoVersion()) {
                               ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, config, 1);
                            }

                        }
                    }
                }
            });
        }
        // When screen id 1 is enabled, refreshes the startup screen images: the background is
        // compared under id 3, otherwise the logo under id 4, and either is saved with id 3 when
        // the remote version is newer.
        if (mapOfScreenImageIds.containsKey(1)) {
            startupQueue.add(new Runnable() {
                @Override
                public void run() {
                    StartupActivityConfig config = ServerManager.Instance.loadRemoteConfigFile("startup_activity_config.json",
                            StartupActivityConfig.class);
                    Uri uri = TeamAppProvider.getContentUri(StatsBaseFragment.LoaderID.Images);
                    ContentResolver resolver = CoreApplication.getInstance().getApplicationContext().getContentResolver();
                    if (config != null) {
                        int currentImageVersion;
                        if (!TextUtils.isEmpty(config.getBgImageUrl())) {
                            currentImageVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this, 3, uri, resolver);
                            if (currentImageVersion < config.getBgImageVersion()) {
                                ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, config, 3);
                            }
                        } else if (!TextUtils.isEmpty(config.getLogoUrl())) {
                            currentImageVersion = ImageManager.Instance.getCurrentImageVersionFromDB(StartupActivity.this, 4, uri, resolver);
                            if (currentImageVersion < config.getLogoVersion()) {
                               ImageManager.Instance.saveImageToTheDataBase(StartupActivity.this, config, 3);
                            }
                        }
                    }
                }
            });
        }
        startupQueue.add(new Runnable() {
            @Override
            public void run() {
            }
        });

		// Log the user in anonymously if required
        if (Config.Instance.getConfigBoolVal(ConfigValue.LoginOnDemand)) {
            startupQueue.add(new Runnable() {
                @Override
                public void run() {
                    int loginState = AuthManager.Instance.getLoginState();
                    // Only a user with no login state gets an anonymous login; any other state
                    // passes straight through.
                    if (loginState == AuthManager.LOGIN_STATE_NONE) {
                        Logger.d("Trying to Log the user in anonymously...");
                        // Holds this background runnable until the login callback answers.
                        final CountDownLatch latch = new CountDownLatch(1);
                        // A one-element array lets the callback pass its error code back to this
                        // runnable.
                        final int[] loginError = {0};

                        AuthManager.Instance.loginAnonymousUser(new OperationListener() {
                            @Override
                            public void onOperationComplete(int errorCode, String errorMsg) {
                                loginError[0] = errorCode;
                                latch.countDown();
                            }
                        });

                        // A failed login, or an interrupt while waiting, turns into a startup
                        // failure with the anonymous login message.
                        try {
                            // Blocks the background thread until the login callback counts the
                            // latch down; there is no timeout.
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            throw new RuntimeException(getString(R.string.anonymous_login_failed));
                        }
                        // Any nonzero code from the callback counts as failure and stops the
                        // startup queue through the exception.
                        if (loginError[0] != 0) {
                            throw new RuntimeException(getString(R.string.anonymous_login_failed));
                        }
                    } else {
                        Logger.d("User is currently logged in.");
                    }
                }
            });
        }

    // Category loading runs only when the startup config asks for it, and a false result from
    // loadCategories aborts startup.
    if (mConfig.isCategoriesSportConfig()) {
            startupQueue.add(new Runnable() {

                @Override
                public void run() {
                    if (!loadCategories()) {
                        throw new RuntimeException(getString(R.string.get_categories_failed));
                    }
                }
            });
        }
    return startupQueue;
}


    /**
     * Starts the server fetch and blocks the background thread until one of the two listeners
     * counts down the latch. Returns false only when neither the server response nor the local
     * database yields any categories; otherwise the push notification tags are refreshed.
     */
    private boolean loadCategories() {
        final boolean[]load = {true} ;
        final CountDownLatch sportsGetLatch = new CountDownLatch(1);
        OperationListener opListener = new OperationListener() {
            @Override
            public void onOperationComplete(int errorCode, String errorMessage) {

                // On the completion path the error code is ignored: categories already in the
                // database count as success, so a cached list lets startup go on.
                if(SportSelectionManager.Instance.getAllSportsCategoriesFromDb()!=null && SportSelectionManager.Instance.getAllSportsCategoriesFromDb().size()!=0) {
                    setPushNotificationTags();
                }else {
                    load[0] = false;
                }
                sportsGetLatch.countDown();
            }
        };

        final Response.Listener<CategoryData> respListener = new Response.Listener<CategoryData>() {
            @Override
            public void onResponse(CategoryData categories) {
                if (categories != null && categories.getCategories() != null) {
                    // The change check runs only when a saved sorted id string already exists, so
                    // the first load never sets mCategoryChanged.
                    if (!TextUtils.isEmpty(SportSelectionManager.Instance.getSavedSortedIdString())){
                        if (SportSelectionManager.Instance.isCategoriesChanged(categories.getCategories())) {
                            mCategoryChanged = true;
                        }
                    }

                    // Saving and regenerating the id string come after the comparison, so the
                    // check above is made against the previous list.
                    SportSelectionManager.Instance.saveSportsToDb(categories.getCategories());
                    SportSelectionManager.Instance.generateSportsIdsString(categories.getCategories());
                    setPushNotificationTags();
                } else {
                    // A null or empty response falls back to the database just like the completion
                    // path.
                    if(SportSelectionManager.Instance.getAllSportsCategoriesFromDb()!=null && SportSelectionManager.Instance.getAllSportsCategoriesFromDb().size()!=0) {
                        setPushNotificationTags();
                    }else {
                        load[0] = false;
                    }

                }
                sportsGetLatch.countDown();
            }
        };
                SportSelectionManager.Instance.getAllSportsFromServer(opListener, respListener);

                try {
                    sportsGetLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An interrupt while waiting is reported as a failed category load, which ends
                    // startup.
                    throw new RuntimeException(getString(R.string.get_categories_failed));
                }

    return load[0];
    }

    /**
     * Runs only when push is supported and FavouriteSportSupported is set. An empty or null
     * category list leaves the tag groups untouched.
     */
    private void setPushNotificationTags() {
        if (BaseApplication.theInstance().isPushNotificationsSupported()) {
            if (Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported)) {
                ArrayList<Categories> categories = SportSelectionManager.Instance.getSportsWithCategories();
                if (categories != null && !categories.isEmpty()) {
                    // One slot per category; a slot stays null when its category is null, has no
                    // notification JSON, or parses to no tags.
                    NotificationTagGroup[] complexNotificationTagGroups = new NotificationTagGroup[categories.size()];
                    for (int i = 0; i < complexNotificationTagGroups.length; i++) {
                        Categories aCategory = categories.get(i);
                        if (aCategory != null && !TextUtils.isEmpty(aCategory.getNotificationJson())) {
                            Gson gson = new Gson();
                            NotificationTags[] pushTagsArray = gson.fromJson(aCategory.getNotificationJson(), NotificationTags[].class);
                            // set the notification Tags for this group
                            if (pushTagsArray != null && pushTagsArray.length > 0) {
                                NotificationTags[] configNotificationTagsArray = new NotificationTags[pushTagsArray.length];

                                for (int index = 0; index < pushTagsArray.length; index++) {
                                    // When a tag has no name, its code is used for both the name
                                    // and the code.
                                    configNotificationTagsArray[index] = new NotificationTags((pushTagsArray[index].getTagName()== null)?pushTagsArray[index].getTagCode():pushTagsArray[index].getTagName(), pushTagsArray[index].getTagCode(), pushTagsArray[index].isTagDefaultEnabled());

                                }
                                complexNotificationTagGroups[i] = new NotificationTagGroup(aCategory.getDisplayTitle(),
                                        aCategory.getStringId(),
                                        configNotificationTagsArray);
                            }
                        }
                    }
                    PushNotificationHelper pushNotificationHelper = BaseApplication.theInstance().getPushNotificationHelper();
                    // The whole array, null slots included, replaces the groups registered for the
                    // remote-config notification type.
                    pushNotificationHelper.setComplexNotificationTagGroups(PushNotificationHelper.NotificationType.RemoteConfig, complexNotificationTagGroups);
                }
            }
        }
    }

	private void processStartupQueue(ArrayList<Runnable> startupQueue) {
		// AsyncTask.execute takes varargs, so the list is copied into an array whose order is the
		// run order.
		Runnable[] runAll = new Runnable[startupQueue.size()];
		startupQueue.toArray(runAll);
		new StartupAsyncTask().execute(runAll);
	}

	private void startupComplete() {
		// If the display timer has not fired yet, its runnable calls advancePostLoad later.
		mInitializationComplete = true;
		if (mMinDisplayTimerComplete) {
			advancePostLoad();
		}
	}

	/*
	 * An error occurred during the background loading
	 */
	private void startupError(RunTaskError result) {
		int titleId = R.string.startup_error_title;
		String msg = result.error.getMessage();
		Throwable cause = result.error.getCause();
		// Only a cause of type IOException, as the server-config runnable sets on network errors,
		// switches the dialog to the network error title.
		if (cause != null && cause instanceof IOException) {
			titleId = R.string.startup_network_error_title;
		}
		// The dialog shows the exception message; criticalExit puts a generic message in its place
		// when that is empty.
		criticalExit(titleId, msg);
		result.error.printStackTrace();
	}

	private void advancePostLoad() {
		// Launch the appropriate activity (only if the activity is not being destroyed)
		if (!isFinishing() && !mDestroyed) {
			// Record the loading view event to analytics
			if (Config.Instance.getConfigBoolVal(ConfigValue.AnalyticsSupported)) {
				AnalyticsManager.Instance.recordEvent(AnalyticsEvent.VIEW_LOADING);
			}

			// Marking startup complete lets later push or deep-link launches skip the splash in
			// onCreate.
			CoreApplication.getInstance().setStartupComplete(true);
            Intent launchingIntent = this.getIntent();
            PushNotificationHelper ph = CoreApplication.getInstance().getPushNotificationHelper();
            String fromNotification = ph.getPushNotificationOpenedAction();
            // When opened through the notification-opened action the activity just finishes once
            // startup is done, and the flow below is skipped.
            if ((launchingIntent != null) && (fromNotification.equals(launchingIntent.getAction()))) {
                finish();
            }
            else{

                // Sport selection is shown only when favourite sports are supported, the category
                // list changed, and the user is logged in under any state other than none.
                if (Config.Instance.getConfigBoolVal(ConfigValue.FavouriteSportSupported) && mCategoryChanged && AuthManager.Instance.getLoginState()!= AuthManager.LOGIN_STATE_NONE) {
                    // The sport categories changed, let the user review the selection

                    Intent sportsSelectionIntent = new Intent(this, SportsSelectionActivity.class);
                    startActivity(sportsSelectionIntent);
                    TransitionHelper.Instance.activitySlideRightToLeft(this);
                }
                else if (Config.Instance.getConfigBoolVal(ConfigValue.LoginOnDemand) == false && 
                        AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_NONE) {
                    // If we're not on the direct to main activity mode, bring the user to the sign in screen
                    // before advancing to the next part of the flow
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    Intent signInIntent = new Intent(this, SignInLandingActivity.class);
                    if (upIntent != null) {
                        signInIntent.putExtra("nextintent", upIntent);
                    }
                    startActivity(signInIntent);
                    TransitionHelper.Instance.activitySlideRightToLeft(this);
                    overridePendingTransition(0, 0);
                }

                else { // Go to the main activity
                    Intent mainActivityLaunchIntent = new Intent(this, CoreApplication.getInstance().getMainActivity());
                    startActivity(mainActivityLaunchIntent);
                    TransitionHelper.Instance.activitySlideRightToLeft(this);
                }
                // The Branch session callback finishes this activity itself; without Branch
                // support it finishes here.
                if (Config.Instance.getConfigBoolVal(ConfigValue.BranchIOSupported)) {
                    initializeBranchIOSession();
                }
                else{
                    finish();
                }
        }
    }
}

    /**
     * Counts as a push launch only when the application uses UA push and the intent either carries
     * the deep link extra or has the notification-opened action.
     */
    private boolean launchedFromPushNotification(Intent launchingIntent) {
        if (CoreApplication.getInstance().usingUAPush()) {
            PushNotificationHelper ph = CoreApplication.getInstance().getPushNotificationHelper();
            return (launchingIntent.hasExtra(HOPSCOTCH_DEEPLINK_DATA) || (ph.getPushNotificationOpenedAction().equals(launchingIntent.getAction())));
        }else {
            return  false;
        }
    }

    private boolean launchedFromDeepLink(Intent intent) {
        // Returns launchedByUri whenever the wrapper's string form is not null, and false
        // otherwise.
        IntentUri intentUri = new IntentUri(intent);
        if(intentUri!= null &&  intentUri.toString() != null) {
            return intentUri.launchedByUri();
        }else{
            return false;
        }
    }

    //Initialize a BranchIO Session
    private void initializeBranchIOSession() {
        try {
            Branch branchObj = Branch.getInstance();

            branchObj.initSession(new Branch.BranchReferralInitListener(){
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {
                        setBranchUserInfo();
                        // params are the deep linked params associated with the link that the user clicked before showing up
                        if (referringParams == null) {
                            Logger.d("Successfully initialized BranchIO session. referringParams is null");
                        } else {
                            Logger.d(String.format("Successfully initialized BranchIO session. onInitFinished JSON:%s",referringParams.toString()));

                            // Get deep link data from the JSONObject
                            // If deep link  data exists, it will be inside the hopscotch_data key
                            if (referringParams.has(HOPSCOTCH_DEEPLINK_DATA)) {
                                try {

                                    JSONObject deeplinkObj = referringParams.getJSONObject(HOPSCOTCH_DEEPLINK_DATA);
                                    if (deeplinkObj == null) {
                                        Logger.d("Error - deep link JSON Object is null.");
                                    } else {
                                        // Missing keys default to 0, 0 and null, the same as on
                                        // the push notification path in onStart.
                                        int dataType = 0;
                                        int dataId = 0;
                                        String data = null;

                                        if (deeplinkObj.has("dataType")) {
                                            dataType = deeplinkObj.getInt("dataType");
                                        }
                                        if (deeplinkObj.has("dataId")) {
                                            dataId = deeplinkObj.getInt("dataId");
                                        }
                                        if (deeplinkObj.has("data")) {
                                            data = deeplinkObj.getString("data");
                                        }

                                        try {
                                            BaseApplication.theInstance().getDeepLinkManager().handleDeepLink(StartupActivity.this, dataType, dataId, data);
                                        } catch (AppException e) {
                                            Logger.logException(e);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Logger.d("Error getting deep link path from BranchIO link.");
                                    Logger.logException(e);
                                }
                            } else if (referringParams.has("$deeplink_path")) { // We don't have deep link data
                                try {
                                    String deepLinkPath = referringParams.getString("$deeplink_path");
                                    if (TextUtils.isEmpty(deepLinkPath)) {
                                        Logger.d("BranchIO deeplink is empty.");
                                    } else {
                                        // The path is mapped to an activity class by the
                                        // application; an unknown path logs and then finishes
                                        // without launching anything.
                                        Class activityToLaunch = CoreApplication.getInstance().getLaunchActivityFromUriPath(deepLinkPath);
                                        if (activityToLaunch == null) {
                                            Logger.d("No activity identified for BranchIO deeplink.");
                                        } else {
                                            try {
                                                launchDeepLinkActivity(activityToLaunch);
                                            } catch (ActivityNotFoundException e) {
                                                Logger.e("Error launching activity for BranchIO deeplink.");
                                                Logger.logException(e);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    Logger.d("Error getting deep link path from BranchIO link.");
                                    Logger.logException(e);
                                }
                            }
                        }
                    } else {
                        Logger.e("Error initializing BranchIO session.");
                        Logger.i(error.getMessage());
                    }
                    // Reached after success and error alike, so this activity always closes once
                    // Branch answers.
                    finish();
                }
            }, this.getIntent().getData(), this);

            Logger.d("Initializing BranchIO session...");

        } catch (Exception ex) {
            Logger.e("Exception Initializing BranchIO session.");
            Logger.logException(ex);
        }
    }

    // Set the user's Branch Identity
    private void setBranchUserInfo() {
        try {
            // Only a full user login gets a Branch identity; anonymous or absent logins are
            // skipped.
            if (AuthManager.Instance.getLoginState() == AuthManager.LOGIN_STATE_USER) {
                String userId = AuthManager.Instance.getUserId();
                Branch branchObj = Branch.getInstance();
                branchObj.setIdentity(userId);
                Logger.d("Set user identity for BranchIO: " + userId);
            }
        } catch (Exception ex) {
            Logger.d("Exception setting BranchIO User Identity");
        }
    }

    private void criticalExit(int id, String msg) {
        // No dialog is shown once the activity is finishing or destroyed, so late errors are
        // dropped quietly.
        if (!isFinishing() && !mDestroyed) {
            // Any button that dismisses the dialog finishes the activity, which ends startup.
            ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onDismissed(ErrorDialog.ErrorDialogButton buttonClicked) {
                    finish();
                }
            };
            ErrorDialog errorDlg = new ErrorDialog(this, listener);
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.unexpected_error_msg);
            }
            errorDlg.setValues(id, msg);
            errorDlg.show();
        }
    }

    /**
     * Opens the deep-link target, going through sign-in with the target as "nextintent" when the
     * target is login-gated and the user is not fully logged in. NEW_TASK with CLEAR_TASK starts a
     * fresh task with the launched activity as its root, and this activity then finishes.
     */
    private void launchDeepLinkActivity(Class destinationActivity) {
        Intent intent;
        boolean activityLoginGated = CoreApplication.getInstance().isActivityLoginGated(destinationActivity);
        if ( (activityLoginGated) && (AuthManager.LOGIN_STATE_USER != AuthManager.Instance.getLoginState()) ) {
            // Go to the sign in screen if the user is not logged in and login is required.
            intent = new Intent(this, SignInLandingActivity.class);
            // This will take the user to the intended destination after signing up or signing in
            intent.putExtra("nextintent", new Intent(this, destinationActivity));
        } else {
            intent = new Intent(this, destinationActivity);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        TransitionHelper.Instance.activitySlideRightToLeft(this);

        finish();
    }
}
