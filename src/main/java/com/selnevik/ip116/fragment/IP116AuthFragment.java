/*
 * Shows a home screen with a fixed device image on a background colored from ip116_titleBack, and
 * sets up the host activity's shared title bar so that only its left button shows. Tapping that
 * left button and the back action both call IP116Finish and then still defer to the parent's
 * handlers.
 */
package com.selnevik.ip116.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chuango.ox.R;

public class IP116AuthFragment extends IP116sSettingBaseFragment implements
		OnClickListener {
	private View view;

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
		// With a null root, the layout's own root layout parameters are not resolved against the
		// container.
		view = inflater.inflate(R.layout.aw1_auth_home, null);
		// The title views are looked up on the activity, not on this fragment's view, so the
		// activity layout must already hold them when onCreateView runs.
		initActionTitle();
		
		ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
		iv.setImageResource(R.drawable.ip116s_ip116_0);
		
		LinearLayout auth_back=(LinearLayout) view.findViewById(R.id.auth_back);
		int cl = getResources().getColor(R.color.ip116_titleBack);
		auth_back.setBackgroundColor(cl);//主页背景色
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageView ivTitle = (ImageView) getActivity().findViewById(
				R.id.ip116s_title_center_imgv);
		ImageButton actionLeft = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		ImageButton actionRight = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);
		ivTitle.setImageResource(R.drawable.ip116_video_logo_chuango);

		actionRight.setImageResource(R.drawable.aw1_h_nav);
		actionLeft.setImageResource(R.drawable.ip116_btn_main);
		// Images are set on the right button and the center logo, but both are then hidden,
		// leaving the left button as the only visible title control.
		actionRight.setVisibility(View.GONE);
		ivTitle.setVisibility(View.GONE);
		actionLeft.setVisibility(View.VISIBLE);
		actionLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			IP116Finish();
			break;

		default:
			break;
		}
		// The parent's onClick runs for every click, including right after IP116Finish.
		super.onClick(v);
	}

	/**
	 * 返回按键响应事件，重写父类方法 onBack()
	 */
	public boolean onBack() {
		// IP116Finish runs before the parent's onBack, whose return value is passed through
		// unchanged.
		IP116Finish();
		return super.onBack();
	}


	@Override
	public void onResume() {
		super.onResume();
	}


}
