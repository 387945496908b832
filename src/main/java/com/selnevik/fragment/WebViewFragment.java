package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.chuango.ox.R;

/**
 * A web page, the argument "URL", under the main screen's title bar, which shows the page's title
 * once it has loaded. The back arrow and the back key return to the screen that opened it.
 */
public class WebViewFragment extends SelnevikBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setActionTitle();
		setTitleBar(R.drawable.smanso_ic_back, R.string.app_name);
		WebView webView = new WebView(getActivity());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (getActivity() != null) {
					((TextView) getActivity().findViewById(R.id.action_center_title_name)).setText(view.getTitle());
				}
			}
		});
		webView.loadUrl(getArguments().getString("URL"));
		return webView;
	}

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}
}
