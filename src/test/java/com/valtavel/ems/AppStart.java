package com.valtavel.ems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valtavel.ems.Login.LoginScreen;
import com.valtavel.ems.Main.MainActivity;
import com.valtavel.ems.Main.SplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host here, against a running API stand-in: SplashScreen,
 * then each screen it opens, printing the screen and its visible texts. The registration code is
 * handed to the QR scanner as its result, as a camera would.
 * README: mvn -q test-compile exec:exec -Dcode=REGISTRATION_CODE
 */
public class AppStart extends ServerTestBase {

    public static void main(String[] args) {
        System.setProperty("ems.code", args[0]);
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // The stand-in runs on its own (README); the registration code points the app at it.
    @Override
    public void startServer() {
    }

    @Override
    public void stopServer() {
    }

    @Test
    public void run() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        show(splash);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        LoginScreen login = startNext(splash, LoginScreen.class);
        show(login);
        // The registration scanner: its camera is a device, so its result is handed over here.
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        System.out.println("== QR scanner: " + scan.getStringExtra("caption"));
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("data", System.getProperty("ems.code")));
        MainActivity main = startNext(login, MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.gridview) != null
                && ((android.widget.GridView) main.findViewById(R.id.gridview)).getAdapter() != null);
        show(main);
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(visibleTexts(activity));
    }
}
