/*
 * Keeps one process-wide tracker that follows the app's activities and tells registered
 * ConnectorAware callbacks about lifecycle events and foreground/background changes. getInstance
 * picks the implementation by API level. LifecycleTracker registers itself with the Application,
 * keeps a weak reference to the current activity, and forwards each event to a copy of the
 * callback set. It counts started activities to decide when the app enters the foreground or goes
 * to the background. LegacyTracker only keeps the application context and asks ActivityManager
 * whether the app's process is in the foreground.
 */
package com.dralatec.traceback.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks the current activity and notifies the registered callbacks about activity lifecycle
 * events and about the app moving between foreground and background.
 */
public abstract class ActivityTracker {
	/**
	 * Created lazily by getInstance, which is synchronized on the class, so concurrent first calls
	 * still create only one tracker.
	 */
	private static ActivityTracker instance;
    /**
     * Set by onActivityStopped from the stopping activity and read on the next start and stop, so
     * an activity being recreated for a configuration change does not trigger
     * background/foreground notifications.
     */
    boolean changingConfigurations = false;

	/**
	 * Implementations get what they need from these arguments; either may be null, and each
	 * implementation handles that itself.
	 */
	public abstract void init(Application application, Activity activity);
	public abstract Activity getActivity();
	public abstract boolean isInForeground();
	
	/**
	 * Guarded by the instance lock through the synchronized accessors below; as a HashSet it
	 * ignores a callback added twice.
	 */
	private Set<ConnectorAware> callbacks = new HashSet<ConnectorAware>();

	/**
	 * A private constructor means only the nested trackers can extend this class.
	 */
	private ActivityTracker() {}
	
	public synchronized static ActivityTracker getInstance() {
		if (instance == null) {
			// Application.registerActivityLifecycleCallbacks exists only from this API level;
			// older devices fall back to polling ActivityManager.
			if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
            ) {
				instance = new LifecycleTracker();
			} else {
				// old way
				LogUtils.LogDebug(decodeString(-50,(byte)0,1841383411,-955346546,(short)31).intern(),decodeString(-50,(byte)0,1841383412,-955346509,(short)63).intern());
				instance = new LegacyTracker();
			}
		}
		return instance;
	}
	
	public synchronized final void addCallback(ConnectorAware callback) {
		callbacks.add(callback);
	}
	
	public synchronized final void removeCallback(ConnectorAware callback) {
		callbacks.remove(callback);
	}
	
	/**
	 * Returns a copy so a callback can add or remove callbacks while the set is being iterated,
	 * and so callbacks run without holding this lock.
	 */
	protected synchronized final List<ConnectorAware> getCallbacks() {
		return new ArrayList<ConnectorAware>(callbacks);
	}

    private static int keyBase = 955346546;
    private static int keyStep = 49;
    private static byte[] keyTable = {};
    private static int keyMask = -1841383328;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	static final class LifecycleTracker extends ActivityTracker implements Application.ActivityLifecycleCallbacks {
		/**
		 * A weak reference, so tracking never keeps a finished activity in memory; getActivity
		 * returns null once it is collected.
		 */
		private WeakReference<Activity> activityRef;
		private WeakReference<Application> appRef;
		/**
		 * Used as a set of activities that are started and not yet stopped. Weak keys drop
		 * collected activities, and the size drives isInForeground.
		 */
		private Map<Activity, Boolean> startedActivities = new WeakHashMap<Activity, Boolean>();

		private LifecycleTracker() {
			super();
		}
		
		@Override
		public synchronized final void init(Application application, Activity activity) {
			// The null check makes init effective only once; later calls are ignored, even with
			// different arguments.
			if (appRef == null) {
				appRef = new WeakReference<Application>(application);

                // The activity passed here is already running, and its earlier lifecycle events
                // were missed, so it is recorded as current and as started by hand.
                if (activity != null) {
                    activityRef = new WeakReference<Activity>(activity);
                    DeviceInfoCollector.updateScreenMetrics(activity);

                    synchronized (this) {
                        startedActivities.put(activity, true);
                    }
                }
				// Registration comes last, so the seeded state is in place before any callback can
				// arrive.
				application.registerActivityLifecycleCallbacks(this);
			}
		}
		
		@Override
		public final Activity getActivity() {
			Activity result = null;
			if (activityRef != null) {
				result = activityRef.get();
			}
			return result;
		}

		@Override
		public final synchronized boolean isInForeground() {
			return (startedActivities.size() > 0);
		}

		@Override
		public final void onActivityResumed(Activity activity) {
			LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(18,'\0',37).intern() + activity);
			try {
				// The most recently resumed activity always becomes the current one, overriding
				// any value set by create or start.
				activityRef = new WeakReference<Activity>(activity);
				DeviceInfoCollector.updateScreenMetrics(activity);
				// An exception from one callback ends the loop, so the remaining callbacks miss
				// this event; the exception is logged and not rethrown.
				for (ConnectorAware callback : getCallbacks()) {
					callback.onActivityResumed(activity);
				}
			} catch (Exception e) {
				ErrorLogger.logError(decodeChars(37,'\0',0).intern(), decodeChars(26,'\u5dfa',55).intern(), e, false);
			}
		}

		@Override
		public final void onActivityPaused(Activity activity) {
			LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(17,'\u7473',81).intern() + activity);
			try {
				for (ConnectorAware callback : getCallbacks()) {
					callback.onActivityPaused(activity);
				}
			} catch (Exception e) {
				ErrorLogger.logError(decodeChars(37 , '\0' , 0).intern() , decodeChars(25 , '\0' , 98).intern() , e, false);
			}
		}

		@Override
		public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(18,'\0',123).intern() + activity);
			try {
				// Locked on the class, and notifyAll wakes any thread waiting on the
				// ActivityTracker.class monitor once a first activity is known.
				synchronized (ActivityTracker.class) {
					if (activityRef == null) {
						activityRef = new WeakReference<Activity>(activity);
						DeviceInfoCollector.updateScreenMetrics(activity);
						ActivityTracker.class.notifyAll();
					}
				}
				for (ConnectorAware callback : getCallbacks()) {
					callback.onActivityCreated(activity, savedInstanceState);
				}
			} catch (Exception e) {
				ErrorLogger.logError(decodeChars(37,'\0',0).intern(), decodeChars(26,'\u9265',141).intern(), e, false);
			}
		}

		@Override
		public final void onActivityStarted(Activity activity) {
			LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(18,'\0',167).intern() + activity);
			try {
				// Sets the current activity only if none is known yet; onActivityResumed replaces
				// it later.
				if (activityRef == null) {
					activityRef = new WeakReference<Activity>(activity);
					DeviceInfoCollector.updateScreenMetrics(activity);
				}
				synchronized (this) {
					startedActivities.put(activity, true);
				}
				for (ConnectorAware callback : getCallbacks()) {
					callback.onActivityStarted(activity);
				}

                // One activity class is excluded from foreground detection
                if (!activity.getLocalClassName().equals(decodeChars(43,'\u0652',185).intern())) {
                    synchronized (this) {
                        // Example: A starts with nothing else started, so the size is 1 and
                        // foreground is notified. If B then starts while A is still started, the
                        // size is 2 and nothing is sent. After a rotation, the stop set the flag,
                        // so the new instance's size of 1 sends nothing.
                        if (startedActivities.size() == 1 && !changingConfigurations) {
                            notifyForeground(activity);
                            LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(17,'\0',228).intern());
                        } else {
                            LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(16,'\u7360',245).intern());
                        }
                    }
                }
			} catch (Exception e) {
				ErrorLogger.logError(decodeChars(37 , '\0' , 0).intern() , decodeChars(26 , '\0' , 261).intern() , e, false);
			}
		}

		@Override
		public final void onActivityStopped(Activity activity) {
			LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(18,'\uf6b5',287).intern() + activity);
			try {
				for (ConnectorAware callback : getCallbacks()) {
					callback.onActivityStopped(activity);
				}
				
				// Remember whether the activity stops because of a configuration change
				changingConfigurations = activity.isChangingConfigurations();

                // A value of -1 means no decision: the activity was not tracked, or it belongs to
                // the excluded class. The flag above must be set before this count is checked.
                int activitiesCount = -1;
                synchronized (this) {
                    if (startedActivities.containsKey(activity)) {
                        startedActivities.remove(activity);
                        if (!activity.getLocalClassName().equals(decodeChars(43,'\u0652',185).intern())) {
                            activitiesCount = startedActivities.size();
                        }
                    }
                }

                if (activitiesCount >= 0) {
                    // Example: the last started activity stops with no configuration change, so
                    // the size drops to 0 and background is notified. When it stops for a
                    // rotation, the flag is true and the notification is skipped.
                    if (activitiesCount == 0 && !changingConfigurations) {
                        notifyBackground(activity);
                        LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(17,'\0',305).intern());
                    } else {
                        LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(16,'\u7360',245).intern());
                    }
                }
			} catch (Exception e) {
				ErrorLogger.logError(decodeChars(37 , '\0' , 0).intern() , decodeChars(26 , '\u96a4' , 322).intern() , e, false);
			}
		}

		@Override
		public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(28,'\0',348).intern() + activity);
			try {
				for (ConnectorAware callback : getCallbacks()) {
					callback.onActivitySaveInstanceState(activity, outState);
				}
			} catch (Exception e) {
				ErrorLogger.logError(decodeChars(37 , '\0' , 0).intern() , decodeChars(36 , '\u77de' , 376).intern() , e, false);
			}
		}

		@Override
		public final void onActivityDestroyed(Activity activity) {
			LogUtils.LogDebug(decodeChars(37,'\0',0).intern(),decodeChars(20,'\0',412).intern() + activity);
			try {
				for (ConnectorAware callback : getCallbacks()) {
					callback.onActivityDestroyed(activity);
				}
			} catch (Exception e) {
				ErrorLogger.logError(decodeChars(37 , '\0' , 0).intern() , decodeChars(28 , '\0' , 432).intern() , e, false);
			}
		}

        /**
         * Called after the lock on this tracker is released. notifyForeground, in contrast, runs
         * inside the synchronized block in onActivityStarted.
         */
        private void notifyBackground(Activity activity) {
            for (ConnectorAware callback : getCallbacks()) {
                callback.onAppSentToBackground(activity);
            }
        }

        private void notifyForeground(Activity activity) {
            for (ConnectorAware callback : getCallbacks()) {
                callback.onAppReturnedToForeground(activity);
            }
        }
        private static long keySeed = (long)-5425793092290519000L;
        private static char[] keyTable2 = {};

        /**
         * Builds a string of size chars from keyTable2 starting at base. Each char is XORed with
         * i*keySeed, truncated to a char, and with seed.
         */
        private static String decodeChars(int size , char seed , int base) {
            char[] temp = new char[size];
            int i;
            for (i=0;i<size;i++) {
                temp[i] = (char)(keyTable2[base+i] ^ (i*keySeed) ^ seed);
            }
            return new String(temp);
        }
	}

	static final class LegacyTracker extends ActivityTracker {
		/**
		 * Set only by init, so isInForeground needs init to have been called first.
		 */
		private Context context;

		private LegacyTracker() {
			super();
		}
		
		@Override
		public synchronized final void init(Application application, Activity activity) {
            // The application is preferred; if both arguments are null, context keeps its previous
            // value.
            if (application != null) {
                context = application.getApplicationContext();
            } else if (activity != null) {
                context = activity.getApplicationContext();
            }
		}
		
		@Override
		public final Activity getActivity() {
			// Without lifecycle callbacks this tracker cannot know the current activity.
			return null;
		}

		@Override
		public final boolean isInForeground() {
			// The system service named by the decoded string is cast to ActivityManager.
			ActivityManager service = (ActivityManager) context.getSystemService(decodeChars(8,'\u594f',0).intern());
			List<ActivityManager.RunningAppProcessInfo> processes = service.getRunningAppProcesses();
			// getRunningAppProcesses can return null; that case counts as not in the foreground.
			if (processes != null) {
				String name = context.getPackageName();
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					// Only a process whose name equals the package name counts, so a separately
					// named process of the same app is not matched.
					if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
						process.processName.equals(name)) {
						return true;
					}
				}
			}
			return false;
		}

        private static long keySeed = (long)7752774312838974556L;
        private static char[] keyTable3 = {};

        private static String decodeChars(int size , char seed , int base) {
            char[] temp = new char[size];
            int i;
            for (i=0;i<size;i++) {
                temp[i] = (char)(keyTable3[base+i] ^ (i*keySeed) ^ seed);
            }
            return new String(temp);
        }
	}

    // Decodes a string from keyTable; a computed length of -1 means the length is stored in the table
    private static String decodeString(int size , byte index , int seed , int base , short operand) {
        StringBuilder result = new StringBuilder();
        // Example from getInstance: size -50 plus keyStep 49 gives -1, so the length is read from
        // the table byte at keyBase + base.
        int length = size + keyStep;
        boolean lengthFromTable = length == -1;
        if (lengthFromTable) length = (byte)(keyTable[keyBase + base] + keyStep);
        if (length > 0) {
            // The walk starts at the last byte and runs backwards; it shifts by one when the first
            // byte holds the length.
            int position = base + length - 2 + keyBase + (lengthFromTable ? 1 : 0);
            // The first char comes from keyMask plus seed. Each later char adds the table byte
            // plus operand, XORed with index, to the previous char.
            char store = (char)(keyMask + seed);
            result.append(store);
            int i;
            for (i=1;i<length;i++) {
                store = (char)(((byte)(keyTable[position--] + operand) ^ index) + store);
                result.append(store);
            }
        }
        return result.toString();
    }
}
