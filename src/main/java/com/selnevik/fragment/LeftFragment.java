/*
 * Drives a side menu that shows the signed-in user's name, email and avatar, a list of devices
 * from the account store, and entries that open other screens. Event-bus messages and onResume
 * reload the list from the AccountManager. A pull-to-refresh marks each device as connecting
 * (online value 3) and asks for fresh status; a delayed GET_DEVICE_STATUS message later turns any
 * device still at 3 into offline (0). Tapping a row opens a screen chosen by the device's gid
 * type, and the row's delete control asks for confirmation in a dialog first. The cloud entry
 * either opens the cloud screen directly or first logs in over HTTPS and caches the result.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.DeviceListEvent;
import com.base.event.EventMessage;
import com.base.event.GetDeviceList;
import com.base.event.SelectDeviceEvent;
import com.base.event.ViewUpdateHeadIconEvent;
import com.base.event.ViewUpdatePageEvent;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.cloud.activity.CloudActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;
import com.belrazo.activity.WDB80MainActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends SelnevikBaseFragment implements
		View.OnClickListener, FastListView.FreshOrLoadListener {
	private static final Log LOG = Log.getLog();
	private TextView name_tv;
	private TextView email;
	private ImageView MyShares;
	private View Help;
	private View About;
	private FastListView fastListview;
	private View view;
	private FragmentManager ftm;
	private DisplayMetrics dm;
	private ImageView profileImage;
	private ImageView add_dev_iv;
	private AccountManager acMger;
	private MemoryCache mMemoryCache;
	private MyAdapter devAdaped;
	/**
	 * What code is posted to handler to time out devices whose status is still unknown; onResume
	 * and freshData schedule it and onStop cancels it.
	 */
	private static final int GET_DEVICE_STATUS = 8;
	private String mEmail;
	private RelativeLayout profile_image_rl;
	private Handler mHandler = new Handler();
	/**
	 * True from onCreate until the first onStop. It is passed as the "isfirst" extra when a WDB80
	 * device screen is opened, so only screens opened before the fragment has stopped once receive
	 * true.
	 */
	private Boolean isFirst = false;

	/**
	 * Runs on the main thread when the timeout fires. Each account whose online value is still 3
	 * (set by freshData) is reset to 0 and saved, so its row shows the offline tint instead of the
	 * spinner. For example, a device that did not answer within 3 seconds of a refresh turns to
	 * the border color. Accounts with a null gid or the "noDevices" gid are left alone.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_DEVICE_STATUS && accountsList != null
					&& accountsList.size() != 0) {
				for (int i = 0; i < accountsList.size(); i++) {
					Account ac = accountsList.get(i);
					String gid = ac.getGid();
					if (gid != null && !gid.equals("noDevices")) {
						if (ac.getOnline() == 3) {
							ac.setOnline(0);
							acMger.updateAccount(gid, ac);
						}
					}
				}
				devAdaped.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here pairs with unregister in onDestroy. Events can arrive before
		// onCreateView, which is why updateViewPage checks devAdaped and name_tv for null.
		EventBusFactory.getInstance().register(this);
		isFirst = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onEventMainThread(DeviceListEvent event) {
		updateViewPage();
	}

	public void onEventMainThread(ViewUpdatePageEvent event) {
		updateViewPage();
	}

	/**
	 * Called for list and page events and from onResume. It reloads accountsList from the
	 * AccountManager and redraws only once the adapter exists, then asks SystemUtility for fresh
	 * info for the current user.
	 */
	private void updateViewPage() {
		String nickName = mApp.getCache().getUserNickname();
		if (nickName != null && name_tv != null) {
			name_tv.setText(nickName);
		}
		if (devAdaped != null) {
			accountsList = acMger.getAccountList();
			devAdaped.notifyDataSetChanged();
			SystemUtility
					.sendGetPsbInfo(mApp.getCache().getUsername());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The screen is measured here because getView sizes each row from dm.
		view = inflater.inflate(R.layout.selnevik_frag_left_menu, null);
		acMger = MainApplication.AccountManager;
		ftm = getActivity().getSupportFragmentManager();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		findViews();

		return view;
	}

	public void findViews() {
		profileImage = (ImageView) view.findViewById(R.id.profile_image);
		profile_image_rl = (RelativeLayout) view
				.findViewById(R.id.left_menu_title);
		MyShares = (ImageView) view.findViewById(R.id.tvMyShares);
		Help = view.findViewById(R.id.tvHelp);
		About = view.findViewById(R.id.tvAbout);
		email = (TextView) view.findViewById(R.id.email);
		TextView cloud = (TextView) view.findViewById(R.id.aw1_left_cloud);
		add_dev_iv = (ImageView) view.findViewById(R.id.add_dev);
		cloud.setOnClickListener(this);
		add_dev_iv.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		profile_image_rl.setOnClickListener(this);
		MyShares.setOnClickListener(this);
		Help.setOnClickListener(this);
		About.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		// The email read here is also the key for the avatar path in onResume and in the head-icon
		// event.
		mEmail = mApp.getCache().getUsername();
		if (mEmail != null) {
			email.setText(mEmail);
		}
		String path = mApp.getCache().getAccountImageURI(mEmail);
		if (path != null && !path.isEmpty()) {
			Uri uri = Uri.fromFile(new File(path));
			profileImage.setImageURI(uri);
		}
		name_tv = (TextView) view.findViewById(R.id.userName);
		String nickName = mApp.getCache().getUserNickname();
		if (nickName != null) {
			name_tv.setText(nickName);
		}

		fastListview = (FastListView) view
				.findViewById(R.id.aw1_left_fastListView);
		devAdaped = new MyAdapter();
		fastListview.setAdapter(devAdaped);// 设置适配器
		fastListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int arg2, long arg3) {
				return false;
			}
		});
		fastListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
			}
		});
		// A pull-down calls onNeedFresh and a pull-up calls onNeedLoad.
		fastListview.setFreshOrLoadListener(this);
	}

	@Override
	public void onStop() {
		// Cancels a pending timeout so the handler does not touch the list after the fragment
		// stops.
		handler.removeMessages(GET_DEVICE_STATUS);
		super.onStop();
		isFirst = false;
	}

	/**
	 * Reports true only when an active network exists and is connected; a null NetworkInfo counts
	 * as no network.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * 页面生命周期，每次页面获取焦点都会调用此回调
	 */
	@Override
	public void onResume() {
		super.onResume();
		String path = mApp.getCache().getAccountImageURI(mEmail);
		if (path != null && !path.isEmpty()) {
			Uri uri = Uri.fromFile(new File(path));
			profileImage.setImageURI(uri);
		}
		String nickName = mApp.getCache().getUserNickname();
		if (nickName != null) {
			name_tv.setText(nickName);
		}
		// Replaces any pending timeout with one 5 seconds out, then reloads the list. The timeout
		// only changes accounts already marked 3.
		handler.removeMessages(GET_DEVICE_STATUS);
		handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 5000);
		updateViewPage();
	}

	/**
	 * Refreshes the nickname and avatar. Both views are null-checked because this event may arrive
	 * before onCreateView has run.
	 */
	public void onEventMainThread(ViewUpdateHeadIconEvent event) {
		String nickName = mApp.getCache().getUserNickname();
		if (nickName != null && name_tv != null) {
			name_tv.setText(nickName);
		}
		String path = mApp.getCache().getAccountImageURI(mEmail);
		if (path != null && !path.isEmpty() && profileImage != null) {
			Uri uri = Uri.fromFile(new File(path));
			profileImage.setImageURI(uri);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the branches that set fragment lead to a switch. The cloud branch either starts an
		// activity or runs the login, and leaves fragment null.
		SelnevikBaseFragment fragment = null;
		int id = v.getId();
		String tag = null;
		switch (id) {
			case R.id.profile_image:
			case R.id.left_menu_title:
				fragment = new EditeAccountFragment();
				tag = "Edite";
				break;
			case R.id.tvMyShares:
				fragment = new MySharesFragment();
				tag = getString(R.string.selnevik_main_left_myshares);
				break;
			case R.id.tvHelp:
				fragment = new HelpFragment();
				tag = getString(R.string.selnevik_main_left_help);
				break;
			case R.id.tvAbout:
				fragment = new MoreFragment();
				tag = getString(R.string.selnevik_main_left_about);
				break;
			case R.id.aw1_left_cloud:
				// "1" is written by a successful cloud login and "0" by a rejected one. Any other
				// value, including none, starts a login attempt.
				String Cloud_Sign = mApp.getMemoryCache().get("Cloud_isLogin");
				if ("1".equals(Cloud_Sign)) {
					Intent intent = new Intent(getActivity(),
							CloudActivity.class);
					startActivity(intent);
				} else {
					SelnevikCloudLogin();
					tag = null;
				}
				break;
			case R.id.add_dev:
				fragment = new AddDevicesFragment();
				tag = getString(R.string.selnevik_main_add_device);
				break;
		}
		if (fragment != null) {
			switchFragment(fragment, tag);
		}
	}

	/**
	 * Does nothing when the fragment is detached or hosted by an activity other than MainActivity;
	 * the actual swap is done by MainActivity.switchConent.
	 */
	private void switchFragment(Fragment fragment, String tag) {
		if (this.getActivity() == null) {
			return;
		}
		if (this.getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).switchConent(fragment);
		}
	}

	/**
	 * Backs the device list with accountsList, which must be non-null before the list calls
	 * getCount. Rows recycle their views through a ViewHolder kept in each view's tag.
	 */
	class MyAdapter extends BaseAdapter {
		class ViewHolder {
			private TextView devName_tv;
			private ImageView devStatus_ic;
			private ProgressBar progressBar;
			private ImageView device_share_icon;
			private LinearLayout leftmenu_del;
			private View tv_accessory_if_liner;
		}

		private View cachedView;

		@Override
		public int getCount() {
			return accountsList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return accountsList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
							final ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.aw1_frag_devices_list_itme, null);
				holder.devName_tv = (TextView) convertView
						.findViewById(R.id.device_name_tv);
				holder.devStatus_ic = (ImageView) convertView
						.findViewById(R.id.device_status_ic);
				holder.device_share_icon = (ImageView) convertView
						.findViewById(R.id.device_share_icon);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar_connecting);
				holder.leftmenu_del = (LinearLayout) convertView
						.findViewById(R.id.aw1_leftmenu_del);
				holder.tv_accessory_if_liner = convertView
						.findViewById(R.id.tv_accessory_if_liner);
				// Row width is fixed at 90% of the screen width measured in onCreateView; for
				// example, 1080 px gives 972 px.
				holder.tv_accessory_if_liner.getLayoutParams().width = (int) (dm.widthPixels * 0.9);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Listeners are set on every bind, not only on inflation, because a recycled view must
			// act on its new position.
			holder.tv_accessory_if_liner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Account ac = accountsList.get(position);
					String gid = ac.getGid();
					// IP116 rows open their activity only when the online value is not 0. OV2 rows
					// select the device in place and post SelectDeviceEvent, and WDB80 rows open
					// their own activity. Any other gid does nothing.
					if (SystemUtility.isIP116Device(gid)) {
						if (ac.getOnline() == 0)
							return;
						mApp.setIP116Account(ac);
						getCache().setIP116DeviceId(gid);
						startActivity(new Intent(getActivity(),
								IP116sMainActivity.class));
					} else if (SystemUtility.isOV2Device(gid)) {
						mApp.setAW1Account(ac);
						getCache().setAW1Gid(gid);
						showToggle();
						EventBusFactory.postEvent(new SelectDeviceEvent());
					} else if (SystemUtility.isWDB80Device(gid)) {
						getCache().setWdb80Gid(gid);
						Intent intent = new Intent(getActivity(),
								WDB80MainActivity.class);
						intent.putExtra("isfirst", isFirst);
						startActivity(intent);
					}
				}
			});
			holder.leftmenu_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String username = mApp.getCache().getUsername();
					deleteDevice(position, username);
				}
			});
			Account ac = accountsList.get(position);
			String nickname = ac.getNickName();
			holder.devName_tv.setText(nickname);
			// When no nickname is set, a default name is chosen from the gid type; a gid that
			// matches none of the three types keeps the empty text.
			if (nickname == null || nickname.length() == 0) {
				ac.getGid();
				if (SystemUtility.isOV2Device(ac.getGid())) {
					holder.devName_tv.setText(getString(R.string.selnevik_ov2));
				} else if (SystemUtility.isIP116Device(ac.getGid())) {
					holder.devName_tv.setText(getString(R.string.selnevik_ip116));
				} else if (SystemUtility.isWDB80Device(ac.getGid())) {
					holder.devName_tv.setText(getString(R.string.db80_name));
				}
			}
			if (ac.getAuth() == 0) {
				holder.device_share_icon.setVisibility(View.GONE);
			} else {
				holder.device_share_icon.setVisibility(View.VISIBLE);
			}
			// Online value 1 tints the status icon with autoColor and 0 with the border color. Any
			// other value, such as 3 during a refresh, shows the spinner in the icon's place.
			if (ac.getOnline() == 1) {
				holder.devStatus_ic.setColorFilter(getResources().getColor(
						R.color.autoColor));
				holder.devStatus_ic.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			} else if (ac.getOnline() == 0) {
				holder.devStatus_ic.setColorFilter(getResources().getColor(
						R.color.aw1s_border));
				holder.devStatus_ic.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			} else {// unknow
				holder.devStatus_ic.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			// WDB80 rows never show a status: the icon is hidden and the spinner kept invisible
			// whatever the online value.
			if (SystemUtility.isWDB80Device(ac.getGid())) {
				holder.devStatus_ic.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * Shows a confirmation dialog for the account at position. The message depends on the gid
	 * type, and any gid that is neither OV2 nor IP116 gets the WDB80 text.
	 */
	private void deleteDevice(final int position, final String username) {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_formatsd_dialog);
		LinearLayout prv_background = (LinearLayout) dialog
				.findViewById(R.id.prv_background);
		prv_background.setVisibility(View.GONE);
		LinearLayout dialog_back = (LinearLayout) dialog
				.findViewById(R.id.dialog_back);
		dialog_back.setVisibility(View.VISIBLE);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
		Button confirm = (Button) dialog.findViewById(R.id.dialog_ok);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
		title.setText(R.string.selnevik_reminder);
		Account ac = accountsList.get(position);
		if (SystemUtility.isOV2Device(ac.getGid())) {
			content.setText(R.string.aw1s_btn_myhub_delete_conent);
		} else if (SystemUtility.isIP116Device(ac.getGid())) {
			content.setText(R.string.ip116s_set_del_device2);
		} else {
			content.setText(R.string.wdb80_set_del_device2);
		}
		content.setTextSize(19);
		cancel.setTextColor(getResources().getColor(R.color.white));
		confirm.setTextColor(getResources().getColor(R.color.aw1_nc_text_hint));
		cancel.setBackgroundResource(R.drawable.aw1_selector_btn_next_bg);
		confirm.setBackgroundResource(R.drawable.pt180_btn_share_white_selector);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position was captured when the row was bound, so the account is read again from
				// accountsList when the user confirms.
				Account ac = accountsList.get(position);
				final String gid = ac.getGid();
				final String username = mApp.getCache().getUsername();
				delDevice(gid, username);
				SystemUtility.sendPsbUserRemoveSub(gid);
				// The entry is removed from the local list and the MQTT link for gid is destroyed.
				// The DeviceListEvent posted next reloads the list from the AccountManager through
				// updateViewPage.
				accountsList.remove(position);
				NativeAgent.destroyMqtt(gid);
				EventBusFactory.postEvent(new DeviceListEvent(true));
				dialog.dismiss();
			}
		});
	}

	@Override
	// 下拉刷新时的回调
	public void onNeedFresh() {
		// The refresh runs 1 second later on the main thread through mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				freshData();
			}
		}, 1000);
	}

	@Override
	// 上拉加载的回调
	public void onNeedLoad() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				load_data();
			}
		}, 1000);
	}

	// 获取最新数据
	public void freshData() {
		// Every account with a real gid is first marked 3, so its row shows the spinner until a
		// status arrives or the timeout resets it.
		for (int i = 0; i < accountsList.size(); i++) {
			Account ac = accountsList.get(i);
			String gid = ac.getGid();
			if (gid != null && !gid.equals("noDevices")) {
				ac.setOnline(3);
				acMger.updateAccount(gid, ac);
			}
		}
		// With a network, each account that has both a gid and a model starts a login, the device
		// list is requested with the stored username and password, and the timeout is set to 3
		// seconds. Without a network the timeout fires after 100 ms, so rows turn offline almost
		// at once.
		if (isNetworkAvailable()) {
			devAdaped.notifyDataSetChanged();

			String username = mApp.getCache().getUsername();
			String password = mApp.getCache().getPassword();

			for (int i = 0; i < accountsList.size(); i++) {
				Account ac = accountsList.get(i);
				if (ac.getGid() != null && ac.getModel() != null) {
					ac.getMqttStatus();
					onStartLogin(ac);
				}
			}

			EventBusFactory.postEvent(new GetDeviceList(getActivity(), username,
					password));

			handler.removeMessages(GET_DEVICE_STATUS);
			handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 3000);
		} else {
			handler.removeMessages(GET_DEVICE_STATUS);
			handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 100);
		}
		// The list's refresh indicator is ended right away, without waiting for the status
		// replies.
		fastListview.noticeFreshDone(true, false);
	}

	// 加载数据
	public void load_data() {
		fastListview.noticeLoadDone(true, false);
		new Thread() {
			@Override
			public void run() {
			}
		}.start();
	}

	/**
	 * Posts the stored email and password as a UTF-8 JSON body to the cloud login URL, using the
	 * SSL socket factory from SystemUtility. The reply is handled on the callbacks below.
	 */
	private void SelnevikCloudLogin() {

		final String username = mApp.getCache().getUsername();
		final String password = mApp.getCache().getPassword();
		final String SelnevikCloudUrl = SystemUtility.getSelnevikCloudLoginURL();
		try {
			JSONObject entity = new JSONObject();
			entity.put("email", username);
			entity.put("password", password);
			ByteArrayEntity arrayEntityy = null;
			try {
				arrayEntityy = new ByteArrayEntity(entity.toString().getBytes(
						"UTF-8"));
				arrayEntityy.setContentType(new BasicHeader(
						"Content-Type", "application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
			client.post(MainApplication.mApp, SelnevikCloudUrl, arrayEntityy,
					"application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// When isLogin is true, the token and each field of "user" are
								// cached under a "Cloud_" prefix. For example, a "name" key is
								// stored as "Cloud_name".
								if (response.getBoolean("isLogin")) {
									final String token = response
											.getString("token");
									mApp.getMemoryCache().set("Cloud_token",
											token);
									mApp.getMemoryCache().set("Cloud_isLogin",
											"1");
									JSONObject userJObject = response
											.getJSONObject("user");
									Iterator<String> keyValues = userJObject
											.keys();
									while (keyValues.hasNext()) {
										String CloudKey = keyValues.next()
												.toString();
										String CloudValue = userJObject
												.getString(CloudKey);
										mApp.getMemoryCache().set(
												"Cloud_" + CloudKey, CloudValue);
									}
									// The response may arrive after the fragment has detached, so
									// the activity is started only while getActivity is still
									// non-null.
									if (getActivity() != null) {
										Intent intent = new Intent(getActivity(),
												CloudActivity.class);
										startActivity(intent);
									}
								} else {
									ToastUtil
											.showToast("Cloud service login failed!");
									mApp.getMemoryCache().set("Cloud_isLogin",
											"0");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// The toast only appears when the server sent a JSON error body;
							// failures with no body produce no message.
							if (errorResponse != null) {
								ToastUtil.showToast("Cloud service login failed!");
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus stops delivering events to this
		// fragment.
		EventBusFactory.getInstance().unregister(this);
	}

	public void onEvent(EventMessage event) {
	}
}
