package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.DralatecTraceback;
import com.dralatec.traceback.UidReadyCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * An app's activity that uses the ad-tracking SDK, under Robolectric: it starts the SDK with a key and secret
 * (-Dkey, -Dsecret), asks for the user id, sets an ad listener, shows, taps and closes a Chartboost and two
 * Facebook ads ({@link AdSdkApp}) and shuts the SDK down, printing what comes back and every line the SDK logs.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class TracebackExample {
    private String uid;

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output to stdout, so every line the SDK logs shows up among the
        // app's own lines.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Key and secret come from -Dkey and -Dsecret, with fixed defaults.
        String key = System.getProperty("key", "demo-app-key");
        String secret = System.getProperty("secret", "demo-secret");

        System.out.println("app: start(activity, " + key + ", " + secret + ")");
        // Started before getUid and setAdListener, so both are called on a started SDK.
        DralatecTraceback.start(activity, key, secret);
        DralatecTraceback.getUid(activity, new UidReadyCallback() {
            @Override
            public void onUidReady(String id) {
                uid = id;
                System.out.println("app: onUidReady(" + id + ")");
            }
        });
        DralatecTraceback.setAdListener(new AdListener() {
            @Override
            public void adDisplayed(String source, Advertising.AdType adType) {
                System.out.println("app: adDisplayed(" + source + ", " + adType + ")");
            }

            @Override
            public void adClosed(String source, Advertising.AdType adType) {
                System.out.println("app: adClosed(" + source + ", " + adType + ")");
            }
        });
        // Polls at most 100 times at 20 ms, about 2 s, idling the main looper so a posted
        // onUidReady can run. It stops as soon as uid is set.
        for (int i = 0; i < 100 && uid == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra 200 ms and idle, so background work still going after the uid arrives can post
        // before the ads run.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        new AdSdkApp(activity).run();
        System.out.println("app: shutdown()");
        DralatecTraceback.shutdown();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
