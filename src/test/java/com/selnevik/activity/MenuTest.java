/*
 * Drives the signed-in main screen's side menu and the sign-in screen's lost-phone link through
 * Robolectric, and checks each result against the cloud service the tests run against. The results
 * checked are a manual downloaded and handed to a PDF viewer, and the version check feeding both
 * the About page and the upgrade offer. They also cover the upgrade package downloaded and handed
 * to the installer, and the cloud sign-in. Each test starts from signedIn or open of the base
 * class, taps views by id, and waits with idleUntil for the fragment, dialog or intent the tap
 * leads to. The helpers find the latest showing dialog with a view, drain started activities up to
 * the first view intent, and read a content URI back byte for byte.
 */
package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chuango.ox.R;
import com.cloud.activity.CloudActivity;
import com.selnevik.AppUpgradeService;
import com.selnevik.MainApplication;
import com.selnevik.SoftWareUpgradeService;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.HelpFragment;
import com.selnevik.fragment.LostMobileFragment;
import com.selnevik.fragment.MoreFragment;
import com.selnevik.fragment.ServiceTermsFragment;
import com.selnevik.fragment.SmanoaHomeFragment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StandIns;

/**
 * The side menu's help, about and cloud rows, and the lost phone's page of the sign-in screen,
 * against the cloud stand-in (its manuals, the app's latest version, the cloud service sign-in).
 */
public class MenuTest extends ScreensTestCase {

    /**
     * Looks the fragment up again on every call, so a lambda given to idleUntil sees a fragment
     * that replaced the one present when the lambda was made.
     */
    private static Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void helpDownloadsTheManualAndOpensIt() throws Exception {
        // The manual's file is removed so no copy from an earlier run is at this path before the
        // tap, and it is removed again at the end.
        File manual = new File("/mnt/sdcard/OX", "help_OX+.pdf");
        manual.delete();
        MainActivity main = signedIn(null);
        main.findViewById(R.id.tvHelp).performClick();
        // The fragment change is not done by the time performClick returns, so the test idles the
        // looper until HelpFragment is in the content frame.
        idleUntil(() -> content(main) instanceof HelpFragment);
        content(main).getView().findViewById(R.id.aw1_help_rl).performClick();
        // Taken right after the tap, the latest dialog is the download's progress dialog, which
        // must still be showing before the looper runs the download.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // viewed idles the looper until a view intent is started, which lets the download finish;
        // only after that does the progress text read 100.0% and the dialog close, so this order
        // of steps is required.
        Intent view = viewed();
        assertEquals("100.0%", ((TextView) progress.findViewById(R.id.login_wifi_others)).getText().toString());
        assertFalse(progress.isShowing());
        assertEquals("application/pdf", view.getType());
        // The manual must be handed over as a content URI of the app's file provider, so this
        // fails if the viewer gets a path on storage instead.
        assertEquals("com.chuango.ox.fileprovider", view.getData().getAuthority());
        // The viewer reads the manual through the provider.
        assertTrue(read(view.getData()).contains("(OX Plus-UM-CN-V1.0.pdf)"));
        manual.delete();
    }

    @Test
    public void aboutTermsAndNewVersion() throws Exception {
        // Robolectric records a started service but does not run it, so the test builds
        // SoftWareUpgradeService with the very intent the main screen started and runs one start
        // command.
        MainActivity main = signedIn(null);
        // The version check the main screen started, run as the system runs it.
        Robolectric.buildService(SoftWareUpgradeService.class, startedService(SoftWareUpgradeService.class))
                .create().startCommand(0, 1);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The check ends when the app's memory cache holds the latest version the cloud reports,
        // 2.1.0, which the About page and the upgrade offer read.
        idleUntil(() -> "2.1.0".equals(app.getMemoryCache().get("LAST_SWVERSION")));

        main.findViewById(R.id.tvAbout).performClick();
        idleUntil(() -> content(main) instanceof MoreFragment);
        View more = content(main).getView();
        // With 2.1.0 in the cache, the About page shows the new-version mark and the version text
        // V2.1.0.
        assertEquals(View.VISIBLE, more.findViewById(R.id.app_new_tv).getVisibility());
        assertEquals("V2.1.0", ((TextView) more.findViewById(R.id.app_version_tv)).getText().toString());

        more.findViewById(R.id.more_aboutus).performClick();
        idleUntil(() -> content(main) instanceof SmanoaHomeFragment);
        assertTrue(texts(content(main).getView()).contains("V 1.0.7"));
        // Back pops each page opened from the About page, returning to MoreFragment before the
        // next row is tapped.
        main.onBackPressed();
        idleUntil(() -> content(main) instanceof MoreFragment);

        content(main).getView().findViewById(R.id.more_service_terms).performClick();
        idleUntil(() -> content(main) instanceof ServiceTermsFragment);
        content(main).getView().findViewById(R.id.more_terms_and_conditions).performClick();
        // The terms page is only recorded as started, so open builds it from that intent to read
        // its title.
        Intent terms = startedActivity(SeviceTermsActivity.class);
        SeviceTermsActivity page = open(SeviceTermsActivity.class, terms);
        assertEquals(app.getString(R.string.selnevik_main_left_about_more_terms_conditions),
                ((TextView) page.findViewById(R.id.terms_title)).getText().toString());
        main.onBackPressed();
        idleUntil(() -> content(main) instanceof MoreFragment);

        // Check for a new version: the offer, then the download of the cloud's package.
        content(main).getView().findViewById(R.id.app_update_rl).performClick();
        // OK on the offer dialog starts AppUpgradeService; its intent carries the version and the
        // cloud's package URL, both checked below.
        shown(R.id.dialog_content).findViewById(R.id.dialog_ok).performClick();
        Intent upgrade = startedService(AppUpgradeService.class);
        assertEquals("2.1.0", upgrade.getStringExtra("lastversion"));
        assertTrue(upgrade.getStringExtra("downloadUrl").endsWith("/files/app-2.1.0.apk"));
    }

    @Test
    public void upgradeDownloadsThePackageForTheInstaller() throws Exception {
        signedIn(null);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The same version check as above, but the offer dialog is expected on the main screen
        // without opening the About page; the test waits for it and checks it names (V2.1.0).
        Robolectric.buildService(SoftWareUpgradeService.class, startedService(SoftWareUpgradeService.class))
                .create().startCommand(0, 1);
        idleUntil(() -> shown(R.id.dialog_content) != null);
        Dialog offer = shown(R.id.dialog_content);
        assertTrue(((TextView) offer.findViewById(R.id.dialog_content)).getText().toString().contains("(V2.1.0)"));
        offer.findViewById(R.id.dialog_ok).performClick();
        Intent start = startedService(AppUpgradeService.class);

        // Robolectric's package manager reads no archive: it is told what a phone reads from the
        // cloud's package, this app signed as the installed one.
        Signature[] signed = {new Signature("30820122")};
        PackageManager pm = app.getPackageManager();
        // The installed package and the archive get the same signatures, so any comparison the
        // service makes between them matches.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = signed;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signed;
        // Robolectric keys archive info by path, so this path must equal exactly the file the
        // service writes under the storage's OX folder.
        shadowOf(pm).setPackageArchiveInfo(SystemUtility.getSDPathPic() + "/OX/\u5c0f\u767d\u770b\u5bb6-2.1.0.apk", archive);

        // The phone's storage is there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // get keeps the service instance, whose private notification is read below.
        AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class, start).create().startCommand(0, 1).get();
        Intent install = viewed();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer reads the package through the provider.
        assertTrue(read(install.getData()).startsWith("PK"));
        // The progress notification went to 100 %, then told the download done, and is gone.
        Field field = AppUpgradeService.class.getDeclaredField("mNotification");
        field.setAccessible(true);
        // contentView is a RemoteViews; applying it into a FrameLayout inflates real views whose
        // progress and text can be read.
        View shown = ((Notification) field.get(service)).contentView.apply(app, new FrameLayout(app));
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.app_upgrade_progressbar)).getProgress());
        assertEquals(app.getString(R.string.app_upgrade_downloaded),
                ((TextView) shown.findViewById(R.id.app_upgrade_progresstext)).getText().toString());
        // A tap on it opens the app.
        Intent tapped = shadowOf(((Notification) field.get(service)).contentIntent).getSavedIntent();
        // The tap's saved intent is resolved through the package manager, so the check holds
        // whether the intent names LoginActivity or reaches it by action and category.
        assertEquals(LoginActivity.class.getName(), pm.resolveActivity(tapped, 0).activityInfo.name);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service cancelled its notification under its public id once the download was handed
        // to the installer.
        assertNull(shadowOf(nm).getNotification(AppUpgradeService.mNotificationId));
    }

    @Test
    public void cloudSignInFromTheMenu() throws Exception {
        MainActivity main = signedIn(null);
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // As after a cloud service sign-in that did not go through at the app's sign-in.
        app.getMemoryCache().set("Cloud_isLogin", "0");
        app.getMemoryCache().set("Cloud_plan", "");
        main.findViewById(R.id.aw1_left_cloud).performClick();
        Intent intent = startedActivity(CloudActivity.class);
        // The row sets Cloud_isLogin to "1" before CloudActivity starts, so the value is already
        // "1" when the activity's intent is read.
        assertEquals("1", app.getMemoryCache().get("Cloud_isLogin"));
        CloudActivity cloud = open(CloudActivity.class, intent);
        assertEquals(EMAIL, ((TextView) cloud.findViewById(R.id.cloud_email)).getText().toString());
        // The plan shown comes from the account on the cloud service, since the cache held an
        // empty plan.
        assertEquals("basic", ((TextView) cloud.findViewById(R.id.cloud_plan)).getText().toString());
        // Signed in now: the row opens the screen at once.
        main.findViewById(R.id.aw1_left_cloud).performClick();
        // With Cloud_isLogin at "1", a second tap starts CloudActivity straight away.
        assertNotNull(startedActivity(CloudActivity.class));
    }

    @Test
    public void lostPhonePageFromTheSignInScreen() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // Two seconds of main-looper time pass the welcome page, as signedIn does, before the
        // sign-in button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.findViewById(R.id.wel_signIn_btn).performClick();
        login.findViewById(R.id.loginLost_Mobile).performClick();
        idleUntil(() -> login.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LostMobileFragment);
        // While the lost-phone page fills the content frame, the sign-in form is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.login_in_rl).getVisibility());
        WebView web = (WebView) login.findViewById(R.id.wv_oauth);
        String url = shadowOf(web).getLastLoadedUrl();
        // The path of the URL the web view loaded is fetched from the cloud service directly; a
        // page containing Lost phone shows the view was pointed at that page.
        assertTrue(StandIns.cloudGet(Uri.parse(url).getPath()).contains("Lost phone"));
        login.findViewById(R.id.back_im).performClick();
        // Back removes the page and shows the sign-in form again.
        idleUntil(() -> login.findViewById(R.id.login_in_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_in_rl).getVisibility());
    }

    /** The last dialog shown that has the view. */
    private static Dialog shown(int id) {
        // Keeps only dialogs that are showing and contain the view, and reduce keeps the last of
        // them; it returns null when none match, which lets idleUntil poll for a dialog not yet
        // shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null)
                .reduce((first, second) -> second).orElse(null);
    }

    /** The next page the app asked another app to show (null after ten seconds). */
    private static Intent viewed() throws InterruptedException {
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i;
            // Takes started activities off Robolectric's queue until the first view intent and
            // discards the other intents taken before it; intents queued after that one stay for
            // later calls.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // ISO-8859-1 turns each byte into one char, so binary content such as the PDF or the
            // package survives for contains and startsWith, where UTF-8 decoding could replace
            // bytes.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
