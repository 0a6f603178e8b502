/*
 * Runs a floating video player as an overlay window that stays on screen over other apps. A start
 * intent names a playlist and a page URL, and the service finds that entry's index. The first
 * start builds the whole view tree once in start_wm and adds it to the WindowManager; later starts
 * only switch the video. Each entry's page URL goes to StreamInfoWorker, whose callback hands the
 * first stream URL to a VideoView, while completion and the arrow buttons move
 * current_video_position through the list. One shared WindowManager.LayoutParams, parametrs, is
 * changed by the drag handler and by the small, expanded and full-screen resize methods, so the
 * window's position carries across size changes.
 */
package com.video.tubeplayerorg.floater;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.video.tubeplayerorg.ActivityFavorites;
import com.video.tubeplayerorg.MainActivity;
import com.video.tubeplayerorg.R;
import com.video.tubeplayerorg.detail.StreamInfoWorker;
import com.video.tubeplayerorg.extractor.StreamingService;
import com.video.tubeplayerorg.extractor.TubeMate;
import com.video.tubeplayerorg.extractor.stream_info.StreamInfo;
import com.video.tubeplayerorg.extractor.stream_info.StreamPreviewInfo;
import com.video.tubeplayerorg.playlist.Playlist;
import com.video.tubeplayerorg.receivers.ScreenReciever;
import com.video.tubeplayerorg.utils.AdsManager;
import com.video.tubeplayerorg.utils.HomeWatcher;
import com.video.tubeplayerorg.utils.HomeWatcherReceiver;
import com.video.tubeplayerorg.utils.OnHomePressedListener;
import com.video.tubeplayerorg.view.MyLinearLayout;

import java.util.List;

public class FolaterService extends Service {
	/**
	 * Layout params for the loading spinner: a square built in onCreate and passed again in
	 * add_panels_to_player when the spinner is added to image_bar_rl, so the two must stay in
	 * step.
	 */
	RelativeLayout.LayoutParams params;
	HomeWatcherReceiver bw;
	VideoView videoView;
	private Playlist pl;
	private WindowManager wm = null;
	private RelativeLayout rl_top_bar;
	private RelativeLayout rl_bar;
	private RelativeLayout rl_seek_bar;
	private Button search;
	private Button btn_playlist;
	private Button exp;
	private Button close;
	private Button play;
	private Button pause;
	private Button left;
	private Button right;
	private Button repeat;
	private Button collapse;
	private SeekBar sb;
	private TextView tv_timer;
	private TextView tv_duration;
	private LinearLayout ll_root_top;
	private LinearLayout ll_root_bottom;
	/**
	 * The overlay window's only layout params, created in add_panels_to_player. The drag handler,
	 * expand_float, expand_video and rollup_float all mutate this same object and pass it to
	 * updateViewLayout, so anything one of them sets (x, y, flags) stays until another overwrites
	 * it.
	 */
	WindowManager.LayoutParams parametrs;
	private Boolean fullscreen = false;
	private FrameLayout fl_video;
	private ScreenOrientationEnforcer sof;
	BroadcastReceiver rec = null;
	BroadcastReceiver rec_back = null;
	BroadcastReceiver rec_screen = null;
	BroadcastReceiver rec_screen_on = null;
	BroadcastReceiver mScreenReceiver = null;
	/**
	 * Set true in onPrepared and false on close; expand_float reads it to paint the area over the
	 * video black before anything has played and transparent afterwards.
	 */
	boolean flag_video_played = false;
	/**
	 * True from onCreate until the first start_video call, which uses it once to give the loading
	 * layer a black backdrop; later track changes keep a transparent one so the old frame shows
	 * through.
	 */
	boolean flag_video_first_start = false;
	private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
	private TableRow tr;
	private TableLayout tl;
	private RelativeLayout rl;
	private MyLinearLayout ll;
	private GestureDetector gestureDetector;
	/**
	 * Entries of the playlist named in the start intent; current_video_position indexes into it,
	 * and next_video and prev_video check it for null before using its size.
	 */
	private List<StreamPreviewInfo> playlist = null;
	double k=0.2;
	private ImageView im;
	private ProgressBar progressBar;
	int position = 0;
	/**
	 * Streaming service index passed to StreamInfoWorker.search. It is -1 until the first start
	 * command, which sets it from the "ServiceId" extra with 0 as default.
	 */
	int serviceId = -1;
	final String PREFS_NAME = "settings";
	final String PREFS_NAME_QUERY = "last_query";
	SharedPreferences settings;
	SharedPreferences settings_query;
	HomeWatcher mHomeWatcher;
	/**
	 * Index of the playing entry in playlist. A negative value means nothing to play: start_video
	 * stores it and returns without loading, which is how playback stops at the end of the list
	 * when repeat is off.
	 */
	int current_video_position = 0;
	private RelativeLayout progress_bar_rl;
	private RelativeLayout image_bar_rl;
	Context c = null;
	private MyLinearLayout view;
	/**
	 * Copy of the "repeat" preference, read again from SharedPreferences (default true) each time
	 * it is needed.
	 */
	private Boolean repeat_settings;
	/**
	 * Moves the seek bar to the current playback position, then posts itself again one second
	 * later. The chain only continues while videoView is playing, so after a pause or the end of a
	 * clip nothing reposts it here. onPrepared and the play button start the chain again.
	 */
	private Runnable onEverySecond = new Runnable() {
		@Override
		public void run() {
			Log.d("MyDebug10", "onEverySecond");
			if (sb != null) {
				Log.d("MyDebug10", "getCurrentPosition - " + videoView.getCurrentPosition());
				// The seek bar works in milliseconds because its max is set from getDuration, so
				// the position can be written straight in; this also fires onProgressChanged with
				// fromUser false, which updates the timer text.
				sb.setProgress(videoView.getCurrentPosition());
			}

			if (videoView.isPlaying()) {
				Log.d("MyDebug10", "postDelayed");
				sb.postDelayed(onEverySecond, 1000);
			}
		}
	};

	/**
	 * Hides image_bar_rl, the layer that holds the placeholder image and the spinner over the
	 * video.
	 */
	private Runnable hideImage = new Runnable() {
		@Override
		public void run() {
			image_bar_rl.setVisibility(View.GONE);
		}
	};

	String active_window = "main";
	private YouTubePlayerSupportFragment youtubeFragment;
	private YouTubePlayer youtubePlayer;

	public FolaterService() {
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Returns the index of the first streaming service whose URL handler accepts the URL, or -1 if
	 * none does; if services 0 and 2 both accept it, the result is 0 because the loop breaks on
	 * the first match.
	 */
	private int getServiceIdByUrl(String url) {
		int service = -1;
		StreamingService[] serviceList =
				TubeMate.getServices();

		for (int i = 0; i < serviceList.length; i++) {
			if (serviceList[i].getUrlIdHandlerInstance().acceptUrl(url)) {
				service = i;
				break;
			}
		}
		return service;
	}

	/**
	 * Reads the preference fresh so the icon matches what the repeat button last stored; a missing
	 * key counts as on, so a first run shows p_repeat_2. It needs the repeat button from
	 * player_buttons to exist already.
	 */
	public void show_repeat_btn() {
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		repeat_settings = settings.getBoolean("repeat", true);
		if (repeat_settings == true) {
			repeat.setBackgroundResource(R.drawable.p_repeat_2);
		} else {
			repeat.setBackgroundResource(R.drawable.p_repeat);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MyDebug21", "OnCreate");
		flag_video_first_start = true;
		sof = new ScreenOrientationEnforcer(FolaterService.this);
		start_back_pressed_receiver();
		start_home_pressed_receiver();
		start_offscreen_receiver();
		registerScreenStatusReceiver();

		view = new MyLinearLayout(this);
		view.setFocusable(true);
		bw = new HomeWatcherReceiver();

		int width = get_float_width(0.204);
		int height = (int) Math.round(width*0.5625);
		pl = new Playlist();

		// The spinner is built with MainActivity.c as its context instead of the service, and its
		// indeterminate drawable is tinted red.
		progressBar = new ProgressBar(MainActivity.c, null, android.R.attr.progressBarStyle);
		progressBar.setIndeterminate(true);
		// Square of 5.1% of the screen's long side: on a 1920x1080 display that is round(97.92) =
		// 98 px per side.
		params = new RelativeLayout.LayoutParams(
				get_float_width(0.051),
				get_float_width(0.051));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBar.setLayoutParams(params);
		progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

		image_bar_rl = new RelativeLayout(this);
		progress_bar_rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams progress_bar_rl_params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		progress_bar_rl.setLayoutParams(progress_bar_rl_params);
		progress_bar_rl.setGravity(Gravity.CENTER);
		progress_bar_rl.setBackgroundColor(Color.TRANSPARENT);

		c = this;
		Log.d("MyDebugFloaterService", "onCreate");
		mHomeWatcher = new HomeWatcher(this);
		// Pressing Home, long or short, shrinks the player back to the small floating window
		// instead of closing it; a short press also resets active_window to "main".
		mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				Log.d("MyDebug14", "KEYCODE_BACK");
				active_window = "main";
				rollup_float();

			}
			@Override
			public void onHomeLongPressed() {
				Log.d("MyDebug14", "KEYCODE_BACK2");
				rollup_float();
			}
		});
		// Watching continues until the close button calls stopWatch.
		mHomeWatcher.startWatch();


	}

	/**
	 * Works out the next index without changing state. With 3 entries: from 1 it returns 2; from 2
	 * (the last) it returns 0 when repeat is on, so the list wraps, and -1 when repeat is off. A
	 * null playlist is handled the same way as reaching the end.
	 */
	public int next_video(int current_video_position)
	{
		int next_position = 0;
		settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		repeat_settings = settings.getBoolean("repeat", true);
		if (playlist != null && current_video_position < playlist.size() - 1) {
			next_position = current_video_position + 1;
		} else if (!repeat_settings) {
			next_position = -1;
		}
		return next_position;
	}


	/**
	 * Steps back one entry and clamps at the start: from 2 it returns 1, while from 0 or from -1
	 * it returns 0, so Previous on the first entry replays it.
	 */
	public int prev_video(int current_video_position)
	{

		if (playlist != null && current_video_position > 0 && playlist.size() > 0) {
			return current_video_position - 1;
		}
		return 0;

	}


	/**
	 * Loads and plays one playlist entry. It stores the index, shows the spinner layer, installs a
	 * result listener on the shared StreamInfoWorker and asks it to resolve the page URL. The
	 * VideoView only gets its URI inside onReceive, so nothing plays until the worker answers. A
	 * negative index or an entry with no page URL does nothing beyond storing the index.
	 */
	public void start_video(int current_video_position)
	{
		this.current_video_position = current_video_position;
		String webpage_url = null;
		if (current_video_position >= 0) webpage_url = playlist.get(current_video_position).webpage_url;
		if (webpage_url != null) {

			StreamInfoWorker siw = StreamInfoWorker.getInstance();
			progressBar.setVisibility(View.VISIBLE);
			image_bar_rl.setVisibility(View.VISIBLE);
			// Uses the first-start flag once and clears it.
			if (flag_video_first_start) {
				image_bar_rl.setBackgroundColor(Color.rgb(0, 0, 0));
				flag_video_first_start = false;
			} else {
				image_bar_rl.setBackgroundColor(Color.TRANSPARENT);
			}
			siw.setOnStreamInfoReceivedListener(new StreamInfoWorker.OnStreamInfoReceivedListener() {
				@Override
				public void onReceive(StreamInfo info) {
					// Plays the first entry of video_streams, so the list must not be empty; the
					// error callbacks below are empty and leave the spinner showing.
					Uri path = Uri.parse(info.video_streams.get(0).url);
					videoView.setVideoURI(path);
					// onPrepared sets the max again from the prepared duration and then starts the
					// one-second ticker.
					sb.setMax(videoView.getDuration());
					videoView.start();
					im.setVisibility(View.GONE);
					Log.d("MyDebugMAIN", "StreamInfoWorker - onReceive" + info.video_streams.get(0).url);
				}

				@Override
				public void onError(int messageId) {
				}

				@Override
				public void onReCaptchaException() {
				}

				@Override
				public void onBlockedByGemaError() {
				}

				@Override
				public void onContentErrorWithMessage(int messageId) {
				}

				@Override
				public void onContentError() {
				}
			});

			try {
				// The worker is given MainActivity.c cast to an Activity; any exception from the
				// call is only logged, and the spinner stays visible.
				siw.search(serviceId, webpage_url, (Activity) MainActivity.c);
			}catch (Exception e) {
				Log.d("MyDebug", e.getMessage());
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		String video_url = intent.getStringExtra("VIDEO_URL");
		String video_id = intent.getStringExtra("VIDEO_ID");
		serviceId = intent.getIntExtra("ServiceId", 0);
		String playlist_name =  intent.getStringExtra("playlist_name");
		playlist = pl.playlist(playlist_name);
		current_video_position = pl.get_video_byWebUrl(video_url, playlist_name);
		if (current_video_position >=0) {
			// video_id is updated from the playlist entry but not read later in this method.
			video_id = playlist.get(current_video_position).id;
		}
		if (wm==null) {
			start_wm();
		} else
		{
			start_video(current_video_position);
		}
		return Service.START_NOT_STICKY;
	}

	public void start_home_pressed_receiver()
	{
		// The null check keeps a second call from registering a second receiver; this receiver
		// only logs the "home_pressed" broadcast.
		if (rec == null) {
			rec = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d("MyDebug15", "");
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("home_pressed");

			registerReceiver(rec, filter);
		}
	}


	/**
	 * Listens for the system screen off and on broadcasts through ScreenReciever; a failed
	 * registration is swallowed, so the service keeps running without it.
	 */
	private void registerScreenStatusReceiver() {
		mScreenReceiver = new ScreenReciever();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		try {
			registerReceiver(mScreenReceiver, filter);
		} catch (Exception e)
		{
		}

	}


	/**
	 * Reacts to the app-level "screen_off" action, which is not the system screen-off action, by
	 * pausing and showing the play button. The handler uses videoView and the buttons, so it
	 * depends on start_wm having run.
	 */
	public void start_offscreen_receiver()
	{
		if (rec_screen == null) {
			rec_screen = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					videoView.pause();
					show_play();
					pause.setVisibility(View.GONE);
					play.setVisibility(View.VISIBLE);

				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("screen_off");

			registerReceiver(rec_screen, filter);
		}
	}

	/**
	 * Counterpart of start_offscreen_receiver for the "screen_on" action: resumes playback and
	 * shows the pause button, guarded against double registration the same way.
	 */
	public void start_onscreen_receiver()
	{
		if (rec_screen_on == null) {
			rec_screen_on = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					show_pause();
					videoView.start();
					pause.setVisibility(View.VISIBLE);
					play.setVisibility(View.GONE);
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("screen_on");

			registerReceiver(rec_screen_on, filter);
		}
	}

	/**
	 * A "back_pressed" broadcast shrinks the window to its small size; the guard keeps the
	 * receiver from being registered twice.
	 */
	public void start_back_pressed_receiver()
	{
		if (rec_back == null) {
			rec_back = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					Log.d("MyDebug15", "start_back_pressed_receiver");
					rollup_float();
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("back_pressed");

			registerReceiver(rec_back, filter);
		}
	}

	/**
	 * Builds and shows the player; it runs once per service instance because onStartCommand calls
	 * it only while wm is null. The order matters: the buttons must exist before their listeners
	 * and before show_repeat_btn, bars must create the containers before add_panels_to_player
	 * nests them, and add_panels_to_player must assign parametrs before the touch listener below
	 * copies it.
	 */
	public void start_wm()
	{
		gestureDetector = new GestureDetector(this, new SingleTapConfirm());
		videoView = new VideoView(MainActivity.c);
		videoView.setId(R.id.my_float_vv);
		videoView.setMediaController(null);
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		player_buttons();
		player_btn_listners();
		bars();
		show_repeat_btn();
		videoView.requestFocus(0);
		start_video(current_video_position);

		// At the end of a clip it moves on through next_video. At the last entry with repeat off
		// that returns -1, so start_video loads nothing and playback stops there.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				Log.d("MyDebug", "onCompletion ");
				current_video_position = next_video(current_video_position);
				start_video(current_video_position);
			}
		});



		// Runs once the stream is ready. It sets the duration label and seek range, starts the
		// one-second ticker, swaps play for pause and hides the placeholder image and spinner
		// layers.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				Log.d("MyDebug10", "videoView.getDuration( ) - " + videoView.getDuration());
				// getDuration is in milliseconds, so it is divided by 1000 first: 3725000 ms
				// becomes 3725 s, shown as "01:02:05".
				String time = sec_to_time(videoView.getDuration()/1000);
				tv_duration.setText(time);
				sb.setMax(videoView.getDuration());
				sb.postDelayed(onEverySecond, 1000);
				play.setVisibility(View.GONE);
				pause.setVisibility(View.VISIBLE);
				flag_video_played = true;
				show_pause();
				videoView.start();
				im.setVisibility(View.GONE);
				image_bar_rl.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		});

		add_panels_to_player();

		ll.setOnTouchListener(new View.OnTouchListener() {
			// Copied from parametrs when the listener object is created, which is after
			// add_panels_to_player has assigned it; it is the same object the resize methods
			// change.
			private WindowManager.LayoutParams updateParametrs = parametrs;
			int x, y;
			float touchedX, touchedY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// a single tap toggles between the small and the expanded window, otherwise the window is dragged
				if (gestureDetector.onTouchEvent(event)) {

					// A window wider than the small size (20.4% of the long side) counts as
					// expanded or full screen and is shrunk; otherwise it is expanded. On a 1920
					// px long side the small width is 392, so any larger width shrinks.
					if (updateParametrs.width > get_float_width(0.204)) {
						rollup_float();
					} else {
						expand_float();
					}

				} else {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Records the window's offset and the finger's raw screen point at
							// touch down as the origin of the drag.
							x = updateParametrs.x;
							y = updateParametrs.y;
							touchedX = event.getRawX();
							touchedY = event.getRawY();
							break;
						case MotionEvent.ACTION_MOVE:
							// New offset = start offset + finger movement: a touch down at raw
							// (500, 300) with x = y = 0, moved to (560, 320), gives x = 60, y =
							// 20, measured from the centred gravity.
							updateParametrs.x = (int) (x + (event.getRawX() - touchedX));
							updateParametrs.y = (int) (y + (event.getRawY() - touchedY));
							wm.updateViewLayout(ll, updateParametrs);
							break;
					}
				}
				// Returning false does not consume the touch, so the layout's own handling still
				// runs.
				return false;
			}
		});
	}


	/**
	 * Nests the views built earlier and adds the window: ll holds ll_root_top, which stacks the
	 * top bar, the video area (video under the loading layer), the control bar and a one-row table
	 * with timer, seek bar and duration. Adding a view that already has a parent throws, so this
	 * must run only once.
	 */
	public void add_panels_to_player(){
		rl_top_bar.addView(collapse);
		rl_top_bar.addView(btn_playlist);
		rl_top_bar.addView(search);
		rl_top_bar.addView(close);

		rl_bar.addView(left);
		rl_bar.addView(play);
		rl_bar.addView(pause);
		rl_bar.addView(right);
		rl_bar.addView(repeat);
		rl_bar.addView(exp);

		fl_video.addView(videoView);

		image_bar_rl.addView(im);
		image_bar_rl.setGravity(Gravity.CENTER);
		image_bar_rl.addView(progressBar, params);
		image_bar_rl.setGravity(Gravity.CENTER);

		ll_root_top.setGravity(Gravity.CENTER);
		// image_bar_rl is added after fl_video, so it is drawn above the video and can hide it
		// while loading.
		progress_bar_rl.addView(fl_video);
		progress_bar_rl.addView(image_bar_rl);
		progress_bar_rl.setGravity(Gravity.CENTER);
		progress_bar_rl.setBackgroundColor(Color.TRANSPARENT);

		ll_root_top.setGravity(Gravity.CENTER);
		ll_root_top.addView(rl_top_bar);
		ll_root_top.addView(progress_bar_rl);
		ll_root_top.addView(rl_bar);

		// Only column 1, the seek bar, stretches; the two time labels keep their fixed width.
		tl.setColumnStretchable(1,true);
		tr.addView(tv_timer);
		tr.addView(sb);
		tr.addView(tv_duration);
		tl.addView(tr);
		rl.addView(tl);
		ll_root_top.addView(rl);

		ll.addView(ll_root_top);

		// Small window: 20.4% of the long side at 16:9. On 1920x1080 that is round(391.68) = 392
		// wide and round(220.5) = 221 high.
		int width = get_float_width(0.204);
		int height = (int) Math.round(width*0.5625);
		// A system-alert window drawn over other apps, which needs the permission to draw
		// overlays. FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath.
		parametrs = new WindowManager.LayoutParams(width,height, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		parametrs.x = 0;
		parametrs.y = 0;
		parametrs.gravity = Gravity.CENTER;
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.setGravity(Gravity.CENTER);
		wm.addView(ll, parametrs);
	}


	/**
	 * Returns the longer screen side whatever the orientation (1080x1920 portrait gives 1920), so
	 * sizes derived from it do not change when the device rotates.
	 */
	public int get_current_width(){
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int w_screen = size.x;
		int h_screen = size.y;
		if (w_screen<h_screen)
		{
			w_screen = size.y;
			h_screen = size.x;
		}
		return w_screen;
	}


	/**
	 * Returns the shorter screen side, using the same swap as get_current_width: 1080 for both
	 * 1920x1080 and 1080x1920.
	 */
	public int get_current_height(){
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int w_screen = size.x;
		int h_screen = size.y;
		if (w_screen<h_screen)
		{
			w_screen = size.y;
			h_screen = size.x;
		}
		return h_screen;
	}

	/**
	 * Fraction of the long side, rounded to the nearest pixel: k = 0.051 on 1920 gives 98.
	 */
	public int get_float_width(double k){
		int w = get_current_width();
		return (int)Math.round(w*k);
	}


	/**
	 * Fraction of the short side, rounded: k = 0.1481 on 1080 gives round(159.948) = 160.
	 */
	public int get_float_height(double k){
		int h = get_current_height();
		return (int)Math.round(h*k);
	}

	/**
	 * Scales a given width by k, used here to keep the repeat icon's aspect ratio.
	 */
	public int get_height_from_width(int w, double k){
		return (int)Math.round(w*k);
	}

	/**
	 * Creates the controls and their RelativeLayout params. The ids set here are needed because
	 * the LEFT_OF and RIGHT_OF rules refer to sibling ids. All sizes are fractions of the screen's
	 * long side and top margins are fractions of the short side, so the layout scales with the
	 * display.
	 */
	public void player_buttons(){

		btn_playlist = new Button(this);
		btn_playlist.setId(R.id.my_btn_playlist);

		search = new Button(this);
		search.setId(R.id.my_btn_search);

		exp = new Button(this);
		exp.setId(R.id.my_btn_exp);

		close = new Button(this);
		close.setId(R.id.my_btn_close);

		play = new Button(this);
		play.setId(R.id.my_btn_play);
		
		pause = new Button(this);
		pause.setId(R.id.my_btn_pause);

		left = new Button(this);
		left.setId(R.id.my_btn_left);

		right = new Button(this);
		right.setId(R.id.my_btn_right);

		repeat = new Button(this);
		repeat.setId(R.id.my_btn_repeat);

		collapse = new Button(this);
		collapse.setId(R.id.my_btn_collapse);

		sb = new SeekBar(this);
		sb.setId(R.id.my_seek_bar);

		tv_duration = new TextView(this);
		tv_timer = new TextView(this);

		tv_duration.setText("00:00");
		tv_duration.setGravity(Gravity.CENTER);

		tv_timer.setGravity(Gravity.CENTER);
		tv_timer.setTextColor(Color.argb(255, 255, 255, 255));
		tv_timer.setText("00:00");


		tv_duration.setTextColor(Color.argb(255, 255, 255, 255));

		rl = new RelativeLayout(this);
		RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.setLayoutParams(rl_params);

		tv_timer.setWidth(get_float_width(0.086));
		tv_duration.setWidth(get_float_width(0.086));

		tl = new TableLayout(this);
		tr = new TableRow(this);
		TableLayout.LayoutParams tlParams = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		tl.setLayoutParams(tlParams);
		tr.setLayoutParams(tlParams);
		sb.setPadding(50, 10, 50, 10);

		RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(get_float_width(0.051),get_float_width(0.051));
		bParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bParams.setMargins(0, get_float_height(0.0259), 25, 0);

		close.setGravity(Gravity.RIGHT | Gravity.TOP);
		close.setLayoutParams(bParams);
		close.setBackgroundResource(R.drawable.p_close);

		// Play and pause share one params object and the same centred spot; only one of them is
		// visible at a time.
		RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(get_float_width(0.071), get_float_width(0.071));
		playParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(get_float_width(0.0561), get_float_width(0.0561));
		// The arrows are anchored to the play button's id; show_play and show_pause re-anchor them
		// to whichever of play or pause is currently visible.
		leftParams.addRule(RelativeLayout.LEFT_OF, R.id.my_btn_play);
		leftParams.setMargins(0, 8, get_float_width(0.051), 0);

		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(get_float_width(0.0561), get_float_width(0.0561));
		rightParams.addRule(RelativeLayout.RIGHT_OF, R.id.my_btn_play);
		rightParams.setMargins(get_float_width(0.051), 8, 0, 0);

		// Repeat icon is 4.59% of the long side wide and 0.7777 of that high: on 1920 that is 88
		// wide and round(68.4) = 68 high.
		RelativeLayout.LayoutParams repeatParams = new RelativeLayout.LayoutParams(get_float_width(0.0459), get_height_from_width(get_float_width(0.0459),0.7777));

		repeatParams.addRule(RelativeLayout.RIGHT_OF, R.id.my_btn_right);
		repeatParams.setMargins(get_float_width(0.0433), 28,0,0);

		RelativeLayout.LayoutParams expParams = new RelativeLayout.LayoutParams(get_float_width(0.04336), get_float_width(0.04336));
		expParams.addRule(RelativeLayout.LEFT_OF, R.id.my_btn_left);
		expParams.setMargins(0, 20,get_float_width(0.0433),0);

		RelativeLayout.LayoutParams collapseParams = new RelativeLayout.LayoutParams(get_float_width(0.051),get_float_width(0.051));
		collapseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		collapseParams.setMargins(25, get_float_height(0.0259),0,0);

		RelativeLayout.LayoutParams btn_playlist_Params = new RelativeLayout.LayoutParams(get_float_width(0.051),get_float_width(0.051));
		// The top bar's right side is a chain: close is pinned right, search sits left of close,
		// and playlist sits left of search.
		btn_playlist_Params.addRule(RelativeLayout.LEFT_OF, R.id.my_btn_search);
		btn_playlist_Params.setMargins(0, get_float_height(0.0259), 90, 0);

		RelativeLayout.LayoutParams searchParams = new RelativeLayout.LayoutParams(get_float_width(0.051),get_float_width(0.051));
		searchParams.addRule(RelativeLayout.LEFT_OF, R.id.my_btn_close);
		searchParams.setMargins(0, get_float_height(0.0259), 110, 0);

		btn_playlist.setBackgroundResource(R.drawable.p_playlist);
		btn_playlist.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		btn_playlist.setLayoutParams(btn_playlist_Params);

		search.setBackgroundResource(R.drawable.p_search);
		search.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		search.setLayoutParams(searchParams);

		collapse.setBackgroundResource(R.drawable.p_collapse);
		collapse.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		collapse.setLayoutParams(collapseParams);

		repeat.setBackgroundResource(R.drawable.p_repeat);
		repeat.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		repeat.setLayoutParams(repeatParams);

		play.setBackgroundResource(R.drawable.p_play);
		play.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		play.setLayoutParams(playParams);

		pause.setBackgroundResource(R.drawable.p_pause);
		pause.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		pause.setLayoutParams(playParams);
		// Starts hidden because nothing plays until onPrepared swaps the two buttons.
		pause.setVisibility(View.GONE);

		left.setBackgroundResource(R.drawable.p_left_small);
		left.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		left.setLayoutParams(leftParams);

		right.setBackgroundResource(R.drawable.p_right_small);
		right.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		right.setLayoutParams(rightParams);

		exp.setBackgroundResource(R.drawable.exp);
		exp.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		exp.setLayoutParams(expParams);

	}

	/**
	 * Rebuilds the arrow params anchored to the play button so the arrows stay beside it while
	 * pause is hidden.
	 */
	public void show_play(){
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(get_float_width(0.0561), get_float_width(0.0561));
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(get_float_width(0.0561), get_float_width(0.0561));
		rightParams.addRule(RelativeLayout.RIGHT_OF, R.id.my_btn_play);
		leftParams.addRule(RelativeLayout.LEFT_OF, R.id.my_btn_play);
		rightParams.setMargins(get_float_width(0.051), 8, 0, 0);
		leftParams.setMargins(0, 8, get_float_width(0.051), 0);
		left.setLayoutParams(leftParams);
		right.setLayoutParams(rightParams);
	}

	/**
	 * Same as show_play but anchored to the pause button, for the playing state.
	 */
	public void show_pause(){
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(get_float_width(0.0561), get_float_width(0.0561));
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(get_float_width(0.0561), get_float_width(0.0561));
		rightParams.addRule(RelativeLayout.RIGHT_OF, R.id.my_btn_pause);
		leftParams.addRule(RelativeLayout.LEFT_OF, R.id.my_btn_pause);
		rightParams.setMargins(get_float_width(0.051), 8, 0, 0);
		leftParams.setMargins(0, 8, get_float_width(0.051), 0);
		left.setLayoutParams(leftParams);
		right.setLayoutParams(rightParams);
	}

	/**
	 * Splits seconds into hours, minutes and seconds: 3725 gives h = 1, min = (3725 − 3600) / 60 =
	 * 2, sec = 5, so "01:02:05". The hour field appears only when h > 0, so 125 gives "02:05".
	 */
	public String sec_to_time (int sec) {
		int h, min;
		h = sec/3600;
		min = (sec - 3600*h)/60;
		sec = sec - 3600*h - 60*min;
		String time;
		if (h > 0) {
			time = String.format("%02d:%02d:%02d",h,min,sec);
		}
		else {
			time = String.format("%02d:%02d",min,sec);
		}
		return time;
	}
	
	public void player_btn_listners(){

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
				Intent dialogIntent = new Intent(FolaterService.this, MainActivity.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialogIntent);

			}
		});

		btn_playlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent dialogIntent = new Intent(FolaterService.this, ActivityFavorites.class);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialogIntent);

			}
		});



		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.d("MyDebug10","onProgressChanged - " + progress + " - " + fromUser);
				// Runs for ticker updates and for user drags alike, so the elapsed label follows
				// both. Only user drags seek the video, so the ticker's own updates do not cause
				// seeks.
				String time = sec_to_time(progress/1000);
				tv_timer.setText(time);
				if (fromUser) videoView.seekTo(progress);
			}
		});


		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MyDebug", "onClick play");
				show_pause();
				videoView.start();
				// Clearing any pending tick before posting keeps repeated play taps from running
				// several tickers at once.
				sb.removeCallbacks(onEverySecond);
				sb.postDelayed(onEverySecond, 1000);
				pause.setVisibility(View.VISIBLE);
				play.setVisibility(View.GONE);

			}
		});

		exp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expand_video();
			}
		});

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Previous clamps at the first entry; see prev_video.
				current_video_position = prev_video(current_video_position);
				start_video(current_video_position);
			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next wraps or stops according to the repeat preference; see next_video.
				current_video_position = next_video(current_video_position);
				start_video(current_video_position);
			}
		});

		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MyDebug", "onClick pause");
				videoView.pause();
				show_play();
				pause.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);

			}
		});

		// Closes the player: it clears the "float" preference, saves the playback position and
		// pauses. When AdsManager says an ad is due, it first brings MainActivity forward if
		// neither activity is active, then shows the interstitial. Last it unregisters the
		// receivers, stops the service and removes the overlay window.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d("MyDebug", "Close");
				settings_query = getSharedPreferences(PREFS_NAME_QUERY, Context.MODE_PRIVATE);
				settings_query.edit().putBoolean("float", false).commit();

				position = videoView.getCurrentPosition();
				flag_video_played = false;
				videoView.pause();
				if (AdsManager.isAdstime((Activity) MainActivity.c)){
					if (!MainActivity.isActive() && !ActivityFavorites.isActive()) {
						Intent i = new Intent(FolaterService.this, MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					}
					AdsManager.showInterstitial((Activity) MainActivity.c);
					AdsManager.updateAdstime((Activity) MainActivity.c);
				}

				// All unregisters share one try block, so an exception from any of them skips the
				// rest and the home watcher stop, and is swallowed.
				try {
					if (rec!=null) {
						unregisterReceiver(rec);
					}
					if (rec_back!=null) {
						unregisterReceiver(rec_back);
					}
					if (rec_screen!=null) {
						unregisterReceiver(rec_screen);
					}
					if (rec_screen_on!=null) {
						unregisterReceiver(rec_screen_on);
					}
					if (mScreenReceiver!=null) {
						unregisterReceiver(mScreenReceiver);
					}
					mHomeWatcher.stopWatch();
				} catch (Exception e){

				}

				stopSelf();
				wm.removeView(ll);
			}
		});

		repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored repeat flag (a missing key reads as true, so the first tap
				// turns repeat off) and then redraws the icon from the stored value.
				settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				repeat_settings = settings.getBoolean("repeat", true);
				if (repeat_settings == true) {
					settings.edit().putBoolean("repeat", false).commit();
				} else {
					settings.edit().putBoolean("repeat", true).commit();
				}

				show_repeat_btn();
			}
		});

		collapse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapse always goes to the small window, from expanded or full screen.
				rollup_float();
			}
		});

	}

	/**
	 * Creates the containers and sizes them for the small window. The top bar, control bar and
	 * seek bar row all start GONE, so the small window shows only the video; expand_float makes
	 * them visible.
	 */
	public void bars(){
		rl_bar = new RelativeLayout(this);
		rl_bar.setId(R.id.my_rl_top);

		rl_top_bar = new RelativeLayout(this);
		rl_top_bar.setId(R.id.my_rl_bottom);

		rl_seek_bar = new RelativeLayout(this);
		rl_seek_bar.setId(R.id.my_rl_seek_bar);

		int width = get_float_width(0.204);
		int height = (int) Math.round(width*0.5625);
		fl_video = new FrameLayout(this);
		fl_video.setId(R.id.my_rl_middle);
		im = new ImageView(this);
		im.setMinimumWidth(width);
		im.setMaxHeight(height);
		im.setImageResource(R.drawable.p_youtubebg);

		ll = new MyLinearLayout(this);
		ll.setFocusable(true);
		ll.setBackgroundColor(Color.TRANSPARENT);
		ll.setOrientation(LinearLayout.VERTICAL);

		ll_root_top = new LinearLayout(this);
		ll_root_top.setBackgroundColor(Color.TRANSPARENT);
		ll_root_top.setGravity(Gravity.CENTER);
		ll_root_top.setId(R.id.my_rl_root_top);
		ll_root_top.setOrientation(LinearLayout.VERTICAL);
		// The 1.0 weight and the small 16:9 size are shared with ll_root_bottom, which reuses this
		// same params object.
		LinearLayout.LayoutParams ll_root_top_params = new LinearLayout.LayoutParams
				(width, height, 1.0f);
		ll_root_top.setLayoutParams(ll_root_top_params);

		ll_root_bottom = new LinearLayout(this);
		ll_root_bottom.setBackgroundColor(Color.argb(100, 100, 100, 0));
		ll_root_bottom.setId(R.id.my_rl_root_bottom);
		ll_root_bottom.setOrientation(LinearLayout.HORIZONTAL);
		ll_root_bottom.setLayoutParams(ll_root_top_params);

		int pmd = 15;
		int ppd = 10;

		int pad = 20;
		rl_bar.setPadding(ppd, pad, ppd, pad);

		// Bar height is 14.81% of the short side, 160 px on 1080, below the video area by id.
		RelativeLayout.LayoutParams rl_bar_params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, get_float_height(0.1481));

		rl_bar_params.addRule(RelativeLayout.BELOW, R.id.my_rl_middle);
		rl_bar_params.setMargins(0,pmd , 0, 0);
		rl_bar.setLayoutParams(rl_bar_params);
		rl_bar.setVisibility(View.GONE);

		RelativeLayout.LayoutParams image_bar_rl_params = new RelativeLayout.LayoutParams
				(width, height);
		image_bar_rl.setLayoutParams(image_bar_rl_params);

		RelativeLayout.LayoutParams rl_seek_bar_params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, get_float_height(0.0925));

		rl_seek_bar_params.addRule(RelativeLayout.BELOW, R.id.my_rl_top);
		rl_seek_bar.setLayoutParams(rl_bar_params);
		rl_seek_bar.setVisibility(View.GONE);
		rl_seek_bar.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams rl_top_bar_params = new LinearLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, get_float_height(0.1481));
		rl_top_bar.setLayoutParams(rl_top_bar_params);
		rl_top_bar.setVisibility(View.GONE);
		rl_top_bar.setBackgroundColor(Color.argb(100, 159, 159, 159));

		FrameLayout.LayoutParams rl_video_params = new FrameLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl_video_params.gravity = Gravity.CENTER_HORIZONTAL;
		fl_video.setLayoutParams(rl_video_params);
		fl_video.setBackgroundColor(Color.TRANSPARENT);

		// The root starts at the same 392x221-style size as the small window so the first layout
		// matches parametrs.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(width,height);
		ll.setBackgroundColor(Color.rgb(0, 0, 0));
		ll.setPadding(0, 0, 0, 0);
		ll.setLayoutParams(llParams);

	}

	/**
	 * Full-screen mode. The window takes the long side as width and the short side plus 9.25% of
	 * it as height. The video is 16:9 of that width, and both bars get 1 px height params so the
	 * video fills the area. sof.start() is called here and sof.stop() in rollup_float.
	 */
	public void expand_video(){
		image_bar_rl.setVisibility(View.VISIBLE);
		image_bar_rl.setBackgroundColor(Color.TRANSPARENT);

		Log.d("MyDebug14", "expand_video");
		sof.start();
		WindowManager.LayoutParams updateParametrs = parametrs;
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int w = size.x;
		int h = size.y;

		if (w<h)
		{
			w = size.y;
			h = size.x;
		}

		updateParametrs.width = w;
		// On 1920x1080: width 1920, height 1080 + round(99.9) = 1180.
		updateParametrs.height = h+get_float_height(0.0925);

		w = updateParametrs.width;
		// Video height is 16:9 of the window width: 1920 × 0.5625 = 1080.
		h = (int) Math.round(w*0.5625);

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout.LayoutParams rl_video_params = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_video_params.setMargins(0,0, 0, 0);
		fl_video.setLayoutParams(rl_video_params);

		FrameLayout.
				LayoutParams video_Params = new FrameLayout.
				LayoutParams(w,
				h);


		video_Params.gravity =Gravity.CENTER_HORIZONTAL;

		LinearLayout.LayoutParams rl_top_bar_params = new LinearLayout.LayoutParams
				(w, 1);

		LinearLayout.LayoutParams rl_bar_params = new LinearLayout.LayoutParams
				(w, 1);
		rl_seek_bar.setVisibility(View.GONE);

		ll_root_top.setBackgroundColor(Color.rgb(0, 0, 0));
		ll_root_bottom.setBackgroundColor(Color.rgb(0, 0, 0));

		ll.setLayoutParams(llParams);
		ll.setBackgroundColor(Color.rgb(0, 0, 0));

		ll_root_top.setLayoutParams(llParams);

		progress_bar_rl.setLayoutParams(llParams);


		rl_top_bar.setLayoutParams(rl_top_bar_params);
		rl_top_bar.setBackgroundColor(Color.rgb(0, 0, 0));

		rl_bar.setLayoutParams(rl_bar_params);
		rl_bar.setBackgroundColor(Color.rgb(0, 0, 0));

		rl_seek_bar.setLayoutParams(rl_bar_params);
		fl_video.setLayoutParams(rl_video_params);
		fl_video.setBackgroundColor(Color.rgb(0, 0, 0));

		videoView.setLayoutParams(video_Params);

		// Assigning flags replaces them all, so FLAG_NOT_FOCUSABLE is dropped and the window can
		// take focus until rollup_float sets it again.
		updateParametrs.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		ll.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		fullscreen = true;
		ll.setFocusable(true);
		wm.updateViewLayout(ll, updateParametrs);

	}


	/**
	 * Returns to the small floating size from either larger mode. It restores FLAG_NOT_FOCUSABLE
	 * and visible system UI, resizes every container to the small 16:9 box and makes the
	 * backgrounds transparent. After the window update it hides the bars.
	 */
	public void rollup_float(){
		sof.stop();
		image_bar_rl.setVisibility(View.VISIBLE);
		image_bar_rl.setBackgroundColor(Color.TRANSPARENT);
		WindowManager.LayoutParams updateParametrs = parametrs;
		updateParametrs.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		ll.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		// Same small size as at creation: 392x221 on a 1920 px long side.
		int w = get_float_width(0.204);
		int h = (int)Math.round(w*0.5625);
		updateParametrs.width = w;
		updateParametrs.height = h;

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(w,h);
		RelativeLayout.LayoutParams rl_video_params = new RelativeLayout.LayoutParams
				(w, h);
		rl_video_params.setMargins(0,0, 0, 0);
		fl_video.setLayoutParams(rl_video_params);


		FrameLayout.
				LayoutParams video_Params = new FrameLayout.
				LayoutParams(w, h);


		video_Params.gravity =Gravity.CENTER_HORIZONTAL;

		LinearLayout.LayoutParams rl_top_bar_params = new LinearLayout.LayoutParams
				(w, 1);

		LinearLayout.LayoutParams rl_bar_params = new LinearLayout.LayoutParams
				(w, 1);
		image_bar_rl.setLayoutParams(rl_video_params);
		image_bar_rl.setBackgroundColor(Color.TRANSPARENT);
		rl_seek_bar.setVisibility(View.GONE);
		ll_root_top.setBackgroundColor(Color.TRANSPARENT);
		ll_root_bottom.setBackgroundColor(Color.TRANSPARENT);

		ll.setLayoutParams(llParams);
		ll.setBackgroundColor(Color.TRANSPARENT);

		ll_root_top.setLayoutParams(llParams);

		progress_bar_rl.setLayoutParams(llParams);


		rl_top_bar.setLayoutParams(rl_top_bar_params);
		rl_top_bar.setBackgroundColor(Color.TRANSPARENT);

		rl_bar.setLayoutParams(rl_bar_params);
		rl_bar.setBackgroundColor(Color.TRANSPARENT);

		progress_bar_rl.setBackgroundColor(Color.TRANSPARENT);

		rl_seek_bar.setLayoutParams(rl_bar_params);

		fl_video.setBackgroundColor(Color.TRANSPARENT);

		videoView.setLayoutParams(video_Params);


		fullscreen = false;

		wm.updateViewLayout(ll, updateParametrs);
		rl_bar.setVisibility(View.GONE);
		rl_top_bar.setVisibility(View.GONE);
		rl_seek_bar.setVisibility(View.GONE);
	}

	/**
	 * Clears full-screen on MainActivity's window: the window flag below API 16, system UI
	 * visibility flags from 16 on.
	 */
	public void showSB() {

		Activity activity = (Activity) MainActivity.c;
		if(Build.VERSION.SDK_INT < 16) {
			activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
		} else {
			View decorView = activity.getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
			decorView.setSystemUiVisibility(uiOptions);
		}

	}

	/**
	 * Counterpart of showSB that puts MainActivity's window into full screen using the same API 16
	 * split.
	 */
	public void hideSB() {
		Activity activity = (Activity) MainActivity.c;
		if(Build.VERSION.SDK_INT < 16) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View decorView = activity.getWindow().getDecorView();

			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}



	/**
	 * Expanded window with the bars shown. Width is the current screen width, video height 16:9 of
	 * it, plus 46.29% of the short side for the bars. If that is taller than the screen, the
	 * screen height is used as the width instead. Portrait 1080x1920: 1080 wide, 608 + 500 = 1108
	 * high, which fits. Landscape 1920x1080: 1080 + 500 = 1580 is too tall, so it becomes 1080
	 * wide and 1108 high.
	 */
	public void expand_float(){
		image_bar_rl.setVisibility(View.VISIBLE);
		image_bar_rl.setBackgroundColor(Color.TRANSPARENT);
		WindowManager.LayoutParams updateParametrs = parametrs;

		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int w = size.x;
		int h = (int)Math.round(w*0.5625);

		updateParametrs.width = w;
		updateParametrs.height = h+get_float_height(0.4629);
		// too tall for the screen: size the window from the screen height instead
		if (updateParametrs.height > size.y) {
			w = size.y ;
			h = (int) Math.round(w * 0.5625);
			updateParametrs.width = w;
			updateParametrs.height = h + get_float_height(0.4629);
		}

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(w,h + get_float_height(0.4629));

		FrameLayout.
				LayoutParams video_Params = new FrameLayout.
				LayoutParams(w,
				h);


		video_Params.gravity =Gravity.CENTER_HORIZONTAL;
		LinearLayout.LayoutParams rl_bar_params = new LinearLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, get_float_height(0.1481));

		LinearLayout.LayoutParams rl_seek_bar_params = new LinearLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, get_float_height(0.0925));

		// These margins match the 50/10 padding set on the seek bar itself in player_buttons.
		rl_seek_bar_params.setMargins(50, 10, 50, 10);

		LinearLayout.LayoutParams rl_top_bar_params = new LinearLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT,  get_float_height(0.1481));

		rl_top_bar.setBackgroundColor(Color.argb(100, 159, 159, 159));
		ll_root_top.setBackgroundColor(Color.argb(100, 100, 100, 0));
		ll_root_bottom.setBackgroundColor(Color.argb(100, 100, 100, 0));

		LinearLayout.LayoutParams progress_bar_rl_params = new LinearLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progress_bar_rl.setLayoutParams(progress_bar_rl_params);
		progress_bar_rl.setBackgroundColor(Color.rgb(0,0,0));


		RelativeLayout.LayoutParams rl_video_params = new RelativeLayout.LayoutParams
				(w,h);
		rl_video_params.setMargins(0,0,0,20);

		image_bar_rl.setLayoutParams(rl_video_params);

		// Black before the first clip has been prepared, so the placeholder area looks solid;
		// transparent afterwards, so the video shows through.
		if (!flag_video_played) {
			image_bar_rl.setBackgroundColor(Color.rgb(0, 0, 0));
		}
		else {
			image_bar_rl.setBackgroundColor(Color.TRANSPARENT);
		}
		ll.setBackgroundResource(R.drawable.bg_gr_small);

		rl_bar.setVisibility(View.VISIBLE);
		rl_top_bar.setVisibility(View.VISIBLE);

		rl_seek_bar.setVisibility(View.VISIBLE);
		ll.setLayoutParams(llParams);

		ll_root_top.setLayoutParams(llParams);
		rl_top_bar.setLayoutParams(rl_top_bar_params);
		rl_bar.setLayoutParams(rl_bar_params);
		rl_seek_bar.setLayoutParams(rl_seek_bar_params);

		fl_video.setLayoutParams(rl_video_params);
		videoView.setLayoutParams(video_Params);
		videoView.setMinimumWidth(w);
		videoView.setMinimumHeight(h);

		rl_bar.setPadding(0, 0, 0, 0);
		wm.updateViewLayout(ll, updateParametrs);
	}

	/**
	 * Builds params for a 0x0, fully transparent toast-type window that requests landscape
	 * orientation. The second flags assignment replaces the first, so the result carries
	 * FLAG_LAYOUT_IN_SCREEN | FLAG_FULLSCREEN.
	 */
	static WindowManager.LayoutParams generateLayout() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type                  = WindowManager.LayoutParams.TYPE_TOAST;
		params.flags                 = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.width                 = 0;
		params.height                = 0;
		params.format                = PixelFormat.TRANSPARENT;
		params.alpha                 = 0.0f;
		params.systemUiVisibility    = View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		params.screenOrientation     = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		params.flags                 = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_FULLSCREEN;

		return params;
	}
	/**
	 * Only onSingleTapUp returns true, and the other callbacks keep their default false. This
	 * makes gestureDetector.onTouchEvent report true for a tap and lets down and move events reach
	 * the drag code.
	 */
	private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

		@Override

		public boolean onSingleTapUp(MotionEvent event) {

			return true;
		}
	}

	@Override
	public void onRebind(Intent intent) {
		// A client is binding to the service with bindService(),
		// after onUnbind() has already been called
		super.onRebind(intent);
	}


}
