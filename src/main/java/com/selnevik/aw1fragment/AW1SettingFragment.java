/*
 * Shows the settings menu, whose eight rows each open a sub-settings fragment in the activity's
 * content_frame. Every row and the back button share onClick, which picks the target by view id.
 * switchFragments replaces content_frame with a new instance and adds the step to the back stack,
 * so the back button and onBack both return here by popping it. The title bar belongs to the
 * activity, so initActionTitle restyles it each time this view is created.
 */
package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;

public class AW1SettingFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private final static Log LOG = Log.getLog();

    private View view;
    /*************uiview***********/
    private FragmentManager ftm;
    /**
     * Reassigned in switchFragments, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction ft;

    //RelativeLayout
    private RelativeLayout myHub_rl;
    private RelativeLayout mTitlt_rl;
    private RelativeLayout accessory_rl;
    private RelativeLayout siren_rl;
    private RelativeLayout arm_rl;
    private RelativeLayout delay_rl;
    private RelativeLayout time_rl;
    private RelativeLayout others_rl;
    private RelativeLayout push_message_rl;
    private TextView menuLeftName;
    private ImageButton actionBack, actionRightEdit;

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
        view = inflater.inflate(R.layout.aw1_setting_fragment, null);
        // initView runs first, so ftm is set before any click can reach onClick.
        initView();
        initActionTitle();
        return view;
    }

    private void initActionTitle() {
        // These views come from the activity, not this fragment's layout, so the changes stay
        // after this fragment is replaced.
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(
                R.id.action_title_background);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        actionBack = (ImageButton) getActivity().findViewById(
                R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(
                R.id.action_right_right_image);
        TextView actionName = (TextView) getActivity().findViewById(
                R.id.action_center_title_name);
        actionName.setVisibility(View.VISIBLE);
        actionName.setTextColor(getResources().getColor(R.color.white));
        actionName.setText(R.string.aw1_ip116_set_setting);
        actionBack.setImageResource(R.drawable.smanso_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        // This screen uses no right-side action button.
        actionRightEdit.setVisibility(View.GONE);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();
        myHub_rl = (RelativeLayout) view.findViewById(R.id.my_hub_rl);
        accessory_rl = (RelativeLayout) view.findViewById(R.id.accessory_rl);
        siren_rl = (RelativeLayout) view.findViewById(R.id.siren_rl);
        arm_rl = (RelativeLayout) view.findViewById(R.id.arm_rl);
        delay_rl = (RelativeLayout) view.findViewById(R.id.delay_rl);
        time_rl = (RelativeLayout) view.findViewById(R.id.time_rl);
        others_rl = (RelativeLayout) view.findViewById(R.id.others_rl);
        push_message_rl = (RelativeLayout) view.findViewById(R.id.push_message_rl);
        // Each row routes to onClick, which tells the rows apart by their view id.
        push_message_rl.setOnClickListener(this);
        myHub_rl.setOnClickListener(this);
        accessory_rl.setOnClickListener(this);
        siren_rl.setOnClickListener(this);
        arm_rl.setOnClickListener(this);
        delay_rl.setOnClickListener(this);
        time_rl.setOnClickListener(this);
        others_rl.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {

        // Each tap creates a new fragment instance, so sub-screens do not keep state between
        // visits.
        switch (v.getId()) {
            // Pops the top back-stack entry, returning to whatever screen opened this menu.
            case R.id.action_menuAndback:
                ftm.popBackStack();
                break;
            case R.id.my_hub_rl:
                //MyHub模块
                Fragment myHubFragment = new Aw1SettingMyHubFragment();
                switchFragments(myHubFragment);
                break;
            case R.id.accessory_rl:
                //Accessory模块
                Fragment accessoryFragment = new Aw1SettingAccessoryFragment();
                switchFragments(accessoryFragment);
                break;
            case R.id.siren_rl:
                //Siren模块
                Fragment sirenFragment = new Aw1SettingSirenFragment();
                switchFragments(sirenFragment);
                break;
            case R.id.arm_rl:
                //Timed group模块
                Fragment armFragment = new Aw1TimedGroupFragment();
                switchFragments(armFragment);
                break;
            case R.id.delay_rl:
                //delay模块
                Fragment delayFragment = new Aw1SettingDelayFragment();
                switchFragments(delayFragment);
                break;
            case R.id.time_rl:
                //时间设定界面
                Fragment timeFragment = new Aw1SettingTimeFragment();
                switchFragments(timeFragment);
                break;
            case R.id.others_rl:
                Fragment othersFragmen = new Aw1SettingOthersFragment();
                switchFragments(othersFragmen);
                break;
            case R.id.push_message_rl:
                //事件选择
                Fragment messageFragment = new Aw1PushMessFragment();
                switchFragments(messageFragment);
                break;
            default:
                break;
        }
    }

    /**更改显示的fragment**/
    private void switchFragments(Fragment fragment) {
        // A fresh transaction on each call; commit() schedules the change and does not apply it at
        // once.
        ft = ftm.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        // Recording the replace with a null name lets popBackStack bring this menu back.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBack() {
        // popBackStack runs asynchronously. The back key is taken whether or not the stack had an
        // entry.
        ftm.popBackStack();
        return true;
    }
}
