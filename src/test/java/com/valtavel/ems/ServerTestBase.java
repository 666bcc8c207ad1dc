package com.valtavel.ems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavel.ems.Main.UserInformation;
import com.valtavel.hextools.Information.Information;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import emsapi.EmsApiServer;

/**
 * Runs the app under Robolectric against the API stand-in of stubs/, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected EmsApiServer server;
    protected Context context;

    @Before
    public void setUpDevice() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        // Information keeps the time gap in a static field, which outlives one test.
        Information.setServerTimeGap(context, 0);
    }

    @Before
    public void startServer() throws Exception {
        server = EmsApiServer.start(0, Paths.get("stubs/ems-data.txt"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What a scanned registration code stores: the API path, the database and the user. */
    protected void register(String userId) {
        UserInformation.setApiPath(context, server.getApiPath());
        UserInformation.setDBName(context, "EMSDEMO");
        UserInformation.setUserID(context, userId);
    }

    /** Runs the main looper until the condition holds: answers arrive on the app's own threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the given activity starts one of the type, and starts it as Android would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The texts a person sees on the screen, one a line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
