package launcher;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: Robolectric stands in for the device. It opens the app's launcher activity through the
 * manifest's launch intent and the real Application, prints the texts on the screen and saves a screenshot under
 * target/. -Dclick=a,b,... then taps views one after another (an id name, or text=Label) and follows each activity that
 * a tap starts, printing and saving the screen after every step; a step wait=N lets the device run for N seconds (a
 * speed test started on tab 0 runs against speed.SpeedStart's local server). The device is a 360x800 dp phone that has
 * installed the app with its normal permissions, and whose user has allowed location access.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = maps.ShadowMapView.class, qualifiers = "w360dp-h800dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgramStart {
    private static final String PACKAGE = "meteor.test.and.grade.internet.connection.speed";
    private static speed.SpeedStart speedStart;

    @Test
    public void start() throws Exception {
        // the install grants the manifest's normal permissions before the app first starts (the application is made
        // lazily, at its first use below); the dangerous ones stay the user's choice
        for (String permission : new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE}) {
            ShadowInstrumentation.getInstrumentation().getUiAutomation().grantRuntimePermission(PACKAGE, permission);
        }
        Context context = RuntimeEnvironment.getApplication();
        // the measurement SDK, started by the Application, tells whether its registration took its key
        com.raltatia.sdk.framework.AnalyticsSDK.getInstance().registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                System.out.println("   measurement SDK registration: "
                        + (intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", false) ? "accepted" : "refused"));
            }
        }, new IntentFilter("SdkDeploymentKeyBroadcast"));
        // the user allows the location access that the welcome screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        maps.MapsStart.prepare(context);
        speedStart = new speed.SpeedStart(RuntimeEnvironment.getApplication(), 10 * 60_000L);
        System.out.println("   speed-test server: " + speedStart.server.url() + ", report endpoint: " + speedStart.reports.url());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = open(launch);
        show(activity, 0);
        String clicks = System.getProperty("click", "");
        int step = 1;
        for (String target : clicks.split(",")) {
            if (target.trim().isEmpty()) continue;
            if (target.trim().startsWith("wait=")) {
                System.out.println("> " + target.trim() + " s");
                speedStart.runUntil(() -> false, Long.parseLong(target.trim().substring(5)) * 1000);
                show(activity, step++);
                continue;
            }
            View view = find(activity.getWindow().getDecorView(), target.trim(), activity);
            if (view == null) throw new IllegalStateException("no view '" + target + "' on " + activity.getClass().getSimpleName());
            // a tap on a text or icon lands on the clickable view that holds it (a tab, a list row)
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            System.out.println("> tap " + target);
            view.performClick();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) activity = open(next);
            show(activity, step++);
        }
        System.out.println("   reports received at the report endpoint: " + speedStart.reports.reports.size());
        for (model.SpeedTestResult stored : meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
                .getInstance(context).speedTestDao().findAllSince(0)) {
            System.out.println("   stored result at " + stored.latitude + "," + stored.longitude);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Half a second of the device: the clock, frames and the services the app starts move on. */
    private static void settle() throws InterruptedException {
        speedStart.runUntil(() -> false, 500);
    }

    private static View find(View view, String target, Context context) {
        if (view.getVisibility() != View.VISIBLE) return null; // hidden views take no tap (a closed tip keeps its buttons)
        if (target.startsWith("text=")) {
            if (view instanceof TextView && target.substring(5).contentEquals(((TextView) view).getText())) return view;
        } else {
            int id = context.getResources().getIdentifier(target, "id", context.getPackageName());
            if (id != 0 && view.getId() == id) return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target, context);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void show(Activity activity, int step) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + step + ": " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + step + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ProgramStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
