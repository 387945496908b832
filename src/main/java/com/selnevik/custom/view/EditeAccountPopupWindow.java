/*
 * Checks the typed password against the one the popup was built with and, on a match, closes the
 * popup and sends an HTTPS GET to the delete URL with the password in a header. Success needs the
 * JSON reply's "status" to read "200". A reply that cannot be parsed, any other status, or a
 * failed request all count as failure, which shows a toast first. The fragment hears the outcome
 * on every path through deleted.
 */
package com.selnevik.custom.view;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.chuango.ox.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Deletes the signed-in account. The user types the account's password again; when it matches,
 * the cloud is asked to delete the account and EditeAccountFragment.onBirthCallBack hears whether
 * it did (status 200).
 */
public class EditeAccountPopupWindow extends BasePopupWindow {
    private static final Log LOG = Log.getLog();

    private final EditeAccountFragment fragment;
    private final String email;
    private final String password;
    private final EditText pwdEdit;

    public EditeAccountPopupWindow(Activity context, EditeAccountFragment fragment, String email, String password) {
        super(context, R.layout.views_popup_edit_account);
        this.fragment = fragment;
        this.email = email;
        this.password = password;
        ((TextView) mMenuView.findViewById(R.id.views_edit_account_email)).setText(email);
        pwdEdit = (EditText) mMenuView.findViewById(R.id.views_edit_account_pwd);
        setOkCancel();
    }

    @Override
    protected void onOk() {
        // The comparison is exact: no trimming and case-sensitive, so "Secret " does not match
        // "Secret". An empty entry gets its own prompt instead of the mismatch toast.
        String typed = pwdEdit.getText().toString();
        if (typed.length() == 0) {
            ToastUtil.showToast(R.string.selnevik_toast_qingshurumima);
        } else if (!typed.equals(password)) {
            ToastUtil.showToast(R.string.selnevik_toast_status_accounterror);
        } else {
            // The popup closes before the request goes out; the answer arrives later through the
            // handler.
            dismiss();
            sendDelete();
        }
    }

    // The password goes in the "dcsn" header, as for the sign-in.
    private void sendDelete() {
        String url = SystemUtility.deleteUser2(email, "");
        AsyncHttpClient client = new AsyncHttpClient();
        // Starts as the raw password, so that is what gets sent if encoding throws. URLEncoder
        // turns "a b&c" into "a+b%26c".
        String pwd = password;
        try {
            pwd = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("dcsn", pwd);
        client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String status = null;
                try {
                    status = new JSONObject(new String(responseBody)).getString("status");
                } catch (JSONException e) {
                    LOG.e("delete account " + e);
                }
                // A missing "status" key throws in getString and leaves status null, which counts
                // as failure.
                deleted("200".equals(status));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LOG.e("delete account failed " + statusCode);
                deleted(false);
            }
        });
    }

    /**
     * Only failure shows a toast here; what follows a success is left to the fragment.
     */
    private void deleted(boolean success) {
        if (!success) {
            ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
        }
        fragment.onBirthCallBack(success);
    }
}
