package com.selnevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.EventBusFactory;
import com.chuango.ox.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's tests run in one Robolectric sandbox (default configuration only), since the native
 * stand-in can be bound to one class loader. MainApplication installs ACRA's crash handler, which
 * would end the test JVM on an uncaught exception in any thread: the tests keep it out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void keepCrashHandlerOut() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Robolectric drops the main looper's messages between tests: a main-thread delivery of the
     * event bus left pending would keep it from handing on any more, so it gets one again.
     */
    @Before
    public void wakeEventBus() throws Exception {
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Handler handler = (Handler) poster.get(EventBusFactory.getInstance());
        handler.sendMessage(handler.obtainMessage());
    }

    /**
     * Runs the main looper, its clock going with the real one, until done (for at most ten
     * seconds): loopj's replies and the app's handlers, delayed ones too, arrive there.
     */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * The texts a person sees in the view tree, in layout order: those of the text views shown (a
     * password as its dots, an empty field as its hint in brackets).
     */
    protected static String texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return String.join(" | ", out);
    }

    private static void collectTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            TransformationMethod shown = tv.getTransformationMethod();
            if (text.length() == 0 && tv.getHint() != null) {
                out.add("[" + tv.getHint() + "]");
            } else if (text.length() != 0) {
                out.add((shown == null ? text : shown.getTransformation(text, tv)).toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Signs in on LoginActivity as a person does: Sign in on the welcome page, then the form. */
    protected static void signIn(Activity login, String email, String password, boolean remember) {
        login.findViewById(R.id.wel_signIn_btn).performClick();
        ((EditText) login.findViewById(R.id.loginEditEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginEditPass)).setText(password);
        CheckBox box = (CheckBox) login.findViewById(R.id.loginSaveCheckbox);
        if (box.isChecked() != remember) {
            box.performClick();
        }
        login.findViewById(R.id.loginBtnLogin).performClick();
    }

    /**
     * The intent of the next activity of the class the app starts, once it has (null after ten
     * seconds); the activities it starts before that one are passed over.
     */
    protected static Intent startedActivity(Class<? extends Activity> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next service of the class that the app started (null after ten seconds). */
    protected static Intent startedService(Class<? extends Service> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
