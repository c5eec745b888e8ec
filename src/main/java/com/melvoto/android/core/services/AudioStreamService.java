/*
 * Streams live audio from a URL through a MediaPlayer, shows a draggable floating overlay icon and
 * an ongoing foreground notification, and reports each play, pause and stop as a local broadcast
 * and as listen-live data stored on the application. A client binds, gets the instance through the
 * binder, calls setAudioStreamURL (which also supplies the context) and setAudioStreamTitles, then
 * initAudioStream. That call requests audio focus, draws the overlay and starts PlayTask. PlayTask
 * prepares the player off the main thread, then either starts playback and the notification or
 * tears everything down. onStartCommand turns notification button presses into toggles or a stop,
 * and registers a receiver for overlay add and remove requests and for connectivity changes, which
 * pause and rebuild the stream.
 */
package com.melvoto.android.core.services;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.symenix.android.base.activity.BaseActivity;
import com.symenix.android.base.service.ServiceBase;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.R;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.listenLive.ListenLiveBroadcastData;

import java.io.IOException;

public class AudioStreamService extends ServiceBase {
	/**
	 * These overlay actions and the connectivity action go through the receiver registered with
	 * the context in onStartCommand, not through the LocalBroadcastManager that sendResult uses.
	 */
	public static final String ADD_FLOATING_ICON = "com.symenix.audioservice.action.addfloatingicon";
	public static final String REMOVE_FLOATING_ICON = "com.symenix.audioservice.action.removefloatingicon";
	public static final String NETWORK_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	
	/**
	 * Set on the intent that opens BaseActivity when the notification body is tapped.
	 */
	public static final String MAIN_ACTION = "com.symenix.audioservice.action.main";
    /**
     * onStartCommand ignores START_FOREGROUND_ACTION, and MUTE_ACTION and UNMUTE_ACTION both just
     * toggle playback.
     */
    public static final String START_FOREGROUND_ACTION = "com.symenix.audioservice.action.startforeground";
    public static final String STOP_FOREGROUND_ACTION = "com.symenix.audioservice.action.stopforeground";
    public static final String MUTE_ACTION = "com.symenix.audioservice.action.mute";
    public static final String UNMUTE_ACTION= "com.symenix.audioservice.action.unmute";
    /**
     * Action of the local broadcast built by sendResult; the next four constants are its extra
     * keys.
     */
    public static final String PLAY_PAUSE_STOP_RESULT = "com.symenix.audioservice.action.REQUEST_PROCESSED";
    public static final String RUNNING_GAME_ID = "com.symenix.audioservice.action.RUNNING_GAME_ID";
    public static final String RUNNING_STREAM_URL = "com.symenix.audioservice.action.RUNNING_STREAM_URL";
    public static final String PLAYING_STATUS = "com.symenix.audioservice.action.playing_status";
    public static final String PLAY_AND_PAUSE = "com.symenix.audioservice.action.play_and_pause_case";
    /**
     * One id for startForeground and every later notify, so each update replaces the same
     * notification rather than adding one.
     */
    private static final int FOREGROUND_SERVICE = 101;
	
	/**
	 * Set by a long press and cleared on each down and up event; while set, moves drag the overlay
	 * and flings are ignored.
	 */
	private boolean onLongPressed = false;	
	private GestureDetector gestureScanner;	
	private final IBinder audioBinder = new AudioStreamServiceBinder();
	/**
	 * Chooses the overlay window type in drawFloatingView and setParams: system alert when true,
	 * toast when false.
	 */
	public boolean isAudioIconInteractive;
	/**
	 * Tells whether floatingView is attached to the window manager, so removeView runs only on an
	 * attached view.
	 */
	public boolean floatingViewAdded;
	/**
	 * Remembers whether audio was playing when the network dropped, so a reconnect restores play
	 * or pause; PlayTask reads it after preparing.
	 */
	boolean inPlayState = true;
	/**
	 * Set only when going offline with a player present, and cleared after the reconnect rebuilds
	 * the stream.
	 */
	boolean networkLost = false;
	/**
	 * True only after PlayTask prepared and started the player; stopAudioStream and the PlayTask
	 * failure path set it false.
	 */
	public boolean isRunning;
	// Registering the receiver again on each start command would deliver every broadcast twice.
	private boolean receiverRegistered;
	/**
	 * Set by setAudioStreamURL, read by restartAudioStream and sendResult, and cleared by
	 * stopAudioService.
	 */
	String audioStreamURL;
	/**
	 * Null until restartAudioStream runs and again after a stop or a failed prepare.
	 */
	MediaPlayer mediaPlayer;
	LocalBroadcastManager broadcaster;
	public ObjectAnimator flip_animation;
	android.view.animation.Animation rippleAnim;
	private View floatingView;
	private ImageView ripple_background;
	private ImageView audio_icon;
	private WindowManager windowManager;
	WindowManager.LayoutParams params;	
	private AudioManager audioManager;
	private RelativeLayout click_view;
	private Vibrator vib;
	/**
	 * Caller-supplied context, used for the audio manager, toasts and the flip animator, so
	 * setAudioStreamURL must run first.
	 */
	Context ctx;
	private NotificationManager mNotificationManager;
	/**
	 * Both are built by showNotification and reused by later notify calls; while views is null,
	 * the state updates skip the notification.
	 */
	Notification audio_notification;
	RemoteViews views;
	String title;
	String subTitle;
	
	public AudioStreamService() {
		super();
	}
	
	@Override
	public void onCreate() {
		// Created here because sendResult sends every status through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Runs the blocking prepare on a background thread, then on the main thread either starts
	 * playback or undoes the setup that initAudioStream began.
	 */
	class PlayTask extends AsyncTask<String,Void,Boolean>{
		/**
		 * The outcome is kept in this field, which onPostExecute checks in place of its result
		 * argument.
		 */
		boolean prepared;
		
		public PlayTask() {
		}
		protected Boolean doInBackground(String... params) {
			try {
				// params[0] is the stream URL; the player is the field that restartAudioStream has
				// just replaced.
				mediaPlayer.setDataSource(params[0]);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Stop and reset return the player to idle when the stream ends; isRunning
						// is left as it was.
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
				});
				// prepare blocks until enough of the stream is buffered, which is why it runs off
				// the main thread.
				mediaPlayer.prepare();
				prepared = true;
			} catch (IllegalArgumentException e) {
				// Each of the four failures leaves prepared false, which sends onPostExecute down
				// the teardown path.
				prepared = false;
				e.printStackTrace();
			} catch (SecurityException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				prepared = false;
				e.printStackTrace();
			} catch (IOException e) {
				prepared = false;
				e.printStackTrace();
			}
			return prepared;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			if(prepared){
				mediaPlayer.start();
				// A reconnect that happened while paused (inPlayState false) pauses the player
				// right after it starts, keeping the pause.
				if(!inPlayState)
					playOrPauseAudio();
				isRunning = true;
				// flip_animation is only set by drawFloatingView, so this path expects the overlay
				// to have been drawn.
				flip_animation.end();	
				// Playback succeeded, so the service is promoted to the foreground with its
				// notification.
				showNotification();
			}
			else{
				// Mirrors stopAudioService, except that it runs whether or not isRunning was set.
				isRunning= false;
				if(floatingViewAdded && floatingView != null)
					windowManager.removeView(floatingView);	
				if(rippleAnim != null){
					rippleAnim = null;
				}
				floatingViewAdded = false;			
				// The player that could not prepare and the audio focus are let go, as a stop does
				// (a screen may have stopped the stream, and so let the player go, meanwhile).
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = null;
				audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
				stopSelf();
				unregisterReceiver(receiver);				
				receiverRegistered = false;
				// With playAndPauseCase false, sendResult replaces the application's listen-live
				// data with an empty object.
				sendResult(false, CoreApplication.getInstance().getListenLiveData().getRunningGameId(), false);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Clients cast this to AudioStreamServiceBinder and call getService to reach the instance.
		return audioBinder;
	}

	@Override
	public boolean onUnbind(Intent intent){
		 return super.onUnbind(intent);
	}   
	
	//connectivity
	public boolean isOnline(Context ctx) {
	    // Returns true only when an active network exists and reports connected; no active network
	    // gives null and so false.
	    ConnectivityManager cm =
	        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Rebuilds the custom notification layout, its four pending intents and the channel on every
	 * call, then calls startForeground with the result.
	 */
	private void showNotification() {
		//create notification + intent
		mNotificationManager = (NotificationManager)
				   getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.audio_notification_bar);
		// Shows the small bar icon and hides the album art view.
		views.setViewVisibility(R.id.audio_bar_icon, View.VISIBLE);
        views.setViewVisibility(R.id.audio_bar_album_art, View.GONE);

        // The flags open BaseActivity in a fresh task and clear any existing one.
        Intent notificationIntent = new Intent(this, BaseActivity.class);
        notificationIntent.setAction(MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE: from Android 12 a pending intent without a mutability flag throws.
        // All pending intents here use request code 0. They stay distinct because their actions
        // differ, so each button keeps its own intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        
        Intent muteIntent = new Intent(this, AudioStreamService.class);
        muteIntent.setAction(MUTE_ACTION);
        PendingIntent pmuteIntent = PendingIntent.getService(this, 0,
                muteIntent, PendingIntent.FLAG_IMMUTABLE);
        
        Intent unmuteIntent = new Intent(this, AudioStreamService.class);
        unmuteIntent.setAction(UNMUTE_ACTION);
        PendingIntent punmuteIntent = PendingIntent.getService(this, 0,
                unmuteIntent, PendingIntent.FLAG_IMMUTABLE);
        
        Intent closeIntent = new Intent(this, AudioStreamService.class);
        closeIntent.setAction(STOP_FOREGROUND_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0,
                closeIntent, PendingIntent.FLAG_IMMUTABLE);
		
		
		// The mute view fires UNMUTE_ACTION and the unmute view fires MUTE_ACTION, but both
		// actions toggle in onStartCommand, so either button flips the current state.
		views.setOnClickPendingIntent(R.id.audio_bar_mute, punmuteIntent);
		views.setOnClickPendingIntent(R.id.audio_bar_unmute, pmuteIntent);
		// Collapse sends STOP_FOREGROUND_ACTION, which removes the notification and stops the
		// service.
		views.setOnClickPendingIntent(R.id.audio_bar_collapse, pcloseIntent);
		views.setTextViewText(R.id.audio_bar_track_name, title);
		views.setTextViewText(R.id.audio_bar_artist_name, subTitle);
		
		// Notification.Builder.build() exists from Jelly Bean (API 16); earlier releases only have
		// getNotification().
		// From Android 8 a foreground notification needs a channel, or startForeground crashes the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// The channel id must match the one given to the builder; low importance shows the
			// notification without sound.
			mNotificationManager.createNotificationChannel(new NotificationChannel("listen_live", "Listen Live", NotificationManager.IMPORTANCE_LOW));
			audio_notification = new Notification.Builder(this, "listen_live")
			.setSmallIcon(R.drawable.ic_launcher).build();
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			audio_notification = new Notification.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher).build();
		}
		else{
			audio_notification = new Notification.Builder(this)
			.setSmallIcon(R.drawable.ic_launcher).getNotification();	
		}
		// The custom RemoteViews replace the standard layout, and assigning flags overwrites
		// whatever flags the builder set.
		audio_notification.contentView = views;
		audio_notification.flags = Notification.FLAG_ONGOING_EVENT;
		audio_notification.contentIntent = pendingIntent;
		startForeground(FOREGROUND_SERVICE, audio_notification);		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The vibrator and gesture detector are recreated on every start command; overlay touches
		// use whichever gestureScanner is current.
		vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		gestureScanner = new GestureDetector(this.getBaseContext(), new MyGestureListener());
		
		if (intent != null) {
			// A null action or START_FOREGROUND_ACTION does nothing here beyond the receiver
			// registration below.
			if(intent.getAction() != null && !intent.getAction().equals(START_FOREGROUND_ACTION)){
				if(intent.getAction().equals(MUTE_ACTION) || intent.getAction().equals(UNMUTE_ACTION)){
					playOrPauseAudio();
				}
				else if(intent.getAction().equals(STOP_FOREGROUND_ACTION)){
					// stopAudioService acts only while isRunning, but the notification is removed
					// either way.
					stopForeground(true);
					stopAudioService();
				}
			}
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(REMOVE_FLOATING_ICON);
		filter.addAction(ADD_FLOATING_ICON);
		filter.addAction(NETWORK_CONNECTIVITY_CHANGE);
		// Registration is skipped for a stop intent, since stopAudioService has just unregistered
		// the receiver and the service is ending.
		if (!receiverRegistered && !(intent != null && STOP_FOREGROUND_ACTION.equals(intent.getAction()))) {
			registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
		// The system may restart a sticky service with a null intent, which the null checks above
		// handle.
		return START_STICKY;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(REMOVE_FLOATING_ICON)){
				if(floatingView != null && floatingViewAdded){
					windowManager.removeView(floatingView);
					floatingViewAdded = false;
				}
			}
			else if(action.equals(ADD_FLOATING_ICON)){
				// Re-adds the overlay only if one was drawn before, is detached now, and a stream
				// is running; drawFloatingView inflates a fresh view.
				if(floatingView != null && !floatingViewAdded && isRunning)
					drawFloatingView();
			}
			
			else if(action.equals(NETWORK_CONNECTIVITY_CHANGE)){
				// Connectivity changes are ignored while the overlay is detached.
				if(floatingViewAdded){
					// Going offline with a player present pauses it if it was playing and records
					// that in inPlayState.
					if(!isOnline(getApplicationContext())){
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								inPlayState = true;
								playOrPauseAudio();	
							}
							else{
								inPlayState = false;
							}
							networkLost = true;
						}
					}
					else{
						// Traced: playing, network drops, so inPlayState is true and playback
						// pauses; the network returns, a new player is prepared, and the icon and
						// notification show playing before PlayTask finishes and starts the audio.
						if(networkLost){
							restartAudioStream();
							networkLost = false;
							if(inPlayState){
								sendResult(true, CoreApplication.getInstance().getListenLiveData().getRunningGameId(), true);
								audio_icon.setBackgroundResource(R.drawable.stop_icon);
								ripple_background.setVisibility(View.VISIBLE);
								ripple_background.startAnimation(rippleAnim);
								if(views != null){
								    views.setViewVisibility(R.id.audio_bar_mute, View.GONE);
								    views.setViewVisibility(R.id.audio_bar_unmute, View.VISIBLE);		
								    audio_notification.contentView = views;
									mNotificationManager.notify(FOREGROUND_SERVICE, audio_notification);
								}
							}
							else{
								sendResult(false, CoreApplication.getInstance().getListenLiveData().getRunningGameId(), true);
								audio_icon.setBackgroundResource(R.drawable.play_icon);
								ripple_background.setVisibility(View.GONE);
								if(views != null){
								    views.setViewVisibility(R.id.audio_bar_mute, View.VISIBLE);
								    views.setViewVisibility(R.id.audio_bar_unmute, View.GONE);		
								    audio_notification.contentView = views;
									mNotificationManager.notify(FOREGROUND_SERVICE, audio_notification);
								}
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Loss of focus only silences the player (volume 0) and any gain restores full volume;
	 * playback itself is never paused or resumed here.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() { 
	  public void onAudioFocusChange(int focusChange) {
	    if(mediaPlayer == null) 
	    	Logger.e("AUDIO_PLAYER", "Bad state - Media player is null.");
	    else {
	      switch (focusChange) { 
	        case AudioManager.AUDIOFOCUS_LOSS:
	        	mediaPlayer.setVolume(0.0f, 0.0f);
	        	break;
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	        	mediaPlayer.setVolume(0.0f, 0.0f);
	        	break;
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	        	mediaPlayer.setVolume(0.0f, 0.0f);
	          break;
	        // no audio focus
	        case AudioManager.AUDIOFOCUS_NONE:
	        	mediaPlayer.setVolume(0.0f, 0.0f);
	        	break;
	        case AudioManager.AUDIOFOCUS_GAIN:
	        	mediaPlayer.setVolume(1.0f, 1.0f);
	        	break;
	        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
	        	mediaPlayer.setVolume(1.0f, 1.0f);
	        	  break;
	        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
	        	mediaPlayer.setVolume(1.0f, 1.0f); 
	        	  break;
	        default:
	          break;
	      }
	    }  
	  } 
	};
	
	/**
	 * Builds wrap-content layout params anchored top-left at the given x and y, using the same
	 * window type choice as drawFloatingView.
	 */
	private WindowManager.LayoutParams setParams(int x, int y){
		WindowManager.LayoutParams params;
		// Both types are not focusable and not touch-modal, so touches outside the icon reach the
		// windows underneath.
		if(isAudioIconInteractive)
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
					             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					             | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					                    PixelFormat.TRANSLUCENT);
		else
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_TOAST, 
					             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					             | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					                    PixelFormat.TRANSLUCENT);
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP| Gravity.START;
		params.y = y;
		params.x = x;		
		return params;		
	}
	
	/**
	 * Inflates a new overlay every call, wires the drag handling, places it near the bottom-right
	 * corner, adds it to the window and starts the flip animation.
	 */
	private void drawFloatingView(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		floatingView = inflater.inflate(R.layout.floating_audio_layout, null);
		ripple_background = (ImageView)floatingView.findViewById(R.id.ripple_background);
	    rippleAnim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.floating_ripple_animator);
	    ripple_background.startAnimation(rippleAnim);
		audio_icon = (ImageView)floatingView.findViewById(R.id.play_pause_icon);
		click_view = (RelativeLayout)floatingView.findViewById(R.id.click_mask_view);
		click_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The gesture detector sees each event first; the down event is consumed there
				// because onDown returns true, which keeps the rest of the gesture coming to this
				// view.
				if (gestureScanner.onTouchEvent(event)) {
                    return true;
                 }
				int X = (int) event.getRawX();
				int Y = (int) event.getRawY();
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
							onLongPressed = false;
						break;
					case MotionEvent.ACTION_MOVE:
						// drag the icon only after a long press
						if(onLongPressed){
							// Raw coordinates are screen pixels; with the finger at (500, 900) the
							// window's top-left moves to (420, 820).
							params.x = X -80;
							params.y = Y -80;
							windowManager.updateViewLayout(floatingView, params);
						}
						break;
				}				
				return false;
			}
		});
		
		if(isAudioIconInteractive)
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, 
					             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					             | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					                    PixelFormat.TRANSLUCENT);
		else
			params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_TOAST, 
					             WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					             | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					                    PixelFormat.TRANSLUCENT);
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP| Gravity.START;
		
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		windowManager.getDefaultDisplay().getSize(size);
        // On a 1080 by 1920 display the icon's top-left lands at (980, 1820).
        params.x=size.x -100;
        params.y=size.y - 100;
		windowManager.addView(floatingView, params);
		floatingViewAdded =true;
		
		// Loaded with the caller's context; PlayTask ends it once the stream starts.
		flip_animation = (ObjectAnimator) AnimatorInflater.loadAnimator(ctx, R.animator.flip_animation);
		flip_animation.setTarget(floatingView);
		flip_animation.start();

	

	}
	
	public class AudioStreamServiceBinder extends Binder {
		/**
		 * Hands bound clients the live instance so they can call its setters and initAudioStream
		 * directly.
		 */
		public AudioStreamService getService() {
			return AudioStreamService.this;
		}
	}
	
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 300;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps the detector tracking the gesture, so taps, flings and long
			// presses can follow.
			onLongPressed = false;
			return true;
		}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // Flings are ignored while a long press has enabled dragging.
        if(!onLongPressed){
	        try {
	        	float diffY = e2.getY() - e1.getY();
	    	     float diffX = e2.getX() - e1.getX();
	
	            // a fast horizontal swipe to the right stops the service
	            if (Math.abs(diffX) > Math.abs(diffY)) {
	                // A fling with diffX of 150 and velocityX of 800 stops the service; a leftward
	                // fling (diffX below zero) never does.
	                if (Math.abs(diffX) > 10 && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
	                	if (diffX > 0) {
	                		stopForeground(true);
	                		stopAudioService();
	                    }
	                }
	                result = false;
	            }
		    } catch (Exception exception) {
	            exception.printStackTrace();
	        }
        }
        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
    	// The toggle runs only while a stream is running; offline, a toast is shown through the
    	// caller's context.
    	if(isRunning){
    		if(isOnline(getApplicationContext())){
    			playOrPauseAudio();
    		}
    		else{
    			Toast.makeText(ctx, "No Internet Connection", Toast.LENGTH_SHORT).show();
    		}
    	}
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Vibrates for 1000 ms as the cue that the icon can now be dragged.
        vib.vibrate(1000);
        onLongPressed = true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
    		// Same stop as the notification's collapse button.
    		stopForeground(true);
    		stopAudioService();
        return false;
    }
	}
	
	/**
	 * Must be called before initAudioStream, since that method and the overlay use the context
	 * stored here.
	 */
	public void setAudioStreamURL(String url, Context ctx){
		this.audioStreamURL = url;
		this.ctx = ctx;
	}
	
	public void setAudioStreamTitles(String title, String subTitle){
		this.title = title;
		this.subTitle = subTitle;
	}
	
	/**
	 * Toggles the player and mirrors the state in the overlay icon, the ripple and the
	 * notification; the overlay views must already exist because audio_icon is used without a
	 * check.
	 */
	public void playOrPauseAudio(){
		if (mediaPlayer != null) {
			// pause and store the state
			if (mediaPlayer.isPlaying()) {
				// Status false with playAndPauseCase true stores a paused state for this game id
				// in the application.
				sendResult(false, CoreApplication.getInstance().getListenLiveData().getRunningGameId(), true);
				mediaPlayer.pause();
				audio_icon.setBackgroundResource(R.drawable.play_icon);
				ripple_background.setVisibility(View.INVISIBLE);
				ripple_background.clearAnimation();
				if(views != null){
				    views.setViewVisibility(R.id.audio_bar_mute, View.VISIBLE);
				    views.setViewVisibility(R.id.audio_bar_unmute, View.GONE);		
				    audio_notification.contentView = views;
					mNotificationManager.notify(FOREGROUND_SERVICE, audio_notification);
				}
			} 
			// go on playing and set the state
			else {
				mediaPlayer.start();
				sendResult(true, CoreApplication.getInstance().getListenLiveData().getRunningGameId(), true);
				audio_icon.setBackgroundResource(R.drawable.stop_icon);
				ripple_background.setVisibility(View.VISIBLE);
				ripple_background.startAnimation(rippleAnim);
				if(views != null){
				    views.setViewVisibility(R.id.audio_bar_mute, View.GONE);
				    views.setViewVisibility(R.id.audio_bar_unmute, View.VISIBLE);		
				    audio_notification.contentView = views;
					mNotificationManager.notify(FOREGROUND_SERVICE, audio_notification);
				}
			}
		}
	}
	
	/**
	 * Stops only a playing player, but always resets and releases an existing one; isRunning is
	 * cleared even when there is no player.
	 */
	public void stopAudioStream(){
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isRunning = false;		
	}
	
	/**
	 * Uses ctx, so setAudioStreamURL must come first; if focus is refused, only a toast is shown
	 * and nothing starts.
	 */
	public void initAudioStream(){
		// Request audio focus for playback
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
		                                 // Use the music stream.
		                                 AudioManager.STREAM_MUSIC,
		                                 // Request permanent focus.
		                                 AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			if(!floatingViewAdded)
				drawFloatingView();
			if(!isRunning)
				restartAudioStream();
		}
		else
			Toast.makeText(ctx, "Audio Focus request not granted by OS", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Always installs a new player; without a URL no PlayTask runs and the player stays idle.
	 */
	public void restartAudioStream(){
		// The player it replaces (paused as the network dropped, or never prepared) is let go.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setLooping(false);	
		if(audioStreamURL != null)
			new PlayTask().execute(new String[]{audioStreamURL});
	
	}
	
	/**
	 * Does nothing unless isRunning, so a stop that arrives before PlayTask succeeds has no
	 * effect; the URL is cleared before sendResult, so the stop broadcast carries a null stream
	 * URL.
	 */
	private void stopAudioService(){
		if(isRunning){
			if(floatingViewAdded && floatingView != null)
				windowManager.removeView(floatingView);	
			if(rippleAnim != null){
				rippleAnim = null;
			}
			floatingViewAdded = false;
			audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
			stopAudioStream();
			stopSelf();
			unregisterReceiver(receiver);
			receiverRegistered = false;
			audioStreamURL = null;
			sendResult(false, CoreApplication.getInstance().getListenLiveData().getRunningGameId(), false);
		}
	}
	
	/**
	 * The intent is always sent, but its extras are added only when runningGameId is non-null.
	 */
	public void sendResult(boolean status, String runningGameId, Boolean playAndPauseCase) {
	    Intent intent = new Intent(PLAY_PAUSE_STOP_RESULT);
	    if(runningGameId != null){
		    intent.putExtra(RUNNING_GAME_ID, runningGameId);
		    intent.putExtra(RUNNING_STREAM_URL, audioStreamURL);
		    intent.putExtra(PLAYING_STATUS, status);
		    intent.putExtra(PLAY_AND_PAUSE, playAndPauseCase);
	    }
	    ListenLiveBroadcastData listenLiveData = new ListenLiveBroadcastData();
	    // A non-toggle result (a stop or a failure) clears the stored listen-live data; a toggle
	    // stores the status, game id and URL.
	    if(!playAndPauseCase){
	    	CoreApplication.getInstance().setListenLiveData(listenLiveData);
	    }else{
	    	
	    	listenLiveData.setCurrentGameStatus(status);
	    	listenLiveData.setRunningGameId(runningGameId);
	    	listenLiveData.setRunningStreamingURL(audioStreamURL);
	    	CoreApplication.getInstance().setListenLiveData(listenLiveData);
	    }
	    broadcaster.sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(AudioStreamService.class.getName(), "Audio service onDestroy() call");
	}
}
