/*
 * Gives camera screens the MainApplication (set in onCreate, read by getCache), the activity as
 * mContext, and empty click, title and back hooks for subclasses to override. For sharing, each
 * path becomes a content URI from the app's FileProvider authority and is sent with ACTION_SEND or
 * ACTION_SEND_MULTIPLE through a chooser, with read permission granted.
 */
package com.selnevik.ip116.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.base.data.Cache;
import com.selnevik.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the camera's screens: the application, and sharing files with other apps through the
 * app's file provider.
 */
public class IP116sBaseFragment extends Fragment implements View.OnClickListener {

	/** The type a shared recording is offered as. */
	public static final String SHARE_TYPE_VODE = "video/mp4";

	protected MainApplication mApp;
	public Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getCache reads mApp, so it works only from onCreate on.
		mApp = (MainApplication) getActivity().getApplication();
		mContext = getActivity();
	}

	public final Cache getCache() {
		return mApp.getCache();
	}

	@Override
	public void onClick(View v) {
	}

	public void hideActionTitle() {
	}

	public boolean onBack() {
		return false;
	}

	public void shareSingleImage(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri(path));
		share(intent);
	}

	public void shareMultipleImage(List<String> paths, String type) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : paths) {
			uris.add(uri(path));
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType(type);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		share(intent);
	}

	private Uri uri(String path) {
		// getUriForFile throws IllegalArgumentException when the file lies outside the provider's
		// configured paths.
		return FileProvider.getUriForFile(getActivity(), "com.chuango.ox.fileprovider", new File(path));
	}

	private void share(Intent intent) {
		// Without this flag the receiving app could not open the content URIs.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, null));
	}
}
