package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chuango.ox.R;

/**
 * A web page, the argument "URL", under the main screen's title bar, which shows the page's title
 * once it has loaded. The back arrow and the back key return to the screen that opened it.
 */
public class WebViewFragment extends SelnevikBaseFragment {

	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initActionTitle();
		WebView webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				title.setText(view.getTitle());
			}
		});
		webView.loadUrl(getArguments().getString("URL"));
		return webView;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		menu.setImageResource(R.drawable.smanso_ic_back);
		menu.setOnClickListener(this);
		title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setText("");
		getActivity().findViewById(R.id.action_right_right_image).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_menuAndback) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}
}
