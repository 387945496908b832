/*
 * Registers with the event bus from onCreate to onDestroy, and loads the share list when its view
 * is built and again on each ViewUpdateShareDevice. loadShares posts {"devices":[]}. The reply
 * goes through fillShares, which rebuilds the application's two collections, and then showShares,
 * which turns them into rows. rows and the adapter's texts are filled in the same order, so a
 * clicked position finds its person and device. These go to MainApplication's static fields before
 * the settings screen opens.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.AMShareDevice;
import com.base.event.ViewUpdateShareDevice;
import com.base.utils.EventBusFactory;
import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "My shares": every person the account shares its devices with, each against each device the
 * account administers. The server's share list (AccountListInfo2) fills the application's lists:
 * getSareList() holds each person's shares, getForSareUserList() the account's own devices that can
 * be shared. A row sets SHARE_USER and SHARE_GID and opens AcessSettingFragment; the list is read
 * again when a share changes (ViewUpdateShareDevice).
 */
public class MySharesFragment extends SelnevikBaseFragment implements AdapterView.OnItemClickListener {

	private ListView list;
	private TextView empty;
	/** The rows: person, device. */
	private final List<String[]> rows = new ArrayList<String[]>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_my_shares, null);
		setActionTitle();
		setTitleBar(R.drawable.smanso_ic_back, R.string.selnevik_main_left_myshares);
		list = (ListView) view.findViewById(R.id.shares_list);
		empty = (TextView) view.findViewById(R.id.shares_empty);
		list.setOnItemClickListener(this);
		loadShares();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	/** Asks for the shares of every device the account administers (no device named). */
	private void loadShares() {
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(new JSONObject().put("devices", new JSONArray()).toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		// Only success is handled; a failed request leaves the lists and the rows as they were.
		client.post(MainApplication.mApp, SystemUtility.AccountListInfo2(), entity, "application/json", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A reply without "devices" gives null, which fillShares treats as no devices:
				// both lists end empty and the empty text shows.
				fillShares(response.optJSONArray("devices"));
			}
		});
	}

	private void fillShares(JSONArray devices) {
		String me = mApp.getCache().getUsername();
		Map<String, List<AMShareDevice>> shares = mApp.getSareList();
		List<AMShareDevice> own = mApp.getForSareUserList();
		// Both collections are cleared in place on every call, so a reload keeps no entries from
		// an earlier reply.
		shares.clear();
		own.clear();
		for (int i = 0; devices != null && i < devices.length(); i++) {
			JSONObject device = devices.optJSONObject(i);
			// A device without a "users" array adds nothing.
			JSONArray users = device.optJSONArray("users");
			for (int j = 0; users != null && j < users.length(); j++) {
				JSONObject u = users.optJSONObject(j);
				String email = u.optString("userEmail");
				AMShareDevice share = new AMShareDevice();
				share.setDeviceId(device.optString("deviceID"));
				share.setDeviceAlias(u.optString("deviceAlias"));
				share.setTimeZone(u.optString("timezone"));
				if (email.equals(me)) {
					// The account's own device: what a new share of it starts from.
					share.setAuth("");
					own.add(share);
					continue;
				}
				share.setUsetEmail(email);
				share.setAuth(u.optString("auth"));
				share.setShareAlias(u.optString("shareAlias"));
				share.setPeriod(u.optString("period"));
				share.setTime(u.optString("time"));
				share.setDay(u.optString("day"));
				// Groups by email: a person with shares of two devices gets one list of two.
				if (!shares.containsKey(email)) {
					shares.put(email, new ArrayList<AMShareDevice>());
				}
				shares.get(email).add(share);
			}
		}
		showShares();
	}

	private void showShares() {
		// The reply may arrive after the screen has gone. The lists are still filled; only the
		// view update is skipped.
		if (getActivity() == null) {
			return;
		}
		rows.clear();
		List<String> texts = new ArrayList<String>();
		// One row per person and own device, shared or not. Two people and three own devices give
		// six rows, with "-" where a person has no share of that device.
		for (Map.Entry<String, List<AMShareDevice>> person : mApp.getSareList().entrySet()) {
			for (AMShareDevice device : mApp.getForSareUserList()) {
				String access = "-";
				String name = person.getKey();
				for (AMShareDevice share : person.getValue()) {
					// A matching share gives the access and, when it has a share alias, the name
					// "alias (email)". If several shares match, the last one wins.
					if (share.getDeviceId().equals(device.getDeviceId())) {
						access = share.getAuth();
						if (share.getShareAlias().length() != 0) {
							name = share.getShareAlias() + " (" + person.getKey() + ")";
						}
					}
				}
				rows.add(new String[]{person.getKey(), device.getDeviceId()});
				texts.add(name + "\n" + device.getDeviceAlias() + ": " + access);
			}
		}
		// The empty text shows when there are no people or no own devices.
		empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, texts));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes rows directly, since the adapter's texts were added in the same order.
		MainApplication.SHARE_USER = rows.get(position)[0];
		MainApplication.SHARE_GID = rows.get(position)[1];
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new AcessSettingFragment())
				.addToBackStack(null).commit();
	}

	/**
	 * Called through the event bus this fragment registers with in onCreate; each change reloads
	 * the whole list from the server.
	 */
	public void onEventMainThread(ViewUpdateShareDevice event) {
		loadShares();
	}

	@Override
	public boolean onBack() {
		// Back is handled here (true) by showToggle, not by popping the back stack.
		showToggle();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so a destroyed fragment receives no more events.
		EventBusFactory.getInstance().unregister(this);
	}
}
