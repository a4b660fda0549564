/*
 * Checks that AbstractAdConnector turns lifecycle calls into the local events registered for them.
 * The agent and owner are reflection proxies that answer only getConnectorHandler, with a handler
 * on a background thread, and getAgent; every other method returns null. The test registers for
 * activity-started and app-to-background, calls lifecycle methods, unregisters all and calls
 * again. It expects exactly two events, each carrying the activity as its first parameter.
 */
package com.dralatec.traceback.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LocalEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What an integration's ad listener gets: the app's lifecycle as the local events it registered for. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorEventsTest {
    private final List<String> events = new ArrayList<>();
    private final HandlerThread connectorThread = new HandlerThread("connector");

    private AbstractAdConnector connector() {
        // The thread must be started first, because HandlerThread.getLooper returns null for a
        // thread that is not alive.
        connectorThread.start();
        final Handler handler = new Handler(connectorThread.getLooper());
        final IAgent agent = (IAgent) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IAgent.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // A proxy returning null from a method with a primitive return type throws
                        // NullPointerException, so only object-returning agent methods are safe to
                        // call here.
                        return method.getName().equals("getConnectorHandler") ? handler : null;
                    }
                });
        DralatecConnector owner = (DralatecConnector) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DralatecConnector.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getAgent") ? agent : null;
                    }
                });
        // The three abstract hooks are left empty, so the connector does nothing beyond routing
        // lifecycle calls to events.
        return new AbstractAdConnector(owner) {
            @Override
            public void setupListeners() {
            }

            @Override
            public void register() {
            }

            @Override
            public void destroy() {
            }
        };
    }

    private LocalEvent record(final String name) {
        return new LocalEvent() {
            @Override
            public void onEvent(JSONObject data, Object... params) {
                // Records the name and whether the first parameter is an Activity. "started true"
                // therefore proves the activity was passed through.
                events.add(name + " " + (getParam(0, params) instanceof Activity));
            }
        };
    }

    @Test
    public void lifecycleCallbacksReachTheLocalEventsRegisteredForThem() {
        AbstractAdConnector connector = connector();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        connector.registerForEventOnMainThread(AbstractAdConnector.EVENT_ACTIVITY_STARTED, record("started"));
        connector.registerForEventOnMainThread(AbstractAdConnector.EVENT_APP_TO_BACKGROUND, record("background"));

        connector.onActivityStarted(activity);
        // No event is registered for resume, so this call must add nothing to the list.
        connector.onActivityResumed(activity);
        connector.onAppSentToBackground(activity);
        connector.unregisterFromAllEvents();
        // After unregisterFromAllEvents this call must add nothing; the expected list holds only
        // the two earlier entries.
        connector.onActivityStarted(activity);

        assertEquals(List.of("started true", "background true"), events);
    }
}
