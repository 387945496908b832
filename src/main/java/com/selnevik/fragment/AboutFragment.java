/*
 * Shows the About page inside the activity's content frame. onCreateView inflates the layout,
 * restyles the title bar that belongs to the host activity, and sends clicks on the back button
 * and both rows to one onClick. Every page that shows reuses the same title-bar widgets, so this
 * page must reset their image, colours, text and listener itself. Clicking the home row puts
 * SmanoaHomeFragment into content_frame with a fade and a back-stack entry, so Back returns here.
 */
package com.selnevik.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;

/******************************************
  * 用于显示关于应用的信息
  * 包含：1、应用软件更新
  *       2、跳转到官网
******************************************/
public class AboutFragment extends SelnevikBaseFragment implements View.OnClickListener{

	/** 放置该页面所有view的view */
	private View view;
	/** 跳转到官网 */
	private RelativeLayout selnevik_home_rl;
	/** 更新客户端 */
	private RelativeLayout app_update_rl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, not just the first one, so it is applied again when this page comes
		// back from the back stack.
		setTouchModeAboveNone();
	}
	
	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setActionTitle();
		// Inflated with no parent, so the root's layout_ attributes are not resolved against
		// container; the FragmentManager attaches the returned view itself.
		view = inflater.inflate(R.layout.selnevik_frag_about, null);
		initActionTitle();
		hideMainBottom();
		// Must come after the inflate above, because initView looks its rows up in view.
		initView();
		return view;
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		selnevik_home_rl = (RelativeLayout) view.findViewById(R.id.selnevik_home_rl);
		selnevik_home_rl.setOnClickListener(this);
		app_update_rl = (RelativeLayout) view.findViewById(R.id.app_update_rl);
		app_update_rl.setOnClickListener(this);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initActionTitle(){
		setActionTitle();
		// Looked up through the activity, not view, because the title bar is part of the activity
		// layout. An id missing there gives null and throws on the next call.
		RelativeLayout bg = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
		bg.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
		ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		menu.setImageResource(R.drawable.ip116s_ic_back);
		menu.setColorFilter(getResources().getColor(R.color.white));
		// Replaces whatever listener the previous page set on this shared button, so its clicks
		// now reach this fragment's onClick.
		menu.setOnClickListener(this);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.selnevik_main_left_about);
		title.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// The title-bar button and both rows share this handler, and the view id picks the action.
		switch(v.getId()){
		case R.id.action_menuAndback:
			showToggle();
			break;
		case R.id.selnevik_home_rl:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, new SmanoaHomeFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// With the back-stack entry, Back pops the home fragment and restores this page.
			// commit only schedules the change, which runs later on the main thread.
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.app_update_rl:
			
			break;
		}
	}
	
	/**
	 * 跳转到WebViewFragment显示网页
	 * @param url 网页地址
	 */
	private void startWebFragment(String url){
		FragmentManager fm = getActivity().getSupportFragmentManager(); 
		FragmentTransaction ft = fm.beginTransaction(); 
		WebViewFragment test = new WebViewFragment();
		Bundle args = new Bundle();
		// The address goes under the "URL" key, which must match the key the receiving fragment
		// reads from its arguments.
		args.putString("URL", url);
		test.setArguments(args);
		ft.replace(R.id.content_frame, test);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

}
