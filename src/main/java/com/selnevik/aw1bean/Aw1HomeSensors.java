/*
 * Runs a swipeable home screen where page 0 is the home index view supplied by the fragment and
 * each later page is a live-video panel for the camera whose id sits at that index of the sensor
 * list. ViewLiveSensorEvent builds one indicator dot per page, creates the pager and adapter on
 * its first call, then resizes the adapter and forces every page to rebuild. The adapter inflates
 * each page and wires play, mute, push-to-talk, snapshot, recording and privacy-switch handlers
 * that drive the NativeAgent singleton. Page changes tear down playback on the page being left,
 * delete a too-short recording and load the cached privacy state of the new page. Shared fields
 * such as mPosition, deviceid, isPlay, isStartRecord, recordNum and timer connect these paths, and
 * a play tap also starts a firmware check that can open an update dialog.
 */
package com.selnevik.aw1bean;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.database.Account;
import com.base.jninative.NativeAgent;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.aw1fragment.AW1MainFragment;
import com.selnevik.custom.view.JazzyViewPager;
import com.selnevik.custom.view.OutlineContainer;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods such as connect, stopPlay, showBuffing, hideBuffing and setPrivMode act on the
 * page at mPosition and do their native work only when that page is a live page (index above 0).
 */
public class Aw1HomeSensors {

	private static final Log LOG = Log.getLog();

	/**
	 * Raw display size, read again each time a live page is inflated, and used to size the video
	 * area.
	 */
	private int wmHeight;	
	private int wmWidth;
	
	/**
	 * Filled in the constructor before the pager is built, because setupJazziness takes the pager
	 * size from it.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	/**
	 * Index matches pager position; the shown code reads entries as device ids only from index 1
	 * upward, because page 0 is the home page.
	 */
	private ArrayList<String> mSensorList;
	private ViewGroup viewPoints;
	private Activity mActivity;
	private MainApplication mApp;
	/**
	 * One indicator dot per page, rebuilt only when the page count changes, and re-attached to
	 * viewPoints on every refresh.
	 */
	private ImageView[] imageViews;
	private ImageView imageView;
	/**
	 * Page count the dots were last built for; its initial 0 forces a build on the first call.
	 */
	private int imgCount = 0;
	private RelativeLayout pageLayout;
	public JazzyViewPager mJazzy;
	private SensorCtrlAdapter pagerAdapter;
	
	/**
	 * Currently selected page. 0 is the home page, so playback, lookup and privacy paths all test
	 * for a value above 0 first.
	 */
	protected int mPosition = 0;
	protected int mPosPressed = -1;
	protected String uid_pressed = "";
	
	/**
	 * Fires once a second while recording, and is cancelled whenever recording stops.
	 */
	protected Timer timer;
	/**
	 * Number of timer ticks since recording started, one per second; a clip with fewer than 4
	 * ticks is deleted when the page changes or privacy is closed.
	 */
	protected int recordNum;
	/**
	 * Timestamp in the form yyyyMMdd_HHmmss that forms the shared base name of a recording's .mp4
	 * file and its .png thumbnail. It stays set after recording stops, so later short-clip checks
	 * still find the files.
	 */
	protected String recordDate;
	protected Toast toast;
	
	/**
	 * Update dialog currently on screen; it is dismissed before a new one replaces it, so at most
	 * one update dialog is held.
	 */
	private Dialog build;
	/**
	 * True from a successful play tap until a page change, stopPlay or an update-dialog cancel.
	 * showBuffing, hideBuffing and video taps only act while it is true.
	 */
	boolean isPlay = false;
	/**
	 * Device id of the page that was last selected or tapped. Recording, snapshot, privacy and
	 * update dialogs all use this shared value.
	 */
	public String deviceid;
	
	/**
	 * Bound to the looper of the thread that builds this object. The talk, hint and record-button
	 * delays below are posted here.
	 */
	protected Handler handler = new Handler();
	/**
	 * Indexed by the cached date_format string: "0" gives year-first, "1" month-first and "2"
	 * day-first order.
	 */
	private String[] dateFormate = new String[]{"yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"};
	
	protected boolean isStartRecord = false;
	
	private View mView;
	/**
	 * Controls-bar toggle state: true means the next tap on the video hides the bar.
	 */
	protected boolean isShowFlags = false;
	
    /**
     * Firmware info for the device being checked, taken from the memory cache or the HTTP reply;
     * getDeviceLates and getLatestfw both overwrite it.
     */
    private String latest_url = "";
    private String latestFw = "";
    private String forceUpdate = "";
    /**
     * Last privacy mode applied by setPrivMode. "-1" matches no real mode, so the next call always
     * applies.
     */
    private String last_priv_mode = "-1";
	/**
	 * Video area size. In portrait the height is 16:9 of the width: a width of 1080 gives
	 * 1080*720/1280 = 607 after integer division.
	 */
	private int mAViewHeight;
	private int mAViewWidth;
	private AW1MainFragment ftm;
	private int mCountPage;
    
	/**
	 * Stores the collaborators, then builds the dots and pager through ViewLiveSensorEvent. The
	 * display metrics must be filled first, because the pager width is derived from them.
	 */
	public Aw1HomeSensors(MainApplication application, Activity mActivity,
			AW1MainFragment aw1MainFragment, View view, ViewGroup viewTabs,
			ArrayList<String> mSensorList, int count) {
		
		this.mActivity = mActivity;
		this.mView = view;
		this.mApp = application;
		this.mSensorList = mSensorList;
		this.ftm = aw1MainFragment;
		this.viewPoints = viewTabs;
		this.mCountPage = count;
		
		mPosPressed = -1;
        uid_pressed = "";
        
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(this.dm);
		// With a single page only home exists, so the dot row is hidden; ViewLiveSensorEvent
		// applies the same rule again on every refresh.
		if(mCountPage == 1){
	    	this.viewPoints.setVisibility(View.GONE);
	    }
		ViewLiveSensorEvent(this.mSensorList,mCountPage);
		
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		// Only portrait is handled here. In landscape the size fields stay 0 until a live page is
		// inflated, which also covers landscape.
		if (wmHeight > wmWidth) {
			mAViewHeight = wmWidth * 720 / 1280;
			mAViewWidth = wmWidth;

		}
		
	}

	/**
	 * Must run after setupJazziness because it adds mJazzy. ViewLiveSensorEvent calls it only
	 * while pageLayout is null, so the pager is never added twice.
	 */
	private void initSensorCtrlView() {
		pageLayout = (RelativeLayout) mView.findViewById(R.id.aw1_h_sensorctrl);
		pageLayout.addView(mJazzy);
	}

	/**
	 * Creates the adapter and pager together. The offscreen limit equals the page count, so pages
	 * stay instantiated while swiping, and lookups by position elsewhere find an attached view.
	 */
	private void setupJazziness(JazzyViewPager.TransitionEffect effect, int count) {
		pagerAdapter = new SensorCtrlAdapter(count);
		mJazzy = new JazzyViewPager(mActivity);
		mJazzy.setTransitionEffect(effect);
		mJazzy.setAdapter(pagerAdapter);
		mJazzy.setPageMargin(5);
		mJazzy.setOffscreenPageLimit(count);
		mJazzy.setClipChildren(false);
		// The pager gets four fifths of the screen width and the full height; a 1080-pixel-wide
		// screen gives 864.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				dm.widthPixels * 4 / 5, dm.heightPixels);
		mJazzy.setLayoutParams(params);

		mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Order matters: dots are updated, the fragment is told playback stopped, and the old
			// page is torn down while mPosition still points at it. Only then does mPosition move
			// and the new page's state load; swapping these steps would tear down the wrong page.
			public void onPageSelected(int position) {
				int curPos = mJazzy.getCurrentItem();
				// The selected dot gets full opacity and every other dot gets 0.5.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i].setAlpha(1f);
					if (curPos != i) {
						imageViews[i].setAlpha(0.5f);
					}
					
				}
				ftm.statPlay(false);
				// Teardown runs only if a live page was playing; the home page never plays.
				if (isPlay && mPosition > 0) {
					NativeAgent.getInstance().stopPlayer();
					NativeAgent.getInstance().onDisConnect();
					isPlay = false;
					// Returns the old page to its idle look: play button shown, and spinner,
					// controls, recording badge and talk animation hidden.
					View oldV = mJazzy.findViewFromObject(mPosition);
					GLSurfaceView glsv = (GLSurfaceView) oldV
							.findViewById(R.id.aw1_main_glsurface_gl);
					ImageView play_imgb = (ImageView) oldV
							.findViewById(R.id.aw1_video_play_imgb);
					ProgressBar progressBar = (ProgressBar) oldV
							.findViewById(R.id.aw1_video_buffing_pBar);
					RelativeLayout video_llt = (RelativeLayout) oldV
							.findViewById(R.id.aw1_video_logo_rlt);
					RelativeLayout rec_rlt = (RelativeLayout) oldV
							.findViewById(R.id.aw1_video_rec_rlt);
					TextView rectiming_tv = (TextView) oldV
							.findViewById(R.id.aw1_video_rectiming_tv);
					LinearLayout video_page_llt = (LinearLayout) oldV
							.findViewById(R.id.ip116s_video_page_llt);
					ImageView live_pic_imgb = (ImageView) oldV
							.findViewById(R.id.ip116s_live_pic_imgb);
					ImageView talk_load = (ImageView) oldV.findViewById(R.id.ip116s_talk_loading);
					 
					 talk_load.setVisibility(View.GONE);
					 progressBar.setVisibility(View.GONE);
					 play_imgb.setVisibility(View.VISIBLE);
					 video_page_llt.setVisibility(View.GONE);
					 video_llt.setVisibility(View.GONE);
					 rec_rlt.setVisibility(View.GONE);
					 rectiming_tv.setVisibility(View.GONE);
					 
					 glsv.requestRender();
					 
					 // The last frame saved by hideBuffing as live.png is shown as a still
					 // placeholder over the stopped video.
					 String liveDir = SystemUtility
								.getIP116sSnapshotPath(mSensorList.get(mPosition),
										"live.png");
					 
					 File file = new File(liveDir);
						if (file.exists()) {
							Bitmap bitmap = BitmapFactory.decodeFile(liveDir);
							live_pic_imgb.setBackground(new BitmapDrawable(bitmap));
							live_pic_imgb.setVisibility(View.VISIBLE);
						}
					 // Discard recordings shorter than four seconds
					 if (recordDate != null && recordNum < 4) {
				            // Both files share recordDate as their base name, so the clip and its
				            // thumbnail are removed together.
				            String mp4DirPath1 = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
				            String mp4PicPath1 = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png"; 
				            
				            String del_mp4_path = SystemUtility
									.getIP116sRecordPath(deviceid, mp4DirPath1);
				            SystemUtility.deleteFile(new File(del_mp4_path));
				            String del_png_path = SystemUtility
									.getIP116sRecordPath(deviceid, mp4PicPath1);
				            SystemUtility.deleteFile(new File(del_png_path));
				        }
				}

				// Assigned only after teardown, for the reason given at the top of this method.
				mPosition = curPos;
				if (mPosition > 0) {
					View newV = mJazzy.findViewFromObject(mPosition);
					ImageView pb = (ImageView) newV
							.findViewById(R.id.aw1_video_play_imgb);
					// Selecting a live page makes it the target for later recording, snapshot and
					// privacy actions, and records its id in the shared cache.
					deviceid = mSensorList.get(mPosition);
					MainApplication.mApp.getCache().setIP116DeviceId(deviceid);
					// Per-device values are kept in the memory cache under the device id followed
					// by a suffix.
					String priv_mode = mApp.getMemoryCache().get(deviceid + "priv_mode");
					String date_format = mApp.getMemoryCache().get(deviceid + "date_format");
					String priv_on_sec = mApp.getMemoryCache().get(deviceid + "priv_on_sec");
					// 如果为1，则是隐私模式，显示
					setPrivMode(priv_mode, date_format, priv_on_sec);
					
					// A missing account is treated like an online one here; any online value other
					// than 1 shows the offline image.
					Account ac = MainApplication.AccountManager.getAccount(deviceid);
					if (ac != null && ac.getOnline() != 1) {
						pb.setImageResource(R.drawable.ip116_offline_pic);
					}else{
						pb.setImageResource(R.drawable.ip116_btn_play_nor);
					}
					
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}

		});

	}
	
	/**
	 * Page views and per-page listeners are created here. Fields such as view, m_audio_imgv and
	 * m_record_imgv belong to the whole adapter, so the delayed runnables act on whichever page
	 * last set them.
	 */
	private class SensorCtrlAdapter extends PagerAdapter {

		/**
		 * Written directly by ViewLiveSensorEvent just before notifyDataSetChanged.
		 */
		private int count = 0;
		/**
		 * Set to the page count on each notify. The next that-many getItemPosition calls then
		 * return POSITION_NONE, which makes the pager recreate each existing page.
		 */
		private int mChildCount = 0;

		public SensorCtrlAdapter(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			if (v instanceof OutlineContainer) {

				return ((OutlineContainer) v).getChildAt(0) == obj;
			} else {
				return v == obj;
			}
		}

		@Override
		public float getPageWidth(int position) {
			return (float) 1;
		}

		/**
		 * Page most recently inflated by instantiateItem; it is reassigned on every call and
		 * returned to the pager.
		 */
		private RelativeLayout view;
		private boolean isLongPress;
		/**
		 * Set from the last touched page, so the talk runnables update that page's icons.
		 */
		private ImageView m_audio_imgv;
		private View m_hold_talk_tv;// 按住说话
		private View m_record_imgv;// 录像按钮
		/**
		 * audioIsClick true means the stream is unmuted, so the next audio tap mutes it. Play
		 * starts muted with it false. Trace: play gives mute=1 and false; a tap gives mute=0 and
		 * true; the next tap gives mute=1 and false.
		 */
		protected boolean audioIsClick = true , isClosed = false;
		/**
		 * Set by a successful play tap; the mic, snapshot and record handlers ignore input until
		 * it is true.
		 */
		protected boolean isPlayStatus = false;
		private View m_talk_loading;// 按住说话动画
		protected int c_Position;
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			if (position == 0) {
				view = (RelativeLayout) inflater.inflate(R.layout.aw1_main_itme_page, null);
				ftm.updateHomeIndex(view);
				
			} else {
				view = (RelativeLayout) inflater.inflate(R.layout.aw1_main_live_item, null);
				final RelativeLayout video_llt = (RelativeLayout) view.findViewById(R.id.aw1_video_fullvideo_rlt);
				final GLSurfaceView video_view = (GLSurfaceView) view
						.findViewById(R.id.aw1_main_glsurface_gl);
				RelativeLayout real_llt = (RelativeLayout) view
						.findViewById(R.id.aw1_main_top_rlt);
				
				final ImageView play_imgv = (ImageView) view
						.findViewById(R.id.aw1_video_play_imgb);
				
				final ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.aw1_video_buffing_pBar);
				RelativeLayout video_llt1 = (RelativeLayout) view
						.findViewById(R.id.aw1_video_logo_rlt);
				 final RelativeLayout rec_rlt = (RelativeLayout) view
						.findViewById(R.id.aw1_video_rec_rlt);
				 final TextView hint_tv = (TextView) view
						.findViewById(R.id.aw1_video_hint_tv);
				 final View clickback_v = view.findViewById(R.id.aw1_video_clickback_v);
				 final TextView rectiming_tv = (TextView) view
						.findViewById(R.id.aw1_video_rectiming_tv);
				 
				 final ImageView mic_imgv = (ImageView) view.findViewById(R.id.ip116s_video_mic_imgv);
				 final ImageView audio_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audio_imgv);
				 final ImageView snapshot_imgv = (ImageView) view.findViewById(R.id.ip116s_video_snapshot_imgv);
				 final ImageView record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
				 final ImageView full_rec_imgv = (ImageView) view.findViewById(R.id.aw1_video_rec_imgv);
				 
				 final LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
				
				 final TextView name_tv = (TextView) view.findViewById(R.id.aw1_home_name_tv);
				 final SwitchButton priv_sbtn = (SwitchButton) view.findViewById(R.id.aw1_home_priv_sbtn);
				 final ImageView live_pic_imgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
				 final ImageView talk_loading = (ImageView) view.findViewById(R.id.ip116s_talk_loading);
				 // The talk animation is started once here; after that, only its visibility is
				 // switched to show or hide it.
				 AnimationDrawable drawable = (AnimationDrawable) talk_loading.getDrawable();
				 drawable.start();
				 final TextView hold_talk_tv = (TextView) view.findViewById(R.id.ip116_live_hold_talk_tv);
				 // Recomputed for each live page. Portrait uses a 16:9 height from the width, and
				 // landscape uses the full display.
				 WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
					wmHeight = wm.getDefaultDisplay().getHeight();
					wmWidth = wm.getDefaultDisplay().getWidth();
					if (wmHeight > wmWidth) {
						mAViewHeight = wmWidth * 720 / 1280;
						mAViewWidth = wmWidth;

					} else {
						mAViewHeight = wmHeight ;
						mAViewWidth = wmWidth ;
					}
				 
				 RelativeLayout.LayoutParams video_params = (RelativeLayout.LayoutParams) video_llt.getLayoutParams();
				 video_params.height = mAViewHeight ;
				 video_params.width = mAViewWidth;
				 video_llt.setLayoutParams(video_params);
				 
				 final String mDeviceid = mSensorList.get(position);
				 // Binds this device's native renderer to the page's GL surface before any play
				 // request.
				 NativeAgent.getInstance().initDevicesABView(mDeviceid,video_view);
				 Account ac = MainApplication.AccountManager
						.getAccount(mDeviceid);
				 if (ac != null ) {
	                    if (ac.getNickName() != null)
	                    	name_tv.setText(ac.getNickName());
	                }
				 
				 // Mode "0" means privacy is off, shown as a checked switch. Any other cached
				 // value leaves it unchecked, and a missing value leaves the switch as inflated.
				 String priv_mode = mApp.getMemoryCache().get(mDeviceid
							+ "priv_mode");
				 if (priv_mode != null) {
					 if (priv_mode.equals("0")) {
						 priv_sbtn.setChecked(true);
					 }else{
						 priv_sbtn.setChecked(false);
					 }
				 }
				 
				 // A missing account or online value 0 shows the offline image. Online 1 shows the
				 // play image, and any other value keeps the layout default.
				 if (ac != null && ac.getOnline() != 0) {
					 if (ac.getOnline() == 1)
						 play_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
					}else{
						play_imgv.setImageResource(R.drawable.ip116_offline_pic);
					}
				 if (ac != null) {
					 // Auth 2 hides the privacy switch. Online 0 makes it unclickable and online 1
					 // makes it clickable again.
					 if (ac.getAuth() == 2)
						 priv_sbtn.setVisibility(View.GONE);
					 
					 if (ac.getOnline() == 0) {
                     	priv_sbtn.setClickable(false);
                     	
                     }else if(ac.getOnline() == 1){
                     	priv_sbtn.setClickable(true);
                     }
				 }
				 // Shows the frame saved the last time this device played, if there is one.
				 String picPath = SystemUtility
							.getIP116sSnapshotPath(
		                            mDeviceid, "live.png");
					File f = new File(picPath);
					if (f.exists()) {
							
							Bitmap bitmap = BitmapFactory.decodeFile(picPath);
							live_pic_imgb.setBackground(new BitmapDrawable(bitmap));
							live_pic_imgb.setVisibility(View.VISIBLE);
					}
				// 点击视频切换控制栏显示
				video_view.setOnClickListener(new OnClickListener() {

					// Acts only while playing. If the cached mode is "1", the switch is unchecked,
					// the hint is shown and isShowFlags is forced true, so the bar ends hidden and
					// the flag flips to false. Otherwise the bar is shown or hidden by the current
					// flag, and the flag is then inverted.
					@Override
					public void onClick(View v) {
						if (isPlay) {
							String priv_mode = mApp.getMemoryCache().get(mDeviceid
									+ "priv_mode");
							if (priv_mode != null && priv_mode.equals("1")) {
								priv_sbtn.setChecked(false);
								isShowFlags = true;
								hint_tv.setVisibility(View.VISIBLE);
								video_page_llt.setVisibility(View.GONE);
							}

							if (isShowFlags) {
								video_page_llt.setVisibility(View.GONE);
							} else {
								video_page_llt.setVisibility(View.VISIBLE);
							}
							isShowFlags = !isShowFlags;
						}

					}

				});
				 
				   //播放
					play_imgv.setOnClickListener(new OnClickListener() {

						// The firmware check runs first, for any non-empty id whose account is not
						// auth 2, and before the offline test. The fragment is then told playback
						// started, and only after the online and period checks does the native
						// player start.
						@Override
						public void onClick(View v) {
        			           String deviceFw  = mApp.getMemoryCache().get(mDeviceid + "fw_version");
        			           if (mDeviceid != null && mDeviceid.length() != 0) {
        			        	   if (ac != null && ac.getAuth() != 2 ) {	
        			        		   getDeviceLates(mDeviceid, deviceFw); 
								}
        			           }
        			       
							ftm.statPlay(true);
							
							deviceid = mSensorList.get(position);
							MainApplication.mApp.getCache().setIP116DeviceId(deviceid);
							Account account = MainApplication.AccountManager
									.getAccount(deviceid);
							// An offline device starts nothing. A missing account passes on to
							// playback.
							if (account != null && account.getOnline() != 1) {
								return;
							}
							
							// An auth 2 account may play only inside the period accepted by
							// DateUtils; outside it a toast is shown instead.
							if (account != null && account.getAuth() == 2) {
						         boolean is_Period = DateUtils.myChecAuthDate(account);
						         	if (!is_Period) {
						         		ToastUtil.showToast(mActivity.getString(R.string.aw1_period));
						         		return;
									}
				            }
							// These flags unlock the mic, snapshot and record handlers, and isPlay
							// enables the buffering callbacks.
							isPlayStatus = true;
							isClosed = false;
							audioIsClick = false;
							isPlay = true;
							NativeAgent.getInstance().onConnectAndStartPlayer(deviceid);
							// Playback always starts muted, with the muted icon, matching
							// audioIsClick being false.
							NativeAgent.getInstance().setAudioMute(1);
							audio_imgv.setImageResource(R.drawable.w020_h_sound01);
							play_imgv.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							video_page_llt.setVisibility(View.VISIBLE);
							// The controls bar starts visible with the flag true, so the first tap
							// on the video hides it.
							isShowFlags = true;
						}
					});
					
					// 声音开关
					final ImageView audioButton = audio_imgv;
					audioButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							if (audioIsClick) {
								audioButton.setImageResource(R.drawable.w020_h_sound01);
								NativeAgent.getInstance().setAudioMute(1);
							} else {
								audioButton.setImageResource(R.drawable.w020_h_sound02);
								NativeAgent.getInstance().setAudioMute(0);
							}

							audioIsClick = !audioIsClick;

						}
					});
					// 按住说话
					mic_imgv.setOnTouchListener(new OnTouchListener() {

						// Before play it returns false so the touch is not consumed. Press
						// schedules talk after 800 ms and hides the hint after 2000 ms. Releasing
						// sooner cancels the talk, so a short tap only flashes the hint. After a
						// long press, release restores the sound icon and stops the mic 500 ms
						// later.
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							// Stored on the adapter so startTask and hide_talk_tv reach this
							// page's views.
							m_audio_imgv = audioButton;
							m_talk_loading = talk_loading;
							m_hold_talk_tv = hold_talk_tv;
							if (!isPlayStatus) {
								return false;
							}
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								mic_imgv.setImageResource(R.drawable.w020_h_mic02);
								m_hold_talk_tv.setVisibility(View.VISIBLE);
								
								handler.postDelayed(two_way_speaker, 800);
								handler.postDelayed(hide_talk_tv, 2000);

							} else if (event.getAction() == MotionEvent.ACTION_UP
									|| event.getAction() == MotionEvent.ACTION_CANCEL) {
								
								// Removing the pending start is what keeps a release within 800 ms
								// from ever opening the mic.
								handler.removeCallbacks(two_way_speaker);
								if (isLongPress) {
									
									
									audioIsClick = true;
									audioButton.setImageResource(R.drawable.w020_h_sound02);
									m_audio_imgv.setImageResource(R.drawable.w020_h_sound02);
									m_talk_loading.setVisibility(View.GONE);
									// stop_mic also unmutes playback, which matches audioIsClick
									// being set true just above.
									handler.postDelayed(stop_mic, 500);
									
								}
								mic_imgv.setImageResource(R.drawable.w020_h_mic01);
								talk_loading.setVisibility(View.GONE);
							}
							return true;
						}
					});


					// 截图
					snapshot_imgv.setOnClickListener(new OnClickListener() {

						// Needs playback started and isClosed false. The capture runs on a new
						// thread and is named PIC_FILE_NAME plus a yyyyMMdd_HHmmss timestamp,
						// formatted in the US locale so the digits are ASCII. Two captures in the
						// same second share a name.
						@Override
						public void onClick(View v) {
							if (isPlayStatus && !isClosed) {
							
									synchronized (lockShoot) {
										new Thread(new Runnable() {
	                                         
											@Override
											public void run() {
												
												SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
												Date curDate = new Date();
												String str = formatter.format(curDate);
												String picName =SystemUtility.PIC_FILE_NAME + str + ".png";
												String path = SystemUtility.getIP116sSnapshotPath(deviceid);
												NativeAgent.getInstance().snapshot(path, picName);
												
											}
										}).start();
									}
									// Flashes an overlay from alpha 0.3 to 0 over 300 ms as
									// visible feedback, then notifies the fragment.
									ObjectAnimator anim = ObjectAnimator.ofFloat(clickback_v, "alpha", 0.3f, 0f);
									anim.setDuration(300);
									anim.start();
									ftm.onCapture();
							
							}
						}
						
					});
						
					// 本地录像按钮
					final ImageView recordButton = record_imgv;
					recordButton.setOnClickListener(new OnClickListener() {
							// Ignored before play. With isClosed set, it deletes a clip shorter
							// than 4 ticks and stops any recording. Otherwise it toggles recording
							// under lock, saving to the record folder of the shared deviceid.
							@Override
							public void onClick(View v) {
								// Lets stop_click and start_click reach this page's record button.
								m_record_imgv = recordButton;
								if (!isPlayStatus) {
									return;
								}
								if(isClosed){
									if (recordDate != null && recordNum < 4) {
							            String mp4DirPath = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
							            String mp4PicPath = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png"; 
							            
							            String del_mp4_path = SystemUtility
												.getIP116sRecordPath(deviceid, mp4DirPath);
							            SystemUtility.deleteFile(new File(del_mp4_path));
							            String del_png_path = SystemUtility
												.getIP116sRecordPath(deviceid, mp4PicPath);
							            SystemUtility.deleteFile(new File(del_png_path));
							        }
									if (isStartRecord) {
										recordButton.setImageResource(R.drawable.w020_h_video01);
										if (timer != null)
											timer.cancel();
										rec_rlt.setVisibility(View.GONE);
										isStartRecord = false;
										NativeAgent.getInstance().stopSave();
									}
									return;
								}
								synchronized (lock) {
									if (!isStartRecord) { /** 开始视频录制 */
										// A thumbnail is captured before saving starts, and both
										// files share recordDate as their base name.
										SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
										Date curDate = new Date();
										recordDate = formatter.format(curDate);
										String path = SystemUtility.getIP116sRecordPath(deviceid);

										String picName1 =  SystemUtility.VIDEO_FILE_NAME + recordDate + ".png"; 
										NativeAgent.getInstance().snapshot(path, picName1);
										
										String mp4dir = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
										// Reset before the timer starts, so the first tick shows
										// num2time(0) and then counts to 1; after n ticks the
										// value is n.
										recordNum = 0;
										NativeAgent.getInstance().startSave(path, mp4dir);
										
										
										isStartRecord = true;
										// The button is disabled at once and re-enabled 3000 ms
										// later, so a recording cannot be stopped in its first
										// three seconds.
										handler.post(stop_click);
										handler.postDelayed(start_click, 3000);
										recordButton.setImageResource(R.drawable.w020_h_video02);
										// A daemon timer thread that ticks immediately and then
										// every 1000 ms. Each tick is moved to the UI thread
										// before the label is touched.
										timer = new Timer(true);
										timer.schedule(new TimerTask() {

													@Override
													public void run() {
														mActivity.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																// Skips a tick that arrives after recording was
																// stopped, so the count and label stay frozen.
																if (isStartRecord) {
																	String time = MyUtil
																			.num2time(recordNum);
																	LOG.i("recording-time:"
																			+ time);
																	recordNum++;
																	rectiming_tv
																			.setText(time);
																}
															}
														});
														
													}
												}, 0, 1000);
										rectiming_tv.setVisibility(View.VISIBLE);
										rec_rlt.setVisibility(View.VISIBLE);
									} else {
										rectiming_tv.setVisibility(View.GONE);
										rec_rlt.setVisibility(View.GONE);
										recordButton.setImageResource(R.drawable.w020_h_video01);
										timer.cancel();
										isStartRecord = false;
										NativeAgent.getInstance().stopSave();
										
									}
								}
								
							}
						});
					
					// 隐私模式
					final SwitchButton priv_button = priv_sbtn;
					// Unchecked means the user asks for privacy on. The switch is set back to
					// checked until the dialog confirms. Checked sends mode 0 and clears isClosed
					// and the hint. An offline device, or an auth 2 account outside its period,
					// forces the switch back to checked.
					priv_button
							.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									deviceid = mSensorList.get(position);
									Account ac = MainApplication.AccountManager
											.getAccount(deviceid);
									if (ac != null && ac.getOnline() != 1) {
										priv_button.setChecked(true);
										return;
									}
									
									if (ac != null && ac.getAuth() == 2) {
								         boolean is_Period = DateUtils.myChecAuthDate(ac);
								         	if (!is_Period) {
								         		priv_button.setChecked(true);
								         		ToastUtil.showToast(mActivity.getString(R.string.aw1_period));
								         		return;
											}
					                }
									if (!isChecked) {
										priv_button.setChecked(true);
										privacyVideo(priv_button, hint_tv);
									} else {
										ftm.sendSetPrivMode(deviceid, 0);
										isClosed = false;
										hint_tv.setVisibility(View.GONE);
									}
								}
							});
					
			}
		
			// The page is added to the container and then registered by position, so
			// findViewFromObject(position) returns it later.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mJazzy.setObjectForPosition(view, position);
			return view;
		}
		
		/**
		 * Used only as monitors; the array contents and lengths play no part.
		 */
		private byte[] lock = new byte[0];
		private byte[] lockShoot = new byte[100];
		
		/**
		 * Runs on the handler's thread, so icon changes go through runOnUiThread. Playback is
		 * muted before the mic audio starts, and isLongPress tells the release handler to undo
		 * this.
		 */
		private void startTask() {
			isLongPress = true;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_audio_imgv.setImageResource(R.drawable.w020_h_sound01);
					m_talk_loading.setVisibility(View.VISIBLE);
				}
			});
			audioIsClick = true;
			NativeAgent.getInstance().setAudioMute(1);
			NativeAgent.getInstance().onStartAudio();

		}

		/**
		 * Posted 800 ms after the mic is pressed, and removed again on release.
		 */
		private Runnable two_way_speaker = new Runnable() {

			@Override
			public void run() {

				startTask();
			}
		};

		/**
		 * Stops the mic audio and unmutes the stream, 500 ms after a long press ends.
		 */
		private Runnable stop_mic = new Runnable() {

			@Override
			public void run() {
				NativeAgent.getInstance().onStopAudio();
				NativeAgent.getInstance().setAudioMute(0);
			}
		};
		
		/**
		 * Posted immediately and then 3000 ms later when recording starts, to lock and unlock the
		 * last tapped record button.
		 */
		private Runnable stop_click = new Runnable() {
			public void run() {
				m_record_imgv.setClickable(false);
			}
		};
		private Runnable start_click = new Runnable() {
			public void run() {
				m_record_imgv.setClickable(true);
			}
		};

		/**
		 * Finds the page by position through the JazzyViewPager map instead of using the object
		 * argument.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mJazzy
					.findViewFromObject(position));

		}

		/**
		 * Hides the hold-to-talk hint 2000 ms after the mic press; removeCallbacks also drops any
		 * other pending copy.
		 */
		Runnable hide_talk_tv = new Runnable() {
			@Override
			public void run() {
				handler.removeCallbacks(hide_talk_tv);
				m_hold_talk_tv.setVisibility(View.GONE);

			}
		};
		
		
		@Override
		public int getItemPosition(Object object) {	
			if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
		}
	}
	
	/**
	 * Confirmation dialog for turning privacy on. Cancel checks the switch again, leaving privacy
	 * off. Confirm sends mode 1 for deviceid, shows the hint and stops any recording on the page
	 * at mPosition.
	 */
	private void privacyVideo(final SwitchButton priv_sbtn, final TextView hint_tv) {
		final Dialog build = new Dialog(mActivity, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.aw1_h_dialog_privmode);
		Button cancle_btn = (Button) build.findViewById(R.id.prv_dialog_cancel);
		Button cofim_btn = (Button) build.findViewById(R.id.prv_dialog_ok);
		cancle_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
				priv_sbtn.setChecked(true);
			}
		});
		cofim_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
								build.dismiss();

								ftm.sendSetPrivMode(deviceid, 1);
								
								hint_tv.setVisibility(View.VISIBLE);
								
								// Targets the view at mPosition, not necessarily the page that
								// owns the switch.
								View oldV = mJazzy.findViewFromObject(mPosition);
								TextView rectiming_tv = (TextView) oldV
										.findViewById(R.id.aw1_video_rectiming_tv);
								ImageView record_imgv = (ImageView) oldV
										.findViewById(R.id.ip116s_video_record_imgv);
								RelativeLayout rec_rlt = (RelativeLayout) oldV
										.findViewById(R.id.aw1_video_rec_rlt);
								 // Recording is stopped the same way as a second record tap: the
								 // badge is hidden, the timer cancelled and native saving stopped.
								 if (isStartRecord) {
									rectiming_tv.setVisibility(View.GONE);
									rec_rlt.setVisibility(View.GONE);
									record_imgv.setImageResource(R.drawable.w020_h_video01);
									timer.cancel();
									isStartRecord = false;
									NativeAgent.getInstance().stopSave();
								}
									
			}
		});
	}

	/**
	 * Replaces the device list and page count, and rebuilds the dots and pages.
	 */
	public void updateHomeSensors(ArrayList<String> filterHomes, int count) {
		ViewLiveSensorEvent(filterHomes, count);
	}
	
	/**
	 * Example with count 3 and mPosition 0: dot 0 gets the home icon at full opacity, and dots 1
	 * and 2 get circles at 0.5. Dot 0 fades to 0.8 only when it is not selected while the dots are
	 * being built.
	 */
	public void ViewLiveSensorEvent(ArrayList<String> list,int count) {
		// The same ImageView objects are added again below, and a view that still has a parent
		// cannot be added to another.
		if (viewPoints.getChildCount() != 0) {
			viewPoints.removeAllViews();
		}
		mSensorList = list;
		// Dots are rebuilt only on a count change. An equal count reuses the old array, keeping
		// its alpha values.
		if (imgCount != count) {
			imageViews = new ImageView[count];
			
			WindowManager.LayoutParams param_cmf = new WindowManager.LayoutParams(
			        WindowManager.LayoutParams.WRAP_CONTENT,
			        WindowManager.LayoutParams.WRAP_CONTENT);  
			for (int i = 0; i < count; i++) {
				imageView = new ImageView(mActivity);  
			    imageView.setLayoutParams(param_cmf);  
			    imageView.setPadding(5, 0, 5, 0); 
			    imageViews[i] = imageView;
			    if (i == 0) {
			    imageViews[i].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.aw1_h_focushome));
			    if (mPosition != i) {
					imageViews[i].setAlpha(0.8f);
				}
			    }else{
			    imageViews[i].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.aw1_h_focuscircle));
			    if (mPosition != i) {
					imageViews[i].setAlpha(0.5f);
				}
			    }
			    imageViews[i].setVisibility(View.VISIBLE);
			}
		}
		
		for (int i = 0 ; i < count; i++) {
			viewPoints.addView(imageViews[i]);
		}

		// Only the first call creates the pager; later calls only resize the adapter.
		if (pagerAdapter == null || pageLayout == null) {
			setupJazziness(JazzyViewPager.TransitionEffect.Standard, count);
			initSensorCtrlView();
		}
		
		 if (count == 1){
		    	viewPoints.setVisibility(View.GONE);
		    }else{
		    	viewPoints.setVisibility(View.VISIBLE);
		 }
		// The count is set before notifying, so getCount and mChildCount both see the new size.
		pagerAdapter.count = count;
		imgCount = count;
		pagerAdapter.notifyDataSetChanged();

	}
	
	
	/**
	 * Selects page 0, the home page; it does nothing before the pager exists.
	 */
	public void setCurrentItem(int position) {
		if (mJazzy != null)
			mJazzy.setCurrentItem(0);
	}
	
	/**
	 * Reconnects the shared deviceid, and only when a live page is selected.
	 */
	public void connect() {
		if (mPosition > 0) {
			NativeAgent.getInstance().onConnect(deviceid);
		}
	}
	
	/**
	 * isPlay is cleared on any page, but the native stop calls run only for a live page.
	 */
	public void stopPlay() {
		isPlay = false;
		if (mPosition > 0) {
		NativeAgent.getInstance().onStopAudio();
		NativeAgent.getInstance().stopPlayer();
		NativeAgent.getInstance().onDisConnect();
		}
	}
	
	/**
	 * While playing, shows the spinner in place of the play button on the current page.
	 */
	public void showBuffing() {
		if (isPlay) {
			View v = mJazzy.findViewFromObject(mPosition);
			ImageView imgV = (ImageView) v
					.findViewById(R.id.aw1_video_play_imgb);
			ProgressBar pb = (ProgressBar) v
					.findViewById(R.id.aw1_video_buffing_pBar);

			pb.setVisibility(View.VISIBLE);
			imgV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called when video frames arrive: it hides the play button, spinner and placeholder, and
	 * shows the logo overlay. It also saves a live.png frame, which becomes the placeholder once
	 * this page is left.
	 */
	public void hideBuffing() {
		if (isPlay) {
			View v = mJazzy.findViewFromObject(mPosition);
			ImageView imgV = (ImageView) v
					.findViewById(R.id.aw1_video_play_imgb);
			ProgressBar pb = (ProgressBar) v
					.findViewById(R.id.aw1_video_buffing_pBar);
			RelativeLayout video_llt = (RelativeLayout) v
					.findViewById(R.id.aw1_video_logo_rlt);
			ImageView live_pic_imgb = (ImageView) v
					.findViewById(R.id.ip116s_live_pic_imgb);
			
			imgV.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
			live_pic_imgb.setVisibility(View.GONE);
			video_llt.setVisibility(View.VISIBLE);
			
			 String dir = SystemUtility.getIP116sSnapshotPath(mSensorList.get(mPosition));
			 NativeAgent.getInstance().snapshot(dir, "live.png");
				
		}
	}
	
	public void setAViewRecord(int layout_w,int layout_h) {
	}
	
	/**
	 * Uses the cached latest-version info when all three values are non-empty, and otherwise
	 * fetches it. Versions are compared as integers with dots removed: latest "2.1.0" gives 210
	 * and current "2.0.5-debug" gives 205. A forced update opens upDateFw; otherwise the prompt
	 * shows once per device, tracked in mAuthDeviceUpdateList.
	 */
	private void getDeviceLates(String deviceId,String fw_Vesion) {
		
		
		   String current_Fw = fw_Vesion;
	       // "FAIL" and empty values are left as they are; any other version loses its "-debug"
	       // suffix and surrounding spaces.
	       if (fw_Vesion != null) {
	            if (!fw_Vesion.equalsIgnoreCase("FAIL") && fw_Vesion.length() != 0) {
	                current_Fw = fw_Vesion.replaceAll("-debug", "").trim();
	            }
	        }
		   latestFw = mApp.getMemoryCache().get(deviceId + "fwVer");
		   forceUpdate = mApp.getMemoryCache().get(deviceId + "forceUpdate");
		   latest_url =  mApp.getMemoryCache().get(deviceId + "latest_url");
		 
		   if (latestFw.length() != 0 && forceUpdate.length() != 0 && latest_url.length() != 0) {
			  int latest = 0;
		      int now = 0;
			  String lateFw_1 = null;
		      // A latest version without a dot leaves lateFw_1 null, and then no dialog is shown.
		      if(latestFw != null && latestFw.contains(".")){ 
		    	  lateFw_1 = latestFw.replaceAll("\\.", "").trim();
		    	  String nowFw_1 = current_Fw.replaceAll("\\.", "").trim();
		    	  latest = Integer.parseInt(lateFw_1);
		    	  now = Integer.parseInt(nowFw_1);
		      }
		    	        if (lateFw_1 != null) {
						 if (latest > now) {
							 if (forceUpdate.equals("1")) {
								   upDateFw(latestFw, latest_url);
							 }else if (!mApp.mAuthDeviceUpdateList.contains(deviceId)) {
								 ShowUpdateDevice();
								 mApp.mAuthDeviceUpdateList.add(deviceId);
							 }
						}
					   }
		}else {
			getLatestfw(deviceId,current_Fw);
		}
	  
	}
	
	
		   /**
		    * Asynchronous GET for the device's firmware info. Each known field is stored both in
		    * the fields and in the memory cache under deviceid plus key, so the next play tap uses
		    * the cached path. The same comparison then runs, and HTTP failures and JSON errors are
		    * ignored silently.
		    */
		   public void getLatestfw(final String deviceid,final String current_Fw) {
			String url = SystemUtility.getfwInfo(deviceid,current_Fw);
			AsyncHttpClient client = new AsyncHttpClient();
			client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			client.get(url, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
				    int latest = 0;
			        int now = 0;
					String str = new String(responseBody);
					JSONObject json;
					try {
						json = new JSONObject(str);
						// The mcuFW value is read as text and parsed again, so it works whether
						// the server sends a nested object or a JSON string.
						String mcuFw = json.getString("mcuFW");
						JSONObject comFw = new JSONObject(mcuFw);
						Iterator keys = comFw.keys();
			            
			                while (keys.hasNext()) {
			                    String key = keys.next().toString(); 
			                    if (key.equals("fwVer")) {
			                         latestFw = comFw.getString(key);
			                     mApp.getMemoryCache().set(deviceid + "fwVer", latestFw);
			                    }else if (key.equals("summary")){
			                         // summary is read but not stored.
			                         comFw.getString(key);
			                    }else if (key.equals("forceUpdate")) {
			                    	 forceUpdate = comFw.getString(key);
			                      mApp.getMemoryCache().set(deviceid + "forceUpdate", forceUpdate);
			                    }else if (key.equals("url")) {
			                    	 latest_url =  comFw.getString(key);
			                      mApp.getMemoryCache().set(deviceid + "latest_url", latest_url);
			                    }
			                }
			               String lateFw_1 = null;
			                
			                if (latestFw != null && latestFw.contains(".")) {
			                	lateFw_1 = latestFw.replaceAll("\\.", "").trim();
			                	 String nowFw_1 = current_Fw.replaceAll("\\.", "").trim();
			                	 latest = Integer.parseInt(lateFw_1);
			            	  	 now = Integer.parseInt(nowFw_1);
							}
			               
			             if (lateFw_1 != null) {
							 if (latest > now) {
								 if (forceUpdate.equals("1")) {
									   upDateFw(latestFw, latest_url);
								 }else if (!mApp.mAuthDeviceUpdateList.contains(deviceid)) {
									 ShowUpdateDevice();
									 mApp.mAuthDeviceUpdateList.add(deviceid);
								 }
								}
							}
					} catch (JSONException e) {
					}
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}});
		}
		   
		   
		   
	   /**
	    * Forced-update dialog, which outside touches cannot close. Cancel stops playback and
	    * returns the page at mPosition to idle, as a page change does. Update stores the account
	    * and id, then opens IP116sMainActivity with the device id as the updateDeviceID extra.
	    */
	   private void upDateFw(final String lateFw,final String power_url) {
		   
		if (build != null) {
			build.dismiss();
		}
		   build = new Dialog(mActivity, R.style.dialog);
			build.show();
			Window window = build.getWindow();
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setContentView(R.layout.selnevik_formatsd_dialog);
			build.setCanceledOnTouchOutside(false);
			Button dialog_cancel_btn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
			Button dialog_ok_btn = (Button) build.findViewById(R.id.custom_dialog_ok_1);
			TextView title_tv = (TextView) build.findViewById(R.id.prv_warning);
			TextView promt_tv = (TextView) build.findViewById(R.id.dialog_tv);
			
			dialog_ok_btn.setText(R.string.selnevik_update);
			dialog_cancel_btn.setText(R.string.selnevik_cancel);
			title_tv.setText(R.string.selnevik_reminder);
			promt_tv.setText(R.string.selnevik_main_update);
			
		    dialog_cancel_btn.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					 
					 NativeAgent.getInstance().stopPlayer();
						NativeAgent.getInstance().onDisConnect();
						isPlay = false;
						View oldV = mJazzy.findViewFromObject(mPosition);
						GLSurfaceView glsv = (GLSurfaceView) oldV
								.findViewById(R.id.aw1_main_glsurface_gl);
						ImageView play_imgb = (ImageView) oldV
								.findViewById(R.id.aw1_video_play_imgb);
						ProgressBar progressBar = (ProgressBar) oldV
								.findViewById(R.id.aw1_video_buffing_pBar);
						RelativeLayout video_llt = (RelativeLayout) oldV
								.findViewById(R.id.aw1_video_logo_rlt);
						RelativeLayout rec_rlt = (RelativeLayout) oldV
								.findViewById(R.id.aw1_video_rec_rlt);
						TextView rectiming_tv = (TextView) oldV
								.findViewById(R.id.aw1_video_rectiming_tv);
						LinearLayout video_page_llt = (LinearLayout) oldV
								.findViewById(R.id.ip116s_video_page_llt);
						ImageView live_pic_imgb = (ImageView) oldV
								.findViewById(R.id.ip116s_live_pic_imgb);
						ImageView talk_load = (ImageView) oldV.findViewById(R.id.ip116s_talk_loading);
						 
						 talk_load.setVisibility(View.GONE);
						 progressBar.setVisibility(View.GONE);
						 play_imgb.setVisibility(View.VISIBLE);
						 video_page_llt.setVisibility(View.GONE);
						 video_llt.setVisibility(View.GONE);
						 rec_rlt.setVisibility(View.GONE);
						 rectiming_tv.setVisibility(View.GONE);
						 
						 glsv.requestRender();
						 
						 // The placeholder path uses deviceid, whereas onPageSelected uses the
						 // list entry at mPosition.
						 String liveDir = SystemUtility
									.getIP116sSnapshotPath(deviceid,
											"live.png");
						 
						 File file = new File(liveDir);
							if (file.exists()) {
								Bitmap bitmap = BitmapFactory.decodeFile(liveDir);
								live_pic_imgb.setBackground(new BitmapDrawable(bitmap));
								live_pic_imgb.setVisibility(View.VISIBLE);
							}
					build.dismiss();	
				}
			});
		      dialog_ok_btn.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						
						Account ac = MainApplication.AccountManager.getAccount(deviceid);
						mApp.setIP116Account(ac);
						mApp.getCache().setIP116DeviceId(deviceid);
				        Intent mIntent = new Intent(mActivity, IP116sMainActivity.class);
				        mIntent.putExtra("updateDeviceID", deviceid);
				        mActivity.startActivity(mIntent);
						build.dismiss();
				}
			});
	    }
	   
	   
    /**
     * Optional-update prompt, full screen, with the same cancel and update behaviour as upDateFw.
     * Callers record the device in mAuthDeviceUpdateList so it appears once per device.
     */
    private void ShowUpdateDevice() {
    	
    	if (build != null) {
			build.dismiss();
		}
    	build = new Dialog(mActivity, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
		Button dialog_cancel_btn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button dialog_ok_btn = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		
		
		
	    dialog_cancel_btn.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					
					  NativeAgent.getInstance().stopPlayer();
						NativeAgent.getInstance().onDisConnect();
						isPlay = false;
						View oldV = mJazzy.findViewFromObject(mPosition);
						GLSurfaceView glsv = (GLSurfaceView) oldV
								.findViewById(R.id.aw1_main_glsurface_gl);
						ImageView play_imgb = (ImageView) oldV
								.findViewById(R.id.aw1_video_play_imgb);
						ProgressBar progressBar = (ProgressBar) oldV
								.findViewById(R.id.aw1_video_buffing_pBar);
						RelativeLayout video_llt = (RelativeLayout) oldV
								.findViewById(R.id.aw1_video_logo_rlt);
						RelativeLayout rec_rlt = (RelativeLayout) oldV
								.findViewById(R.id.aw1_video_rec_rlt);
						TextView rectiming_tv = (TextView) oldV
								.findViewById(R.id.aw1_video_rectiming_tv);
						LinearLayout video_page_llt = (LinearLayout) oldV
								.findViewById(R.id.ip116s_video_page_llt);
						ImageView live_pic_imgb = (ImageView) oldV
								.findViewById(R.id.ip116s_live_pic_imgb);
						ImageView talk_load = (ImageView) oldV.findViewById(R.id.ip116s_talk_loading);
						 
						 talk_load.setVisibility(View.GONE);
						 progressBar.setVisibility(View.GONE);
						 play_imgb.setVisibility(View.VISIBLE);
						 video_page_llt.setVisibility(View.GONE);
						 video_llt.setVisibility(View.GONE);
						 rec_rlt.setVisibility(View.GONE);
						 rectiming_tv.setVisibility(View.GONE);
						 
						 glsv.requestRender();
						 
						 String liveDir = SystemUtility
									.getIP116sSnapshotPath(deviceid,
											"live.png");
						 
						 File file = new File(liveDir);
							if (file.exists()) {
								Bitmap bitmap = BitmapFactory.decodeFile(liveDir);
								live_pic_imgb.setBackground(new BitmapDrawable(bitmap));
								live_pic_imgb.setVisibility(View.VISIBLE);
							}
					build.dismiss();	
				}
			});
		      dialog_ok_btn.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						
						Account ac = MainApplication.AccountManager.getAccount(deviceid);
						mApp.setIP116Account(ac);
						mApp.getCache().setIP116DeviceId(deviceid);
				        Intent mIntent = new Intent(mActivity, IP116sMainActivity.class);
				        mIntent.putExtra("updateDeviceID", deviceid);
				        mActivity.startActivity(mIntent);
						build.dismiss();
				}
			});
   }
    
    /**
     * Resets the last applied mode, so the next setPrivMode call redraws even when the mode has
     * not changed.
     */
    public void initLastPrivMode() {
    	last_priv_mode = "-1";
	}
    
    /**
     * Acts only on a live page whose view and hint exist, and skips a mode equal to the last one
     * applied. Mode "0" hides the hint and checks the switch. Mode "1" shows the hint, unchecks
     * the switch, hides the controls and adds the time privacy began.
     */
    public void setPrivMode(String priv_mode,String date_format,String priv_on_sec) {
    	if (priv_mode != null && mPosition >= 1) {
    		View oldV = mJazzy.findViewFromObject(mPosition);
    		if (oldV == null) {
				return;
			}
			TextView hint_tv = (TextView) oldV
					.findViewById(R.id.aw1_video_hint_tv);
			SwitchButton p_btn = (SwitchButton) oldV.findViewById(R.id.aw1_home_priv_sbtn);
			LinearLayout page_llt = (LinearLayout) oldV.findViewById(R.id.ip116s_video_page_llt);
			if (hint_tv == null) {
				return;
			}
			// The duplicate check comes after the view lookups, so a missing view does not mark
			// the mode as applied.
			if (last_priv_mode.equals(priv_mode)) {
    			return;
    		}
			last_priv_mode = priv_mode;
    		if (priv_mode.equals("0")) {
				//关闭状态
    			hint_tv.setVisibility(View.GONE);
    			p_btn.setChecked(true);
    			
			}else if (priv_mode.equals("1")) {
				hint_tv.setVisibility(View.VISIBLE);
				p_btn.setChecked(false);
				page_llt.setVisibility(View.GONE);
				if (!date_format.isEmpty() && !priv_on_sec.isEmpty()) {
	    			// date_format must be "0", "1" or "2" to index dateFormate. priv_on_sec is in
	    			// seconds and printed in GMT, so "90" becomes 90000 ms, whose time part prints
	    			// as 00:01:30.
	    			SimpleDateFormat  sdf = new SimpleDateFormat(dateFormate[Integer.valueOf(date_format)]);
					 sdf.setTimeZone(TimeZone.getTimeZone("GMT+0")); 
					 long time = Long.valueOf(priv_on_sec);
	        	     Date date = new Date(time*1000L); 
	        	     String time_msg = sdf.format(date);
	        	     hint_tv.setText(mActivity.getString(R.string.ip116s_live_camera_hint) + "\n"+ time_msg);
				    }
			}
    	}
    }
}
