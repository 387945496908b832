/*
 * Shows a web page from SystemUtility.getWebUrl in a WebView with JavaScript, zoom and
 * wide-viewport settings turned on. While the fragment is resumed, it hides the host activity's
 * login_in_rl panel and shows its content_frame. On stop it reverses this, so the host layout must
 * contain both views. The back icon pops the fragment back stack.
 */
package com.selnevik.fragment;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chuango.ox.R;
import com.selnevik.SystemUtility;

public class LostMobileFragment extends Fragment implements View.OnClickListener {
	private WebView webView;
	private View view;
	private WebSettings mWebSettings;
	private FrameLayout login_fl;
	private View login_in_rl;
	private ImageView selnevikIcon;
	private RelativeLayout login_rl;
	private RelativeLayout login_rl2;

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
		view = inflater.inflate(R.layout.selnevik_frag_lost_mobile, null);
		initView();
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		((ImageView) view.findViewById(R.id.back_im))
				.setColorFilter(getResources().getColor(R.color.white));
		((ImageView) view.findViewById(R.id.back_im)).setOnClickListener(this);
		// Both views are looked up in the host activity rather than in this fragment's layout, so
		// onResume and onStop depend on the activity providing them.
		login_fl = (FrameLayout) getActivity().findViewById(
				R.id.content_frame);
		login_in_rl = (RelativeLayout) getActivity().findViewById(
				R.id.login_in_rl);
		webView = (WebView) view.findViewById(R.id.wv_oauth);
		// Any SSL error cancels the load, so a page with a certificate problem is not shown.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});
		mWebSettings = webView.getSettings();
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setUseWideViewPort(true); // 设定支持viewport
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setBlockNetworkImage(false);
		webView.loadUrl(SystemUtility.getWebUrl());
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	public void onResume() {
		super.onResume();

		login_in_rl.setVisibility(View.GONE);
		login_fl.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_im:
			// Removes the top back-stack entry, which returns to the fragment that was shown
			// before this one.
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		login_in_rl.setVisibility(View.VISIBLE);
		login_fl.setVisibility(View.GONE);
	}

}
