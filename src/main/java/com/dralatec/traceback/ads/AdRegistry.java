/*
 * Keeps three registries of ad trackers (activity, window and view ads), each a map keyed by a
 * string built from the ad's JSON description. Every add, clear and refresh method does its work
 * inside a SafeRunnable posted through MainThread2.runOnMainThread, and the runnables reach the
 * maps and the session key through the static helpers. Add methods either create a tracker for a
 * new key or update the existing one, then attach the listener. Clear methods snapshot and empty a
 * map before detaching or destroying each entry. refreshAll stores a fresh session key and pushes
 * it to every registered tracker.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdRegistry {
    private static int xorKey = 75;
    static int sStepA = 0;
    static int sStepB = 1;

    /**
     * Starts null and is only set by refreshAll's runnable, so trackers added before the first
     * refresh are built with a null key.
     */
    String sessionKey;
    /**
     * Each map holds at most one tracker per key from buildAdKey; adding an ad with an existing
     * key updates that tracker instead of adding another.
     */
    private Map<String, SessionTracker> activityAds = new HashMap<String, SessionTracker>();
    private Map<String, WindowAd> windowAds = new HashMap<String, WindowAd>();
    Map<String, AdLayoutManager> viewAds = new HashMap<String, AdLayoutManager>();

    /**
     * Writes key into the registry's sessionKey field and returns the same key.
     */
    static String setSessionKey(AdRegistry registry, String key) {
        int step = sStepA + 101;
        sStepB = step % 128;
        switch (step % 2 == 0 ? 0 : 1) {
            case 0: {
                registry.sessionKey = key;
                int trap = 42 / 0;
                break;
            }
            default:
                registry.sessionKey = key;
                break;
        }
        return key;
    }

    /**
     * Returns the registry's own map object rather than a copy, so puts and clears through it
     * change the registry directly.
     */
    static Map<String, AdLayoutManager> getViewAds(AdRegistry registry) {
        int step = sStepA + 67;
        sStepB = step % 128;
        Map<String, AdLayoutManager> map = registry.viewAds;
        step = sStepA + 33;
        sStepB = step % 128;
        return map;
    }

    /**
     * Hands back the live activity-ad map, which the add and clear runnables modify in place.
     */
    static Map<String, SessionTracker> getActivityAds(AdRegistry registry) {
        int step = sStepA + 49;
        sStepB = step % 128;
        Map<String, SessionTracker> map = registry.activityAds;
        step = sStepB + 71;
        sStepA = step % 128;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0: {
                int trap = 99 / 0;
                break;
            }
            default:
                break;
        }
        return map;
    }

    /**
     * Reads the current session key; callers read it again per use rather than caching it.
     */
    static String getSessionKey(AdRegistry registry) {
        int step = sStepA + 107;
        sStepB = step % 128;
        String key = registry.sessionKey;
        step = sStepB + 111;
        sStepA = step % 128;
        return key;
    }

    /**
     * Returns the live window-ad map used by addWindowAd and clearWindowAds.
     */
    static Map<String, WindowAd> getWindowAds(AdRegistry registry) {
        int step = sStepB + 113;
        sStepA = step % 128;
        Map<String, WindowAd> map;
        switch (step % 2 != 0 ? 0 : 1) {
            case 1:
                map = registry.windowAds;
                break;
            default: {
                map = registry.windowAds;
                int trap = 41 / 0;
                break;
            }
        }
        step = sStepA + 27;
        sStepB = step % 128;
        return map;
    }

    /**
     * The token is read inside the runnable, so getUniqueToken() is called when the runnable
     * executes, not when refreshAll is called.
     */
    public final void refreshAll(final UniqueToken uniqueToken) {
        final AdRegistry registry = this;
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // The key is stored before the loops so that every tracker below, and any tracker
                // added afterwards, receives the new value.
                AdRegistry.setSessionKey(registry, uniqueToken.getUniqueToken());

                for (SessionTracker tracker : AdRegistry.getActivityAds(registry).values()) {
                    tracker.refresh(AdRegistry.getSessionKey(registry));
                }

                for (WindowAd ad : AdRegistry.getWindowAds(registry).values()) {
                    ad.refresh(AdRegistry.getSessionKey(registry));
                }

                for (AdLayoutManager layout : AdRegistry.getViewAds(registry).values()) {
                    layout.refresh(AdRegistry.getSessionKey(registry));
                }
            }
        });
        int step = sStepA + 51;
        sStepB = step % 128;
        switch (step % 2 == 0 ? 55 : 9) {
            case 55: {
                int trap = 6 / 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * The ad key is computed inside the runnable from the captured JSONObject, so changes made to
     * that object before the runnable executes affect the key.
     */
    public final void addActivityAd(final JSONObject object, final IActivityAdListener listener, final AppStateListener appStateListener) {
        final AdRegistry registry = this;
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                String adKey = AdRegistry.buildAdKey(object);

                SessionTracker tracker = AdRegistry.getActivityAds(registry).get(adKey);
                // No tracker for this key yet: create one with the current session key and
                // register it; otherwise the existing tracker object is kept and updated.
                if (tracker == null) {
                    tracker = new SessionTracker(AdRegistry.getSessionKey(registry), object);
                    AdRegistry.getActivityAds(registry).put(adKey, tracker);
                }
                else {
                    tracker.update(AdRegistry.getSessionKey(registry), object);
                }

                // Listeners are attached on both paths, after the tracker has been created or
                // updated.
                tracker.setListener(listener);
                tracker.setStateListener(appStateListener);
            }
        });
        int step = sStepB + 97;
        sStepA = step % 128;
        switch (step % 2 != 0 ? 26 : 0) {
            case 0:
                break;
            default:
                ((AdRegistry) null).superHashCode();
                break;
        }
    }

    /**
     * Removes every activity ad and detaches each one from the ActivityTracker singleton.
     */
    public final void clearActivityAds() {
        final AdRegistry registry = this;
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                // Values are copied before clear() so the detach loop iterates a list that is
                // independent of the now-empty map.
                List<SessionTracker> activityList = new ArrayList<SessionTracker>(AdRegistry.getActivityAds(registry).values());
                AdRegistry.getActivityAds(registry).clear();

                for (SessionTracker tracker : activityList) {
                    ActivityTracker.getInstance().removeCallback(tracker);
                }
            }
        });
        int step = sStepA + 31;
        sStepB = step % 128;
    }

    /**
     * Same create-or-update flow as addActivityAd, but for window ads and without a state
     * listener.
     */
    public final void addWindowAd(final JSONObject object, final IWindowViewAdListener listener) {
        final AdRegistry registry = this;
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                String adKey = AdRegistry.buildAdKey(object);

                WindowAd ad = AdRegistry.getWindowAds(registry).get(adKey);
                if (ad == null) {
                    ad = new WindowAd(AdRegistry.getSessionKey(registry), object);
                    AdRegistry.getWindowAds(registry).put(adKey, ad);
                }
                else {
                    ad.update(AdRegistry.getSessionKey(registry), object);
                }

                ad.setListener(listener);
            }
        });
        int step = sStepA + 105;
        sStepB = step % 128;
    }

    /**
     * Empties the window-ad map, then removes each former entry as a listener from the ViewTracker
     * singleton.
     */
    public final void clearWindowAds() {
        final AdRegistry registry = this;
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                List<WindowAd> windowList = new ArrayList<WindowAd>(AdRegistry.getWindowAds(registry).values());
                AdRegistry.getWindowAds(registry).clear();

                for (WindowAd windowAd : windowList) {
                    ViewTracker.getInstance().removeListener(windowAd);
                }
            }
        });
        int step = sStepB + 81;
        sStepA = step % 128;
    }

    /**
     * The filter goes into the constructor for a new key or into update for an existing one.
     */
    public final void addFilteredViewAd(final JSONObject object, final IViewAdListener listener, final ViewFilter filter) {
        final AdRegistry registry = this;
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                String adKey = AdRegistry.buildAdKey(object);

                AdLayoutManager layout = AdRegistry.getViewAds(registry).get(adKey);
                if (layout == null) {
                    // addUnfilteredViewAd shares this map, so a filtered and an unfiltered ad with
                    // the same key share one AdLayoutManager and the latest call's filter, or
                    // null, is the one passed on.
                    layout = new AdLayoutManager(AdRegistry.getSessionKey(registry), object, filter);
                    AdRegistry.getViewAds(registry).put(adKey, layout);
                }
                else {
                    layout.update(AdRegistry.getSessionKey(registry), object, filter);
                }

                layout.setListener(listener);
            }
        });
        int step = sStepA + 43;
        sStepB = step % 128;
    }

    /**
     * Unlike the other clear methods, view ads are torn down by calling destroy on each manager
     * after the map is emptied.
     */
    public final void clearViewAds() {
        final AdRegistry registry = this;
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                List<AdLayoutManager> layouts = new ArrayList<AdLayoutManager>(AdRegistry.getViewAds(registry).values());
                AdRegistry.getViewAds(registry).clear();

                for (AdLayoutManager manager : layouts) {
                    manager.destroy();
                }
            }
        });
        int step = sStepA + 39;
        sStepB = step % 128;
    }

    /**
     * Identical to addFilteredViewAd with a null filter.
     */
    public final void addUnfilteredViewAd(final JSONObject object, final IViewAdListener listener) {
        final AdRegistry registry = this;
        MainThread2.runOnMainThread(new SafeRunnable() {
            @Override
            public final void safeRun() {
                String adKey = AdRegistry.buildAdKey(object);

                AdLayoutManager layout = AdRegistry.getViewAds(registry).get(adKey);
                if (layout == null) {
                    layout = new AdLayoutManager(AdRegistry.getSessionKey(registry), object, null);
                    AdRegistry.getViewAds(registry).put(adKey, layout);
                }
                else {
                    layout.update(AdRegistry.getSessionKey(registry), object, null);
                }

                layout.setListener(listener);
            }
        });
        int step = sStepA + 125;
        sStepB = step % 128;
    }

    // Key under which an ad is registered, built from several fields of its JSON description.
    static String buildAdKey(JSONObject object) {
        // Concatenates four optString lookups with a separator after the first; optString yields
        // empty text for a missing field, so ads that differ only in absent fields end up with the
        // same key.
        String key = object.optString(unscramble("", 6, true, 14, 181).intern()) +
                unscramble("", 1, false, 1, 121).intern() +
                object.optString(unscramble("", 12, false, 14, 176).intern()) +
                object.optString(unscramble("", 3, true, 13, 177).intern()) +
                object.optString(unscramble("", 10, true, 15, 174).intern());
        int step = sStepA + 125;
        sStepB = step % 128;
        switch (step % 2 != 0 ? 0 : 1) {
            case 0:
                break;
            default:
                ((AdRegistry) null).superHashCode();
                break;
        }
        return key;
    }

    // Decodes a string: shifts every char, rotates the result by n and optionally reverses it.
    static String unscramble(String scrambled, int n, boolean reverse, int length, int charOffset) {
        int step = sStepB + 63;
        sStepA = step % 128;
        char[] source;
        if (scrambled != null) {
            step = sStepB + 79;
            sStepA = step % 128;
            switch (step % 2 != 0 ? 0 : 1) {
                case 1:
                    source = scrambled.toCharArray();
                    break;
                default:
                    source = scrambled.toCharArray();
                    ((AdRegistry) null).superHashCode();
                    break;
            }
        } else {
            source = null;
        }

        // Each char becomes source char plus charOffset minus xorKey; for example 'A' (65) with
        // charOffset 100 gives 65 + 100 - 75 = 90, which is 'Z'.
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            shifted[i] = (char) (source[i] + charOffset);
            shifted[i] = (char) (shifted[i] - xorKey);
        }

        // Rotates left by n: with length 5 and shifted "abcde", copy[0..1] lands at positions 3..4
        // and copy[2..4] at 0..2, giving "cdeab"; n of 0 skips the step, and n greater than length
        // makes arraycopy throw.
        if (n > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - n, n);
            System.arraycopy(copy, n, shifted, 0, length - n);
        }

        char[] result;
        if (reverse) {
            result = new char[length];
            step = sStepA + 83;
            sStepB = step % 128;
            int i = 0;
            while (i < length) {
                step = sStepB + 45;
                sStepA = step % 128;
                if (step % 2 != 0) {
                    result[i] = shifted[length << i << 1];
                    i += 38;
                } else {
                    // Fills result from the end of shifted, so "cdeab" becomes "baedc".
                    result[i] = shifted[length - i - 1];
                    i++;
                }
                step = sStepA + 93;
                sStepB = step % 128;
            }
        } else {
            // Without reversal the shifted array itself is used, with no extra copy.
            result = shifted;
        }
        return new String(result);
    }

    /**
     * Returns Object's hashCode for this instance, since AdRegistry defines no hashCode of its
     * own.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
