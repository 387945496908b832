package com.selnevik.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.chuango.ox.R;
import com.selnevik.aw1.object.Aw1GetdeviceUIDSeri;
import com.selnevik.aw1fragment.AW1APGuideFragment;

/**
 * Hosts the hub's set-up in AP mode: AW1APGuideFragment in frame_root_net_config under a title
 * bar whose close button ends the set-up. The guide, then its success or Wi-Fi problem page,
 * share this activity's fields.
 */
public class Aw1NetConfActivity extends FragmentActivity implements View.OnClickListener {

	/** What the hub answered in AP mode (its uid and the Wi-Fi networks it sees). */
	public Aw1GetdeviceUIDSeri getinfo = new Aw1GetdeviceUIDSeri();
	/** True until the success page has been shown once. */
	public boolean IsShowNormal = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aw1_activity_net_conf);
		findViewById(R.id.image_aw1_delete_close).setOnClickListener(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frame_root_net_config, new AW1APGuideFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
