/*
 * A hand-entry form for a Wi-Fi network: name, security type and password. Tapping the security
 * field opens Aw1SettingWifiSecurityFragment on the back stack. That picker stores its choice (0
 * to 3) in the static index and pops back, and onResume then reads index to fill the security text
 * and show or hide the password row. The OK button checks the inputs against index, passes them to
 * sendSetAW1WifiOther, pops the form and resets index to -1. Focus and text listeners keep each
 * field's floating label and its delete or eye button in step with whether the field holds text.
 */
package com.selnevik.aw1fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.FragmentTags;

public class Aw1SettingWifiOtherFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private ImageView mSsidDelBtm, mPwdEyeBtn;
    private FragmentManager fm;// fragment管理器
    private FragmentTransaction ft;
    private EditText ssidEdit, securityEdit, pwdEdit;
    private Button okBtn;
    private TextView ssidText, securityText, pwdText;
    private View view_pwd;
    /**
     * Used only to seed the security field's text in initView.
     */
    private String result = "";
    /**
     * True while the password is masked, so the next tap on the eye button reveals it.
     */
    private boolean isChecked = true;
    /**
     * Security choice shared through a static field, so it outlives the form's view while the
     * picker replaces it. -1 means none chosen; 0 to 3 map to NONE, WEP, WPA and WPA2 in onResume.
     */
    public static int index = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs on first display and again when the picker pops back. This is the point where a new
     * index value reaches the form. It relies on initView having set every view field.
     */
    public void onResume() {
        super.onResume();

        // A password already in the field brings back its label, eye button and divider, and the
        // SSID delete button is hidden.
        if (pwdEdit.getText().toString().length()>0){
            pwdText.setVisibility(View.VISIBLE);
            mPwdEyeBtn.setVisibility(View.VISIBLE);
            view_pwd.setVisibility(View.VISIBLE);
            mSsidDelBtm.setVisibility(View.GONE);
        }
        if (index != -1) {
            switch (index) {
            // NONE needs no password, so the password field, label, divider and eye button are all
            // hidden. OK then only requires an SSID.
            case 0:
                securityEdit.setText("NONE");
                securityText.setVisibility(View.VISIBLE);
                pwdEdit.setVisibility(View.GONE);
                view_pwd.setVisibility(View.GONE);
                pwdText.setVisibility(View.GONE);
                mPwdEyeBtn.setVisibility(View.GONE);
                break;
            // The password-based types show the field and divider. The label and eye button stay
            // as the password listeners last set them.
            case 1:
                securityEdit.setText("WEP");
                securityText.setVisibility(View.VISIBLE);
                pwdEdit.setVisibility(View.VISIBLE);
                view_pwd.setVisibility(View.VISIBLE);
                break;
            case 2:
                securityEdit.setText("WPA");
                securityText.setVisibility(View.VISIBLE);
                pwdEdit.setVisibility(View.VISIBLE);
                view_pwd.setVisibility(View.VISIBLE);
                break;
            case 3:
                securityEdit.setText("WPA2");
                securityText.setVisibility(View.VISIBLE);
                pwdEdit.setVisibility(View.VISIBLE);
                view_pwd.setVisibility(View.VISIBLE);
                break;
            }
        } else {
            // With no choice made (first open, or after the title back button reset index), the
            // security field is left empty.
            securityEdit.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's support manager is used, so later replace and pop calls act on the
        // activity's content_frame stack.
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_wifi_other, null);
        initView(view);
        initActionTitle();
        return view;
    }

    /**
     * Restyles the activity's shared title bar rather than this fragment's view. That bar needs to
     * hold these ids. It sets a white back icon and title, hides the right button, and routes back
     * taps to onClick.
     */
    private void initActionTitle() {
        RelativeLayout titleBackground = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        titleBackground.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));
        ImageButton actionmenuAndback = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionright = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView actiontitleView = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actiontitleView.setVisibility(View.VISIBLE);
        actiontitleView.setTextColor(getResources().getColor(R.color.white));
        actiontitleView.setText(R.string.selnevik_others);
        actionmenuAndback.setImageResource(R.drawable.smanso_ic_back);
        actionmenuAndback.setColorFilter(getResources().getColor(R.color.white));
        actionright.setVisibility(View.GONE);

        actionmenuAndback.setOnClickListener(this);
    }

    private void initView(View view) {
        ssidText = (TextView) view.findViewById(R.id.text_ssid);
        ssidEdit = (EditText) view.findViewById(R.id.edit_ssid);
        securityText = (TextView) view.findViewById(R.id.text_security);
        securityEdit = (EditText) view.findViewById(R.id.edit_security);
        pwdText = (TextView) view.findViewById(R.id.text_pwd);
        pwdEdit = (EditText) view.findViewById(R.id.edit_pwd);
        view_pwd=(View)view.findViewById(R.id.edit_pwd_view);

        // Labels start INVISIBLE, which keeps their layout space, while the delete and eye buttons
        // start GONE.
        ssidText.setVisibility(View.INVISIBLE);
        securityText.setVisibility(View.INVISIBLE);
        pwdText.setVisibility(View.INVISIBLE);

        securityEdit.setOnClickListener(this);
        securityEdit.setText(result);

        mSsidDelBtm = (ImageView) view.findViewById(R.id.btn_del_ssid);
        mSsidDelBtm.setVisibility(View.GONE);
        mSsidDelBtm.setOnClickListener(this);

        mPwdEyeBtn = (ImageView) view.findViewById(R.id.btn_pwd_eye);
        mPwdEyeBtn.setVisibility(View.GONE);
        mPwdEyeBtn.setOnClickListener(this);

        okBtn = (Button) view.findViewById(R.id.btn_aw1_ok);
        okBtn.setOnClickListener(this);

        ssidEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the label and delete button appear only if the SSID has text.
                // On losing focus only the delete button is hidden, so the label stays.
                if (hasFocus) {
                    if (ssidEdit.getText().toString().length() > 0) {
                        ssidText.setVisibility(View.VISIBLE);
                        mSsidDelBtm.setVisibility(View.VISIBLE);
                    } else {
                        ssidText.setVisibility(View.INVISIBLE);
                        mSsidDelBtm.setVisibility(View.GONE);
                    }
                } else {
                    mSsidDelBtm.setVisibility(View.GONE);
                }
            }
        });

        ssidEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Tracks the length on every edit. For example, deleting the last character hides
                // both the label and the delete button, and typing one character shows them again.
                if (ssidEdit.getText().toString().length() > 0) {
                    ssidText.setVisibility(View.VISIBLE);
                    mSsidDelBtm.setVisibility(View.VISIBLE);
                } else {
                    ssidText.setVisibility(View.INVISIBLE);
                    mSsidDelBtm.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same rule as the SSID focus listener, applied to the password label and eye
                // button.
                if (hasFocus) {
                    if (pwdEdit.getText().toString().length() > 0) {
                        pwdText.setVisibility(View.VISIBLE);
                        mPwdEyeBtn.setVisibility(View.VISIBLE);
                    } else {
                        pwdText.setVisibility(View.INVISIBLE);
                        mPwdEyeBtn.setVisibility(View.GONE);
                    }
                } else {
                    mPwdEyeBtn.setVisibility(View.GONE);
                }
            }
        });

        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pwdEdit.getText().toString().length() > 0) {
                    pwdText.setVisibility(View.VISIBLE);
                    mPwdEyeBtn.setVisibility(View.VISIBLE);
                } else {
                    pwdText.setVisibility(View.INVISIBLE);
                    mPwdEyeBtn.setVisibility(View.GONE);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Clearing index before leaving makes the next opening of the form start with an empty
        // security field.
        case R.id.action_menuAndback:
            index = -1;
            fm.popBackStack();
            break;

        case R.id.btn_aw1_ok:
            String ssid = ssidEdit.getText().toString();
            String sec = securityEdit.getText().toString();
            String pwd = pwdEdit.getText().toString();

            // OK does nothing until a security type is chosen. For types 1 to 3, both SSID and
            // password must be non-empty: with index 2, SSID "Home" and an empty password, nothing
            // is sent and the form stays. For type 0 only the SSID is checked.
            if ((index != -1)) {
                if ((ssid != null && pwd != null && !"".equals(ssid) && !"".equals(pwd)
                        && (0 != index))) {
                    // sec is the displayed type text, such as "WPA". After sending, the form is
                    // popped and index is reset for the next entry.
                    sendSetAW1WifiOther(ssid, sec, pwd);
                    fm.popBackStack();
                    index = -1;
                } else if((0 == index)&&(ssid != null&&!"".equals(ssid))  ){
                    sendSetAW1WifiOther(ssid, sec, pwd);
                    fm.popBackStack();
                    index=-1;
                }

            }

            break;

        case R.id.btn_del_ssid:
            ssidEdit.setText("");
            break;
        case R.id.btn_pwd_eye:
            // Switches between a visible-password and a masked-password input type, swapping the
            // eye icon and flipping isChecked to match.
            if (isChecked) {
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mPwdEyeBtn.setImageResource(R.drawable.aw1c_eye02);
                isChecked = false;
            } else {
                pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mPwdEyeBtn.setImageResource(R.drawable.aw1c_eye01);
                isChecked = true;
            }
            // Moves the cursor back to the end of the text after the input type has been changed.
            pwdEdit.setSelection(pwdEdit.getText().length());
            break;
        case R.id.edit_security:
            // The picker replaces this form and is added to the back stack, so its popBackStack
            // returns here and onResume applies the new index.
            Aw1SettingWifiSecurityFragment lFragment = new Aw1SettingWifiSecurityFragment();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, lFragment, FragmentTags.AW1S_WIFI_SECURITY);
            ft.addToBackStack(null);
            ft.commit();
            break;
        }
    }

    @Override
    public boolean onBack() {
        fm.popBackStack();
        return true;
    }
}
