/*
 * Shows a payment-method picker whose PayPal and WeChat Pay rows act as a single-choice toggle:
 * tapping one row shows selnevik_complete_blue on its icon and R.drawable.selnevik_ on the other.
 * onCreateView inflates the layout, then restyles the host activity's shared title bar through
 * initActionTitle. It then looks up the rows and icons and registers this fragment as the click
 * listener, so onClick and setIconStatus can rely on the icon fields being set. The title bar's
 * back button pops the activity's support back stack. A static PayPal configuration is built once,
 * when the class loads, from the environment and client id constants.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuango.ox.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;

public class SelnevikCloudPayMethodFragment extends SelnevikBaseFragment {
    private View view;

    private static final String CONFIG_ENVIRONMENT = "live";
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";


    private static final int REQUEST_CODE_PAYMENT = 1;

    ImageView ivPayPalIcon;
    RelativeLayout rlPayPal;
    ImageView ivWeChatPayIcon;
    RelativeLayout rlWeChatPay;
    ImageView ivOtherPayIcon;
    RelativeLayout rlOtherPay;


    /**
     * Static, so it is built once per class load and shared by every instance; it combines the
     * live environment, the client id and credit-card acceptance.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(CONFIG_ENVIRONMENT)
            .clientId(CONFIG_CLIENT_ID)
            .acceptCreditCards(true);



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout params on the XML root are not resolved against
        // container.
        view = inflater.inflate(R.layout.selnevik_cloud_pay_method_fragment, null);

        // initActionTitle works on the host activity's views, not on view. Any action_* id missing
        // from the activity layout gives a null view and a NullPointerException there.
        initActionTitle();


        ivPayPalIcon = (ImageView) view.findViewById(R.id.ivPayPalIcon);
        rlPayPal = (RelativeLayout) view.findViewById(R.id.rlPayPal);
        // Passing this works because the base fragment acts as a View.OnClickListener; the taps
        // arrive in onClick below.
        rlPayPal.setOnClickListener(this);

        ivWeChatPayIcon = (ImageView) view.findViewById(R.id.ivWeChatPayIcon);
        rlWeChatPay = (RelativeLayout) view.findViewById(R.id.rlWeChatPay);
        rlWeChatPay.setOnClickListener(this);

        ivOtherPayIcon = (ImageView) view.findViewById(R.id.ivOtherPayIcon);
        rlOtherPay = (RelativeLayout) view.findViewById(R.id.rlOtherPay);

        return view;
    }


    private void initActionTitle() {

        setActionTitle();
        RelativeLayout actionbar = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        actionbar.setBackgroundColor(getResources().getColor(R.color.aw1_login_bg));

        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.ic_cloud_back);

        final TextView textView = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        textView.setText(getString(R.string.cloud_payment_method));
        textView.setVisibility(View.VISIBLE);

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        textView.setVisibility(View.VISIBLE);

        ImageView help = (ImageView) getActivity().findViewById(R.id.action_right_right_image);
        help.setVisibility(View.GONE);
    }

    @Override
    public boolean onBack() {
        // Pops the activity's support fragment manager rather than this fragment's own manager.
        // The return value comes from the base class, so that class decides whether the press
        // counts as handled.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        // Views with other ids fall through the switch and change nothing. Example: tapping
        // rlPayPal calls setIconStatus(selnevik_complete_blue, selnevik_), which marks PayPal and
        // clears WeChat Pay in one step.
        switch (v.getId()) {
            case R.id.rlPayPal:
                setIconStatus(R.drawable.selnevik_complete_blue, R.drawable.selnevik_);
                break;
            case R.id.rlWeChatPay:
                setIconStatus(R.drawable.selnevik_, R.drawable.selnevik_complete_blue);
                break;

        }
    }


    /**
     * The first argument goes to PayPal and the second to WeChat Pay. Callers pass
     * selnevik_complete_blue to exactly one of them and R.drawable.selnevik_ to the other.
     */
    private void setIconStatus(int payIcon, int wechatIcon) {
        ivPayPalIcon.setImageResource(payIcon);
        ivWeChatPayIcon.setImageResource(wechatIcon);
    }
}
