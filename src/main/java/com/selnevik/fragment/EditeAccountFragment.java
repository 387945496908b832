/*
 * Account settings screen: it shows the signed-in username and an editable nickname, swaps the
 * head icon, and leads to password change, orders, pay method, account deletion and logout.
 * Tapping the icon shows a one-time consent dialog, then a camera or gallery chooser. Either
 * source goes through onActivityResult into ClipHeaderActivity for cropping, and the cropped image
 * is shown and uploaded at once. Nickname edits go straight into the app cache on every keystroke,
 * and onStop compares them with the nickname snapshot taken in onCreate to decide whether to sync
 * the alias. The fields uri, isSetHeadIcon and isLogOut carry state from the click and result
 * handlers into onStop.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.base.event.ViewUpdateHeadIconEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.cloud.activity.MyOrderActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.view.EditeAccountPopupWindow;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * The fragment itself is the click listener for the back button and most rows, and onClick
 * dispatches on the view id.
 */
public class EditeAccountFragment extends AccountBaseFragment{
	
	private static final Log LOG = Log.getLog();
	
	private View view;
	private EditText userName_ed;
	private RelativeLayout changpwdBtn;
	private RelativeLayout delpwdBtn;
	private Button logoutBtn;
	
	private ImageView iv_head_icon;
	
	/**
	 * Request codes that tell the three activity results apart in onActivityResult; capture and
	 * pick both feed the crop step, and only CROP_PHOTO updates the icon.
	 */
	private static final int RESULT_CAPTURE = 100;
	private static final int RESULT_PICK = 101;
	private static final int CROP_PHOTO = 102;
	private FragmentManager ftm;
	/**
	 * onStop uploads the current uri only while this is true and then resets it to false on every
	 * stop.
	 */
	private boolean isSetHeadIcon = false;
	private EditeAccountPopupWindow menuWindow;// popwindow
	private SelectPicPopupWindow menuWindowSelectPic;// 拍照或从相册选取popwindow
	/**
	 * Snapshot of the cached nickname at creation; onStop calls SystemUtility.setUserAlias only
	 * when the cached nickname no longer equals it (a null snapshot always differs).
	 */
	private String name;
	/**
	 * Fixed camera output file; takePicture hands it to the camera, and the RESULT_CAPTURE branch
	 * reads it back for cropping, so both must use this same path.
	 */
	private File tempFile;
	private RelativeLayout log_out_rl;
	
	private  static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
	
	private ImageView username_edit_iv;
	private ImageView edit_del;
	/**
	 * Drives showEdit; initView applies it to the EditText, so the nickname field starts disabled
	 * until the pencil icon is tapped.
	 */
	private boolean isNameEditable = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = mApp.getCache().getUserNickname();
		// Built once per fragment instance, so every capture overwrites the same file.
		tempFile = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fields such as iv_head_icon are set inside initView, so initView must run before
		// onResume uses them.
		view = inflater.inflate(R.layout.selnevik_activity_userinfo, null);
		this.ftm = getFragmentManager();
		initActionTitle();
		initView();
		hideMainBottom();
		return view;
	}
	
	private void initActionTitle() {
		setActionTitle();
		((RelativeLayout)getActivity().findViewById(R.id.action_title_background)).setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
		ImageButton leftBtn = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		leftBtn.setImageResource(R.drawable.smanso_ic_back);
		leftBtn.setColorFilter(getResources().getColor(R.color.white));
		TextView tv = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		tv.setText(R.string.selnevik_account);
		tv.setVisibility(View.VISIBLE);
		// Routed to onClick, where the action_menuAndback case calls onBack.
		leftBtn.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reset on each resume so onStop clears the password only when the logout dialog was
		// confirmed after this resume.
		isLogOut = false;
		setTouchModeAboveNone();
		// The icon path is cached per username; it also fills the uri field, which onStop may
		// upload.
		String uriString = mApp.getCache().getAccountImageURI(mApp.getCache().getUsername());
		if (uriString != null && !uriString.isEmpty()){
			File file = new File(uriString);
			uri = Uri.fromFile(file);
			iv_head_icon.setImageURI(uri);
		}
	}
	
	@Override
	public boolean onBack() {
		// Restores the menu toggle before the base class handles the back navigation.
		showToggle();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.username_edit_del:
			// Clearing the text fires the nickname watcher, which stores an empty nickname and
			// posts the refresh event.
			userName_ed.setText("");
			break;
		case R.id.action_menuAndback:
			onBack();
			break;
		case R.id.logoutBtn:
			logOut();
			break;
		case R.id.changpwdBtn://修改密码
			startFragment(new ChangePasswordFragment());
			break;
		case R.id.delpwdBtn://删除用户
			// Receives the cached username and password, and is anchored to the activity's
			// RelativeLayout01 in the centre of the screen.
			menuWindow = new EditeAccountPopupWindow(getActivity(), this, mApp.getCache().getUsername(),mApp.getCache().getPassword());
			menuWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.CENTER, 0, 0);
			break;
		case R.id.iv_head_icon:
		case R.id.rl_icon:
			String getHeadServicePolicy = mApp.getCache().getHeadService();
			// A null or empty consent flag means the user has not yet agreed; headService stores
			// "1" on agreement, so later taps go straight to the chooser.
			if (getHeadServicePolicy == null || getHeadServicePolicy.equals("")){
				headService();
			}else {
				showChooseDialog();
			}
			break;
		case R.id.log_out_rl:
			logOut();
			break;
		case R.id.tvMyOrder:
			startActivity(new Intent(getActivity(),MyOrderActivity.class));
			break;
		case R.id.tvPayMethod:
			startFragment(new SelnevikCloudPayMethodFragment());
			break;
		}
	}
	
	/**
	 * Full-screen consent dialog; only the agree button records consent and continues to
	 * showChooseDialog, while cancel just dismisses.
	 */
	private void headService(){
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_formatsd_dialog);
		
		LinearLayout prv_background = (LinearLayout) dialog.findViewById(R.id.prv_background);
		prv_background.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.dialog_back);
		ll.setVisibility(View.VISIBLE); 
		
		Button cancleBtn = (Button) dialog.findViewById(R.id.dialog_cancel);
		Button okBtn = (Button) dialog.findViewById(R.id.dialog_ok);
		TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
		tv_content.setText(R.string.selnevik_head_service);
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		tv_title.setText(getString(R.string.selnevik_reminder));
		cancleBtn.setText(getString(R.string.selnevik_cancel));
		okBtn.setText(getString(R.string.selnevik_iagree));
		tv_content.setGravity(Gravity.LEFT);
		
        okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mApp.getCache().setHeadService("1");
				dialog.dismiss();
				showChooseDialog();
			}
		});
        cancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Replaces the shared content_frame and adds the change to the back stack, so pressing back
	 * returns to this screen.
	 */
	private void startFragment(Fragment fragment){
		FragmentTransaction startFragment = ftm.beginTransaction();
		startFragment.replace(R.id.content_frame, fragment);
		startFragment.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		startFragment.addToBackStack(null);
		startFragment.commit();
	}
	
	/**
	 * Confirmation dialog; nothing is cleared unless the OK button is pressed.
	 */
	private void logOut(){
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_formatsd_dialog);
		
		LinearLayout prv_background = (LinearLayout) dialog.findViewById(R.id.prv_background);
		prv_background.setVisibility(View.GONE);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.dialog_back);
		ll.setVisibility(View.VISIBLE); 
		
		Button cancleBtn = (Button) dialog.findViewById(R.id.dialog_cancel);
		Button okBtn = (Button) dialog.findViewById(R.id.dialog_ok);
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
		tv_title.setText(R.string.selnevik_reminder);
		tv_content.setText(R.string.selnevik_main_left_log_out_content);
		tv_content.setTextSize(19);
		
		cancleBtn.setTextColor(getResources().getColor(R.color.white));
		okBtn.setTextColor(getResources().getColor(R.color.toggle_offColor));
		
		okBtn.setBackgroundResource(R.drawable.pt180_btn_share_white_selector);
		cancleBtn.setBackgroundResource(R.drawable.selnevik_login_btn_click);
		
		cancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(final View v){
				
				try {
					// A JSONException here is only printed, and the logout continues anyway.
					SystemUtility.psbUserListSub(new ArrayList<>(), getActivity());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Must run before the password is cleared below, because the logout URL is built
				// from the cached username and password.
				sendLogout();
				SystemUtility.isLogout = true;
				// Makes the following onStop clear the password again, since finishing the
				// activity triggers it.
				isLogOut = true;
				// MQTT teardown runs on a separate thread so the click handler does not wait for
				// it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						NativeAgent.destroyAllMqtt();
					}
				}).start();
				MainApplication.AccountManager.clear();
				MainApplication.AccountManager.clear();
				mApp.getCache().setAW1Gid("");
				mApp.getCache().setIP116DeviceId("");
				mApp.getCache().setPassword("");
				mApp.isSendGCMNotifiaction = null;
				stopService();
				dialog.dismiss();
				// Finishing the host activity ends the session screen after the cache has been
				// cleared.
				getActivity().finish();
			}
			
		});
	}
	
	private void stopService(){
		// Both callbacks only log; the logout flow never waits for the push channel to close.
		PushServiceFactory.getCloudPushService().turnOffPushChannel(new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				LOG.e("close cloudchannel success");
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				LOG.e("close cloudchannel failed");
			}
		});
	}
	
	/**
	 * Fire-and-forget GET over the app's SSL socket factory; a failure is ignored, and a success
	 * body is decoded with the platform default charset and logged.
	 */
	private void sendLogout(){
		String url = SystemUtility.userLogout2(mApp.getCache().getUsername(),mApp.getCache().getPassword());
		// 1. 创建HttpClient对象
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());

		httpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int paramInt, Header[] headers, byte[] paramArrayOfByte) {
				String result = new String(paramArrayOfByte);
				LOG.e(result);
			}

			@Override
			public void onFailure(int paramInt, Header[] headers, byte[] paramArrayOfByte, Throwable paramThrowable) {

			}
		});
	}

	OnClickListener editUsernameListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInputFromWindow flips the keyboard each tap, matching the edit-mode toggle
			// below.
			imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
			if (isNameEditable) {
				showEdit(false);
			} else {
				showEdit(true);
			}
		}
	};

	/**
	 * true enables the field, focuses it, puts the cursor at the end and swaps the pencil icon for
	 * the clear icon; false disables the field and restores the pencil. onStop always calls it
	 * with false.
	 */
	private void showEdit(boolean isEdit) {
		if (isEdit) {
			isNameEditable = true;
			userName_ed.setEnabled(true);
			userName_ed.requestFocus();
			userName_ed.findFocus();
			userName_ed.setSelection(userName_ed.getText().length());
			username_edit_iv.setVisibility(View.GONE);
			edit_del.setVisibility(View.VISIBLE);
		} else {
			isNameEditable = false;
			userName_ed.setEnabled(false);
			username_edit_iv.setVisibility(View.VISIBLE);
			edit_del.setVisibility(View.GONE);
		}
	}

	TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the IME Done action leaves edit mode; returning false lets the default editor
			// handling still run.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
				}
				showEdit(false);
			}
			return false;
		}
	};

	private void initView(){
		ImageView background = (ImageView) view.findViewById(R.id.imageView1);
		background.setColorFilter(getResources().getColor(R.color.white));

		RelativeLayout rl_head_icon = (RelativeLayout) view.findViewById(R.id.rl_icon);
		iv_head_icon = (ImageView)view.findViewById(R.id.iv_head_icon);
		iv_head_icon.setOnClickListener(this);
		rl_head_icon.setOnClickListener(this);

		log_out_rl = (RelativeLayout)view.findViewById(R.id.log_out_rl);
		log_out_rl.setOnClickListener(this);
		changpwdBtn = (RelativeLayout) view.findViewById(R.id.changpwdBtn);
		logoutBtn = (Button) view.findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
		changpwdBtn.setOnClickListener(this);
		userName_ed = (EditText) view.findViewById(R.id.User_ed);
		// Added before the nickname text is filled in, so this watcher also sees the initial
		// setText.
		ByteLimitWatcher watcher = new ByteLimitWatcher(userName_ed);
		userName_ed.addTextChangedListener(watcher);
		userName_ed.setOnEditorActionListener(userNameActionListener);
		userName_ed.setEnabled(isNameEditable);
		username_edit_iv = (ImageView)view.findViewById(R.id.username_edit_iv);
		username_edit_iv.setOnClickListener(editUsernameListener);
		edit_del = (ImageView)view.findViewById(R.id.username_edit_del);
		edit_del.setOnClickListener(this);
		String username = mApp.getCache().getUsername();
		TextView email_tv = (TextView) view.findViewById(R.id.email_tv);
		TextView tvMyOrder = (TextView) view.findViewById(R.id.tvMyOrder);
		TextView tvPayMethod = (TextView) view.findViewById(R.id.tvPayMethod);
		delpwdBtn = (RelativeLayout) view.findViewById(R.id.delpwdBtn);
		delpwdBtn.setOnClickListener(this);
		tvMyOrder.setOnClickListener(this);
		tvPayMethod.setOnClickListener(this);
		// The email row keeps its layout text when no username is cached.
		if (username != null)
			email_tv.setText(username);
		String name = mApp.getCache().getUserNickname();
		if (name != null)
			userName_ed.setText(name);

		// Registered after the initial setText, so loading the saved nickname does not write it
		// back or post an event.
		userName_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit stores the current text (an empty field stores "") and posts
				// ViewUpdateHeadIconEvent so other views can refresh.
				if (s.length() > 0){
	               mApp.getCache().setUserNickname(s.toString());
				}else {
					mApp.getCache().setUserNickname("");
				}
				EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_CAPTURE:
			// Capture returns no image in data; the photo was written to tempFile through
			// EXTRA_OUTPUT, so that file is cropped.
			if (getActivity().RESULT_OK == resultCode) {
				starCropPhoto(Uri.fromFile(tempFile));
			}
			break;
		case RESULT_PICK:
			if (getActivity().RESULT_OK == resultCode) {
				starCropPhoto(data.getData());
			}
			break;
		case CROP_PHOTO:
			// The icon changes only on a successful crop that returns an Intent; a cancelled crop
			// leaves it as it was.
			if (getActivity().RESULT_OK == resultCode && data != null) {
				setPicToView(data);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Leaves edit mode and hides the keyboard so the screen is in its resting state when shown
		// again.
		showEdit(false);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// With no cached username the method returns early, so the alias sync, icon upload and
		// password clearing below are all skipped.
		if (mApp.getCache().getUsername() == null
				|| mApp.getCache().getUsername().length() == 0) {
			return;
		}
		String temp = mApp.getCache().getUserNickname();
		if (temp != null) {
			// Example: created with "Tom" and edited to "Tommy" gives a mismatch, so setUserAlias
			// runs and the cache is written with "Tommy".
			if (!temp.equals(name)) {
				SystemUtility.setUserAlias();
				mApp.getCache().setUserNickname(temp);
			}
		}
		if (uri != null && isSetHeadIcon) {
			try {
				SystemUtility.setHeadIcon(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		isSetHeadIcon = false;
		// Set only by a confirmed logout, so the stored password is cleared even if something
		// re-cached it during logout.
		if (isLogOut){
			LOG.e("isLogout...................................");
			mApp.getCache().setPassword("");
		}
	}
	
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindowSelectPic.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					autoObtainCameraPermission();
				}
				break;
			case R.id.btn_pick_photo:
				// ACTION_PICK on the MediaStore images collection; its result Uri goes to the crop
				// step via RESULT_PICK.
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent1, RESULT_PICK);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Anchored at the bottom centre of the activity's RelativeLayout01; clicks go to itemsOnClick.
	 */
	private void showChooseDialog() {
		// 实例化SelectPicPopupWindow
		menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
		// 显示窗口
		menuWindowSelectPic
				.showAtLocation(
						(View) getActivity().findViewById(R.id.RelativeLayout01),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * A null Uri ends the flow silently; otherwise ClipHeaderActivity receives the image and a
	 * side_length of 400, and returns to CROP_PHOTO.
	 */
	public void starCropPhoto(Uri uri) {
		if (uri == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), ClipHeaderActivity.class);
		intent.setData(uri);
		intent.putExtra("side_length", 400);
		startActivityForResult(intent, CROP_PHOTO);
	}

	/**
	 * Filled by onResume from the cached path or by setPicToView from a crop result, and read by
	 * onStop.
	 */
	private Uri uri = null;
	/**
	 * The Intent is the crop result, and its data is the cropped image. The image is shown and
	 * uploaded at once, and upload IO errors are only printed, so the refresh event is still
	 * posted.
	 */
	private void setPicToView(Intent uri) {
		this.uri = uri.getData();
		if (this.uri == null) {
			return;
		}
		iv_head_icon.setImageURI(this.uri);
		try {
			SystemUtility.setHeadIcon(this.uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
	}
	
	/**
	 * Public, so a caller outside this class can report the outcome; a false value shows nothing.
	 */
	public void onBirthCallBack(boolean success){
		if (success){
			showDelHint();
		}
	}
	
	/**
	 * An outside tap does not close it; it shows the cached username as its content and closes
	 * only through its single OK button.
	 */
	private void showDelHint(){
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.aw1_dialog_delhint);
		
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.dialog_back);
		ll.setVisibility(View.VISIBLE); 
		
		Button okBtn = (Button) dialog.findViewById(R.id.dialog_only_ok);
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
		tv_content.setText(mApp.getCache().getUsername());
		
		okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**是否登出账号的标记,true:登出,false:退出程序*/
	private boolean isLogOut = false;
	
	private void autoObtainCameraPermission() {

		// From API 23 both CAMERA and READ_EXTERNAL_STORAGE must be granted at runtime; below that
		// the install-time grant is enough.
		if (Build.VERSION.SDK_INT >= 23) {
			int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

			int checkCallPhonePermission2 = ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.READ_EXTERNAL_STORAGE);
			if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED &&
					checkCallPhonePermission2 == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else {
				// The rationale toast is extra; the request for both permissions follows either
				// way, and its result arrives in onRequestPermissionsResult.
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
					ToastUtil.showToast(R.string.permission_camera3);
				}
				//第一个参数为String类型数组，包含想要请求的权限,第二个参数是请求码，用于标识请求
				requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
						CAMERA_PERMISSIONS_REQUEST_CODE);
			}
		} else {
			takePicture();
		}
	}

	/**
	 * Returns true only when external storage is in the MEDIA_MOUNTED state.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		//requestCode即我们在请求时传入的值，String类型数组，请求的权限。 int类型数组，请求的结果，
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {

			// grantResults follow the request order, so index 0 is CAMERA; an empty array, which
			// arrives when the request is interrupted, falls to the denial toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
				takePicture();
			} else {
				ToastUtil.showToast( R.string.permission_camera1);
			}
		}
	}

	/**
	 * The camera is opened only when external storage is mounted, because tempFile lives there.
	 */
	private void takePicture(){
		if (hasSdcard()){
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// 下面这句指定调用相机拍照后的照片存储的路径
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= 24)
				uri = FileProvider.getUriForFile(getActivity(),"com.chuango.ox.fileprovider",tempFile);
			else
				uri = Uri.fromFile(tempFile);
			// The read-grant flag lets the camera app open the content Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// EXTRA_OUTPUT makes the camera write the full image to tempFile, so the
			// RESULT_CAPTURE branch reads the file instead of the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE);
		}else {
			ToastUtil.showToast(R.string.permission_camera2);
		}
	}
}
