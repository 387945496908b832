/*
 * Builds the "About" screen with entries for the about page, the terms of service and an app
 * upgrade. When the view is created, the fragment styles the host activity's title bar and wires
 * its clicks. It then reads the cached latest version and download URL and uses checkNewVersion to
 * decide whether the upgrade row shows a "new" badge and accepts clicks. A click on that row opens
 * a confirm dialog. Confirming asks for install permission on Android O and later, then starts
 * AppUpgradeService with the cached URL and version.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.AppUpgradeService;
import com.selnevik.SystemUtility;

/**
 * 本类实现功能：
 * 1、菜单里的"关于"界面入口和“服务条款”界面入口；
 * 2、“检测新版本”的入口,用以更新app；
 */
public class MoreFragment extends SelnevikBaseFragment implements OnClickListener{
	/**
	 * Inflated layout; initActionTitle looks up the row views in it, so it must be assigned before
	 * that method runs.
	 */
	private View view;
	private RelativeLayout rl;
	private RelativeLayout rl_service;
	private RelativeLayout appUpgradelayout;//app升级
	private TextView appNewTv;
	private TextView appVersionTv;
	private String version;//版本
	/**
	 * Download link read from the memory cache under "APK_URL" and passed unchanged to
	 * AppUpgradeService as "downloadUrl".
	 */
	private String apk_url;
	/**
	 * Newest known version, read from the memory cache under "LAST_SWVERSION"; an empty string
	 * means no update information is available.
	 */
	private String last_version;
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult does not read it.
	 */
	private static final int INSTALL_PACKAGES_REQUESTCODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setActionTitle();
		// Inflates without a parent, so the layout's root layout params are not applied against
		// the container.
		view = inflater.inflate(R.layout.selnevik_frag_more, null);
		// Called after the inflate because it calls view.findViewById, and view would still be
		// null before the assignment.
		initActionTitle();//提示栏
		hideMainBottom();
		return view;
	}
	private void initActionTitle() {
		setActionTitle();
		((RelativeLayout)getActivity().findViewById(R.id.action_title_background)).setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
		ImageButton titleBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		titleBack.setImageResource(R.drawable.smanso_ic_back);
		titleBack.setColorFilter(getResources().getColor(R.color.white));
		titleBack.setOnClickListener(this);
		TextView btntext = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		btntext.setVisibility(View.VISIBLE);
		btntext.setText(R.string.selnevik_main_left_about);
		btntext.setTextColor(getResources().getColor(R.color.white));
		ImageButton indetifayBtn = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		indetifayBtn.setVisibility(View.GONE);
		
		ImageView titelImage = (ImageView) view.findViewById(R.id.imageView1);
		//关于
		rl=(RelativeLayout) view.findViewById(R.id.more_aboutus);
		rl.setOnClickListener(this);
		rl_service = (RelativeLayout)view.findViewById(R.id.more_service_terms);
		rl_service.setOnClickListener(this);
		appUpgradelayout = (RelativeLayout) view.findViewById(R.id.app_update_rl);
		appUpgradelayout.setOnClickListener(this);
		appNewTv=(TextView) view.findViewById(R.id.app_new_tv);
		appVersionTv = (TextView) view.findViewById(R.id.app_version_tv);
		// The installed version, shown as the "V" label when no newer version is cached.
		version = SystemUtility.getAppVersion();
		last_version = mApp.getMemoryCache().get("LAST_SWVERSION");
		apk_url = mApp.getMemoryCache().get("APK_URL");
		// checkNewVersion also writes the version label text, so the visibility set here decides
		// whether that text is seen at all.
		if (checkNewVersion(last_version)) {
			appNewTv.setVisibility(View.VISIBLE);
			appUpgradelayout.setClickable(true);
		} else {
			appNewTv.setVisibility(View.GONE);
			appUpgradelayout.setClickable(false);
			appVersionTv.setVisibility(View.GONE);
		}
	}
	/**
	 * Returns true only when a cached version compares as newer than the installed version name.
	 * For example, if compareVersion gives 1 or more for "2.1" against "2.0", the label becomes
	 * "V2.1" and the badge is shown.
	 */
	private boolean checkNewVersion(String last_version){
		boolean b;
		if ("".equals(last_version)) {//是否有可用的最新版本信息,若没有可用信息显示当前的版本信息
			appVersionTv.setText("V" + version);
			b = false;
		}else {
			// Compares against the version name from the activity's package info, not against the
			// version field read earlier.
			long isExists =  SystemUtility.compareVersion(last_version, SystemUtility.getAppVersionName(getActivity()));
			if (isExists>=1) {
				appVersionTv.setText("V" + last_version);
				b = true;
			}else if (version.equals(last_version)) {
				b = false;
			}else {
				b = false;
			}
		}
		return b;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back arrow in the shared title bar, which initActionTitle points at this fragment.
		case R.id.action_menuAndback:
			showToggle();
			break;
		case R.id.app_update_rl://是否更新
			appUpgrade();
			break;
		case R.id.more_aboutus://关于
			SmanoaHomeFragment homeFragment=new SmanoaHomeFragment();
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, homeFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Adding the transaction to the back stack is what lets onBack's popBackStack return
			// to this screen.
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.more_service_terms:
			ServiceTermsFragment serviceFragment = new ServiceTermsFragment();
			FragmentTransaction ft1 = getFragmentManager().beginTransaction();
			ft1.replace(R.id.content_frame, serviceFragment);
			ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft1.addToBackStack(null);
			ft1.commit();
			break;
		default:
			break;
		}
	}
	private void checkIsAndroid() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Install permission is only requested on API 26 and later.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
			//先判断有没有权限
			if (ContextCompat.checkSelfPermission(this.getActivity(),
					Manifest.permission.REQUEST_INSTALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
				boolean canGoOne = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
						Manifest.permission.CAMERA);
				// The request is asynchronous, so the caller goes on to start the download service
				// before the user answers.
				requestPermissions(new String[]{
						Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
			}
		}
	}
	private void appUpgrade(){
		final Dialog dialog  =new Dialog(getActivity(), R.style.dialog);
		// The dialog is shown before its window is sized and given content; the layout is applied
		// to the window that is already showing.
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_formatsd_dialog);
		LinearLayout layout=(LinearLayout) dialog.findViewById(R.id.prv_background);
		// The shared dialog layout is reused: one section is hidden and the back section is shown.
		layout.setVisibility(View.GONE);
		LinearLayout layout_back=(LinearLayout) dialog.findViewById(R.id.dialog_back);
		layout_back.setVisibility(View.VISIBLE);
		Button canceBtn =(Button) dialog.findViewById(R.id.dialog_cancel);
		Button confirmBtn =(Button) dialog.findViewById(R.id.dialog_ok);
		TextView dialog_title=(TextView) dialog.findViewById(R.id.dialog_title);
		TextView dialog_content=(TextView) dialog.findViewById(R.id.dialog_content);
		dialog_title.setText(R.string.selnevik_reminder);
		dialog_content.setText("有新的版本 (V"+ last_version+ ") 可以升级，立即升级还是稍后？");
		dialog_content.setTextSize(15);
		confirmBtn.setTextColor(getResources().getColor(R.color.white));
		canceBtn.setTextColor(getResources().getColor(R.color.toggle_offColor));
		canceBtn.setBackgroundResource(R.drawable.pt180_btn_share_white_selector);
		confirmBtn.setBackgroundResource(R.drawable.selnevik_login_btn_click);
		confirmBtn.setText("立即升级");
		canceBtn.setText("稍后");
		canceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmBtn.setOnClickListener(new OnClickListener() {//升级app
			@Override
			public void onClick(View v) {
				checkIsAndroid();
				Intent intent = new Intent(getActivity(), AppUpgradeService.class);
				intent.putExtra("downloadUrl", apk_url);
				intent.putExtra("lastversion", last_version);
				// On Android O and later, the service is started as a foreground service, because
				// background service starts are restricted there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					getActivity().startForegroundService(intent);
				}else {
					getActivity().startService(intent);
				}
				dialog.dismiss();
			}
		});
	}
	@Override
	public boolean onBack() {
		// Pops the transaction that opened this fragment, restores the toggle, and then defers to
		// the base class for the return value.
		getFragmentManager().popBackStack();
		showToggle();
		return super.onBack();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume, so the touch mode is set again when the user comes back from
		// the about or terms page.
		setTouchModeAboveNone();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
