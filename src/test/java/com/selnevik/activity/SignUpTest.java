/*
 * Drives the e-mail, code and result screens in turn, passing each started intent to the next
 * screen, and then reads the cloud's stored account text through StandIns.cloudGet to check what
 * the flow wrote. The cache's sign-up flag picks which path codeSteps takes: true makes a new
 * account, false sets a new password on an existing one. A separate test signs in a fresh account
 * with a running PushMsgService and follows it through the privacy terms to the main screen.
 */
package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.base.mqttServer.PushMsgService;
import com.chuango.ox.R;
import com.selnevik.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.StandIns;

/**
 * A new account and a new password through SignUpEmailActivity, SignUpCodeActivity (the code the
 * cloud stand-in sent) and SignUpOKActivity; the privacy agreement a first sign-in asks for.
 */
public class SignUpTest extends ScreensTestCase {
    private MainApplication app;

    @Before
    public void app() {
        // The running application, whose cache holds the sign-up flag that the tests set before
        // codeSteps.
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The account's state on the cloud stand-in. */
    private static String account(String email) {
        // Checked failures are rethrown unchecked, so the idleUntil conditions can call this
        // inside a lambda.
        try {
            // The reply is plain text; the tests only look for substrings such as
            // "\"password\":\"neo-pass\"".
            return StandIns.cloudGet("/stub/account?email=" + email);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The steps from the e-mail to SignUpOKActivity; what that screen shows. */
    private String codeSteps(String email, String password) throws Exception {
        Activity first = open(SignUpEmailActivity.class, null);
        ((EditText) first.findViewById(R.id.signUpEditEmail)).setText(email);
        // In sign-up mode service_icon2 is tapped before Next; the reset path leaves it alone.
        if (app.getCache().isSignUpEnabled()) {
            first.findViewById(R.id.service_icon2).performClick();
        }
        first.findViewById(R.id.signUpNext).performClick();
        // Next must start SignUpCodeActivity at once and pass the e-mail under the "email" extra.
        Intent intent = startedActivity(SignUpCodeActivity.class);
        assertEquals(email, intent.getExtras().getString("email"));

        // The code typed in is the one the cloud holds for this e-mail, fetched through
        // /stub/code; both password fields get the same value.
        Activity code = open(SignUpCodeActivity.class, intent);
        ((EditText) code.findViewById(R.id.signUpEditCode)).setText(StandIns.cloudGet("/stub/code?email=" + email));
        ((EditText) code.findViewById(R.id.signUpEditPass)).setText(password);
        ((EditText) code.findViewById(R.id.signUpEditPass2)).setText(password);
        code.findViewById(R.id.signUpCodeNext).performClick();
        // The code screen's Next must start SignUpOKActivity; its intent opens that screen.
        intent = startedActivity(SignUpOKActivity.class);
        assertNotNull(intent);
        Activity ok = open(SignUpOKActivity.class, intent);
        // Returns all the text in the result window, so each test can look for its own success
        // string.
        return texts(ok.getWindow().getDecorView());
    }

    @Test
    public void signUpMakesTheAccount() throws Exception {
        // Sign-up mode: a new e-mail, and the result screen should congratulate.
        app.getCache().setSignUpEnabled(true);
        String shown = codeSteps("neo@home.example", "neo-pass");
        assertTrue(shown, shown.contains(app.getString(R.string.selnevik_email_sinup_congratulations)));
        // The password typed on the code screen is what the cloud now stores for the new account.
        assertTrue(account("neo@home.example").contains("\"password\":\"neo-pass\""));
        // SignUpOKActivity records the privacy terms the sign-up accepted.
        idleUntil(() -> !account("neo@home.example").contains("\"prvt\":\"\""));
        // The prvt field is checked again after the wait, so a timed-out wait still fails here.
        assertTrue(!account("neo@home.example").contains("\"prvt\":\"\""));
    }

    @Test
    public void resetSetsANewPassword() throws Exception {
        // Reset mode on an existing account: the result screen names a new password.
        app.getCache().setSignUpEnabled(false);
        String shown = codeSteps("guest@home.example", "guest-pass-2");
        assertTrue(shown, shown.contains(app.getString(R.string.selnevik_email_sinup_ok_new_password)));
        assertTrue(account("guest@home.example").contains("\"password\":\"guest-pass-2\""));
    }

    @Test
    public void firstSignInAsksForThePrivacyAgreement() throws Exception {
        // Only this test signs in, so it builds its own push service and destroys it at the end.
        ServiceController<PushMsgService> push = Robolectric.buildService(PushMsgService.class).create();
        Activity login = open(LoginActivity.class, null);
        // An account with no prvt value yet; the sign-in must stop at the terms screen instead of
        // MainActivity.
        signIn(login, "new@home.example", "new-pass", false);
        Intent intent = startedActivity(SeviceTermsActivity.class);
        // isService "0" is the value the terms screen gets on this sign-in path.
        assertEquals("0", intent.getStringExtra("isService"));
        Activity terms = open(SeviceTermsActivity.class, intent);
        assertTrue(texts(terms.getWindow().getDecorView()).contains(app.getString(R.string.selnevik_privacy_agreement)));
        // Agreeing goes straight on to MainActivity and has the cloud store a non-empty prvt.
        terms.findViewById(R.id.terms_agree).performClick();
        // The agreement is recorded and the sign-in goes on to the main screen.
        assertNotNull(startedActivity(MainActivity.class));
        assertTrue(!account("new@home.example").contains("\"prvt\":\"\""));
        push.destroy();
    }
}
