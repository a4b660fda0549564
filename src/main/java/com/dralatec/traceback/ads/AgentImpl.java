/*
 * Serves as the one implementation of IAgent by passing each request on to helpers. Reflection
 * lookups go to the FieldReflector and field searcher that a ComponentHolder supplies. JSON copies
 * and touch records go to JsonSanitizer, string and URL work to TraceHelper, frame listeners to
 * FrameDispatcher, and script fetches to the ValueLoader. The constructor starts a HandlerThread
 * whose Handler is shared with AdEventHandler and returned by getConnectorHandler, and it points
 * ErrorLogger at that event handler. shutdown destroys the WebViewBridge and quits that thread's
 * looper, so it must be the last call made on an instance. Most methods also update the two static
 * branch counters, which decide which of two equivalent calls runs.
 */
package com.dralatec.traceback.ads;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds helpers built once in the constructor; webViewBridge is the only field reassigned later,
 * when shutdown sets it to null.
 */
public final class AgentImpl implements IAgent {
   /**
    * The same Handler goes to AdEventHandler, so that handler's work and anything posted through
    * getConnectorHandler run one at a time on the constructor's thread.
    */
   private Handler connectorHandler;
   private AdEventHandler adEventSender;
   private WebViewBridge webViewBridge;
   /**
    * Supplied by the caller and used only by getUtilsJs and getWebViewJs.
    */
   private ValueLoader valueLoader;
   /**
    * Provides the FieldReflector and field searcher that all reflection lookups in this class go
    * through.
    */
   private ComponentHolder reflector;
   // Branch counters: every update adds an odd step, so branchCounter stays even and branchParity stays odd,
   // which keeps the guarded failing branches from ever being taken.
   private static int branchCounter = 0;
   private static int branchParity = 1;
   // placeholder key
   private static int[] keyTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

   /**
    * The order is required: the thread must be started before getLooper can return its looper, and
    * the Handler must exist before AdEventHandler is built with it.
    */
   public AgentImpl(Context context, ValueLoader valueLoader, ReportSink eventManager, RemoteSettings remoteSettings) {
      // The thread name comes from decodeString, where eight ints yield sixteen chars and the
      // first fifteen are kept.
      HandlerThread thread = new HandlerThread(decodeString(new int[]{945706812, 1921069491, 569138172, 2107642901, -434355535, 591070542, -517529444, -373665890}, 15).intern());
      thread.start();
      // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
      // Handler built next is never missing one.
      Looper looper = thread.getLooper();
      this.connectorHandler = new Handler(looper);
      this.adEventSender = new AdEventHandler(context, this.connectorHandler, eventManager, remoteSettings);
      // setListener is called on the ErrorLogger class, not on an instance, so this setting is not
      // tied to this agent object.
      ErrorLogger.setListener(this.adEventSender);
      this.webViewBridge = new WebViewBridge(context);
      this.valueLoader = valueLoader;
      this.reflector = new ComponentHolder();
   }

   @Override
   public final void shutdown() {
      // Nothing here stops AdEventHandler directly; its queued work ends when the shared looper
      // quits. After that, Handler posts to connectorHandler return false and do not run.
      int step = branchCounter + 19;
      branchParity = step % 128;
      // webViewBridge is nulled after destroy, so createJsContext called after shutdown hands a null
      // bridge to BridgeContext.
      this.webViewBridge.destroy();
      this.webViewBridge = null;
      // Messages already due, such as the connectors' shutdown, still run before the looper ends.
      this.connectorHandler.getLooper().quitSafely();
      int next = branchParity + 97;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int length = ((Object[])null).length;
      }
   }

   @Override
   public final AdEventHandler getAdEventSender() {
      // step is branchParity plus 103, which is even, so the else branch returns the field.
      int step = branchParity + 103;
      branchCounter = step % 128;
      AdEventHandler sender;
      if(step % 2 != 0) {
         sender = this.adEventSender;
         int length = ((Object[])null).length;
      } else {
         sender = this.adEventSender;
      }

      int next = branchParity + 125;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         ((AgentImpl)null).superHashCode();
      }
      return sender;
   }

   @Override
   public final void setupFrameListener(FrameListener listener) {
      int step = branchParity + 85;
      branchCounter = step % 128;
      if(step % 2 == 0) {
         // Listeners are held by the FrameDispatcher singleton and not by this agent, so shutdown
         // leaves them registered; removeFrameListener has to be given the same listener object.
         FrameDispatcher.getInstance().addListener(listener);
      } else {
         FrameDispatcher.getInstance().addListener(listener);
         int length = ((Object[])null).length;
      }
   }

   @Override
   public final void removeFrameListener(FrameListener listener) {
      // step is branchParity plus 51, which is even, so the else branch removes the listener.
      int step = branchParity + 51;
      branchCounter = step % 128;
      if(step % 2 != 0) {
         FrameDispatcher.getInstance().removeListener(listener);
         ((AgentImpl)null).superHashCode();
      } else {
         FrameDispatcher.getInstance().removeListener(listener);
      }
   }

   @Override
   @Deprecated
   public final Activity getCurrentActivity() {
      int step = branchParity + 77;
      branchCounter = step % 128;
      // The activity is read from the ActivityTracker singleton on each call; nothing is cached
      // here.
      ActivityTracker tracker = ActivityTracker.getInstance();
      Activity activity = tracker.getActivity();
      int next = branchParity + 3;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int failure = 36 / 0;
      }
      return activity;
   }

   @Override
   public final WebView getAdWebViewFromActivity(Activity activity, int id, String tag) {
      // Collects every WebView under the activity that matches id and tag into found, then returns
      // the first match, or null when nothing matched.
      Class viewClass = WebView.class;
      List found = new ArrayList<>();
      ViewFinder.findViewsById(activity, viewClass, id, tag, true, false, null, found);
      View view;
      if(found.size() > 0) {
         int step = branchCounter + 107;
         branchParity = step % 128;
         // step is branchCounter plus 107, which is odd, so the else branch takes index 0.
         if(step % 2 == 0) {
            view = (View)found.get(1);
         } else {
            view = (View)found.get(0);
         }
      } else {
         view = null;
      }

      WebView webView = (WebView)view;
      int next = branchCounter + 25;
      branchParity = next % 128;
      return webView;
   }

   @Override
   public final JSONObject copyJSONObject(JSONObject source) {
      int step = branchParity + 73;
      branchCounter = step % 128;
      // Same as the two-flag overload called with removeKey false.
      JSONObject copy = JsonSanitizer.copyObject(source, false);
      int next = branchCounter + 99;
      branchParity = next % 128;
      return copy;
   }

   @Override
   public final JSONObject copyJSONObject(JSONObject source, boolean removeKey) {
      int step = branchCounter + 63;
      branchParity = step % 128;
      JSONObject copy = JsonSanitizer.copyObject(source, removeKey);
      int next = branchParity + 75;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int failure = 83 / 0;
      }
      return copy;
   }

   @Override
   public final void copyJSONEntries(JSONObject target, JSONObject source) {
      int step = branchCounter + 59;
      branchParity = step % 128;
      // Entries flow from source into target, which is changed in place; removeKey false matches
      // the other overload's default.
      JsonSanitizer.mergeFiltered(target, source, false);
      int next = branchCounter + 29;
      branchParity = next % 128;
   }

   @Override
   public final void copyJSONEntries(JSONObject target, JSONObject source, boolean removeKey) {
      int step = branchParity + 7;
      branchCounter = step % 128;
      JsonSanitizer.mergeFiltered(target, source, removeKey);
      int next = branchCounter + 19;
      branchParity = next % 128;
      if(next % 2 == 0) {
         int failure = 12 / 0;
      }
   }

   @Override
   public final String extractPackageNameFromString(String text) {
      int step = branchCounter + 67;
      branchParity = step % 128;
      // Delegates to TraceHelper.extractId; what is returned for text with no match is decided
      // there.
      String packageName = TraceHelper.extractId(text);
      int next = branchParity + 53;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int failure = 5 / 0;
      }
      return packageName;
   }

   @Override
   public final String getFirstString(Object target, String pattern) {
      int step = branchCounter + 117;
      branchParity = step % 128;
      String value;
      // step is branchCounter plus 117, which is odd, so the first branch runs. This overload
      // searches the instance string fields of target, while the Class overload below searches
      // static string fields.
      if(step % 2 != 0) {
         value = FieldReflector.findInstanceStringFieldMatching(target, pattern);
      } else {
         value = FieldReflector.findInstanceStringFieldMatching(target, pattern);
         ((AgentImpl)null).superHashCode();
      }
      return value;
   }

   @Override
   public final String getFirstString(Class type, String pattern) {
      int step = branchCounter + 37;
      branchParity = step % 128;
      String value = FieldReflector.findStaticStringFieldMatching(type, pattern);
      int next = branchCounter + 73;
      branchParity = next % 128;
      return value;
   }

   @Override
   public final Field getFirstFieldWithPrefix(Class type, String prefix) {
      int step = branchParity + 73;
      branchCounter = step % 128;
      // Delegates to findFieldByTypeNamePrefix of the shared FieldReflector with the given type
      // and prefix.
      Field field = this.reflector.getFieldReflector().findFieldByTypeNamePrefix(type, prefix);
      int next = branchCounter + 23;
      branchParity = next % 128;
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Object target, Class<T> fieldType) {
      int step = branchParity + 13;
      branchCounter = step % 128;
      Field field;
      // step is branchParity plus 13, which is even, so the search runs with exactType true. A
      // null target throws NullPointerException at getClass.
      if(step % 2 == 0) {
         field = this.getFirstFieldOfType(target.getClass(), fieldType, true);
      } else {
         field = this.getFirstFieldOfType(target.getClass(), fieldType, false);
      }

      int next = branchParity + 107;
      branchCounter = next % 128;
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType) {
      int step = branchCounter + 97;
      branchParity = step % 128;
      Field field;
      // step is branchCounter plus 97, which is odd, so this overload also uses exactType true.
      if(step % 2 != 0) {
         field = this.getFirstFieldOfType(type, fieldType, true);
      } else {
         field = this.getFirstFieldOfType(type, fieldType, false);
      }

      int next = branchCounter + 23;
      branchParity = next % 128;
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, boolean exactType) {
      int step = branchParity + 119;
      branchCounter = step % 128;
      // Base lookup with skip 0, no modifier filters, searchSuper false and superLevelLimit 0.
      // Every getFirstFieldOfType overload ends in this same eight-argument findFieldOfType call
      // with some of these values filled in.
      Field field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, 0, exactType, 0, 0, false, 0);
      int next = branchCounter + 25;
      branchParity = next % 128;
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int modifiersToInclude, int modifiersToExclude) {
      int step = branchCounter + 101;
      branchParity = step % 128;
      Field field;
      // step is branchCounter plus 101, so it is odd. The else call runs with exactType true and
      // searchSuper false.
      if(step % 2 == 0) {
         field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, 0, false, modifiersToInclude, modifiersToExclude, true, 0);
      } else {
         field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, 0, true, modifiersToInclude, modifiersToExclude, false, 0);
      }

      int next = branchParity + 69;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int length = ((Object[])null).length;
      }
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, boolean exactType, int modifiersToInclude, int modifiersToExclude) {
      int step = branchCounter + 93;
      branchParity = step % 128;
      Field field;
      // step is odd here as well, so the else call runs with searchSuper false.
      if(step % 2 == 0) {
         field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, 0, exactType, modifiersToInclude, modifiersToExclude, true, 0);
      } else {
         field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, 0, exactType, modifiersToInclude, modifiersToExclude, false, 0);
      }

      int next = branchCounter + 41;
      branchParity = next % 128;
      if(next % 2 == 0) {
         int length = ((Object[])null).length;
      }
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip) {
      int step = branchParity + 63;
      branchCounter = step % 128;
      // Defaults exactType to true and forwards to the overload that takes skip and exactType.
      Field field = this.getFirstFieldOfType(type, fieldType, skip, true);
      int next = branchParity + 39;
      branchCounter = next % 128;
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip, boolean exactType) {
      int step = branchCounter + 71;
      branchParity = step % 128;
      // Passes skip through with no modifier filters and no superclass search.
      Field field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, skip, exactType, 0, 0, false, 0);
      int next = branchCounter + 9;
      branchParity = next % 128;
      if(next % 2 == 0) {
         int failure = 65 / 0;
      }
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip, int modifiersToInclude, int modifiersToExclude) {
      int step = branchParity + 91;
      branchCounter = step % 128;
      // Fixes exactType to true and searchSuper to false and passes the modifier masks through.
      Field field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, skip, true, modifiersToInclude, modifiersToExclude, false, 0);
      int next = branchCounter + 117;
      branchParity = next % 128;
      if(next % 2 == 0) {
         int length = ((Object[])null).length;
      }
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip, boolean exactType, int modifiersToInclude, int modifiersToExclude) {
      int step = branchCounter + 33;
      branchParity = step % 128;
      // Passes every argument given and fixes searchSuper false and superLevelLimit 0.
      Field field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, skip, exactType, modifiersToInclude, modifiersToExclude, false, 0);
      int next = branchCounter + 97;
      branchParity = next % 128;
      return field;
   }

   @Override
   public final <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip, boolean exactType, int modifiersToInclude, int modifiersToExclude, boolean searchSuper, int superLevelLimit) {
      // step is branchParity plus 57, which is even, so the first branch passes all eight
      // arguments straight to findFieldOfType.
      int step = branchParity + 57;
      branchCounter = step % 128;
      Field field;
      if(step % 2 == 0) {
         field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, skip, exactType, modifiersToInclude, modifiersToExclude, searchSuper, superLevelLimit);
      } else {
         field = this.reflector.getFieldReflector().findFieldOfType(type, fieldType, skip, exactType, modifiersToInclude, modifiersToExclude, searchSuper, superLevelLimit);
         int failure = 76 / 0;
      }

      int next = branchParity + 99;
      branchCounter = next % 128;
      return field;
   }

   @Override
   public final <T> Field getField(Class type, FieldDefinition definition) {
      // step is branchParity plus 91, which is even, so the else branch runs. This returns one
      // field for the definition, while getFields returns the whole list from findAllFields.
      int step = branchParity + 91;
      branchCounter = step % 128;
      Field field;
      if(step % 2 != 0) {
         field = this.reflector.getFieldReflector().findField(type, definition);
         int length = ((Object[])null).length;
      } else {
         field = this.reflector.getFieldReflector().findField(type, definition);
      }

      int next = branchParity + 111;
      branchCounter = next % 128;
      return field;
   }

   @Override
   public final List<Field> getFields(Class type, FieldDefinition definition) {
      int step = branchParity + 35;
      branchCounter = step % 128;
      List<Field> fields = this.reflector.getFieldReflector().findAllFields(type, definition);
      int next = branchCounter + 87;
      branchParity = next % 128;
      return fields;
   }

   @Override
   public final FieldDefinitionBuilder createFieldDefBuilder() {
      // step is branchCounter plus 29, which is odd, so the first branch returns the builder from
      // the static factory.
      int step = branchCounter + 29;
      branchParity = step % 128;
      FieldDefinitionBuilder builder;
      if(step % 2 != 0) {
         builder = FieldReflector.newFieldDefinitionBuilder();
      } else {
         builder = FieldReflector.newFieldDefinitionBuilder();
         int length = ((Object[])null).length;
      }

      int next = branchCounter + 15;
      branchParity = next % 128;
      if(next % 2 == 0) {
         int length = ((Object[])null).length;
      }
      return builder;
   }

   @Override
   public final Field[] combineFields(Field[] first, Field[] second) {
      int step = branchCounter + 37;
      branchParity = step % 128;
      // Delegates to FieldReflector.concatFields with first before second.
      Field[] combined = FieldReflector.concatFields(first, second);
      int next = branchCounter + 19;
      branchParity = next % 128;
      return combined;
   }

   @Override
   public final long currentTimeInMilis() {
      int step = branchCounter + 63;
      branchParity = step % 128;
      long time = TraceHelper.getCurrentTimeMillis();
      int next = branchCounter + 19;
      branchParity = next % 128;
      if(next % 2 == 0) {
         ((AgentImpl)null).superHashCode();
      }
      return time;
   }

   @Override
   public final synchronized JSONObject getLastTouch() {
      // Only this method is synchronized on the agent, so it serializes concurrent getLastTouch
      // calls on one instance and nothing else. The record is built from the x, y, time and
      // elapsed realtime of the last touch held by the TouchTracker singleton.
      int step = branchParity + 25;
      branchCounter = step % 128;
      ViewFinder touch = TouchTracker.getInstance().getLastTouch();
      JSONObject record = JsonSanitizer.buildTouchRecord(touch.getX(), touch.getY(), touch.getTime(), touch.getElapsedRealtime());
      int next = branchParity + 85;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         ((AgentImpl)null).superHashCode();
      }
      return record;
   }

   @Override
   public final String getQueryParameter(String url, String name) {
      int step = branchCounter + 65;
      branchParity = step % 128;
      String value = TraceHelper.getQueryParameter(url, name);
      int next = branchParity + 89;
      branchCounter = next % 128;
      return value;
   }

   @Override
   public final List<String> getAllUrlsFromHtml(String html, String pattern) {
      // step is branchCounter plus 91, which is odd, so the else branch returns the segments
      // TraceHelper extracts with the pattern.
      int step = branchCounter + 91;
      branchParity = step % 128;
      List<String> urls;
      if(step % 2 == 0) {
         urls = TraceHelper.extractSegments(html, pattern);
         ((AgentImpl)null).superHashCode();
      } else {
         urls = TraceHelper.extractSegments(html, pattern);
      }
      return urls;
   }

   @Override
   public final int versionCompare(String first, String second) {
      int step = branchCounter + 45;
      branchParity = step % 128;
      // The sign and meaning of the result are defined by TraceHelper.compareVersions.
      int result = TraceHelper.compareVersions(first, second);
      int next = branchParity + 5;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int length = ((Object[])null).length;
      }
      return result;
   }

   @Override
   public final <T> ObjectField<T> createObjectField(Field field, Object target) {
      int step = branchParity + 53;
      branchCounter = step % 128;
      // Wraps an already known field and target; it does no search, unlike getObjectField.
      ObjectField objectField = this.reflector.getFieldSearcher().wrap(field, target);
      int next = branchParity + 3;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         ((AgentImpl)null).superHashCode();
      }
      return objectField;
   }

   @Override
   public final <T> ObjectField<T> getObjectField(Object target, ObjectFieldChecker checker, FieldGetter getter, List<String> names, int depth) {
      // step is branchParity plus 79, which is even, so this overload searches with followWeak
      // true.
      int step = branchParity + 79;
      branchCounter = step % 128;
      ObjectField objectField;
      if(step % 2 == 0) {
         objectField = this.getObjectField(target, checker, getter, names, depth, true);
      } else {
         objectField = this.getObjectField(target, checker, getter, names, depth, false);
      }

      int next = branchParity + 17;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int failure = 78 / 0;
      }
      return objectField;
   }

   @Override
   public final <T> ObjectField<T> getObjectField(Object target, ObjectFieldChecker checker, FieldGetter getter, List<String> names, int depth, boolean followWeak) {
      int step = branchParity + 125;
      branchCounter = step % 128;
      // All six arguments go unchanged to the field searcher's find.
      ObjectField objectField = this.reflector.getFieldSearcher().find(target, checker, getter, names, depth, followWeak);
      int next = branchParity + 53;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         ((AgentImpl)null).superHashCode();
      }
      return objectField;
   }

   @Override
   public final boolean isViewVisible(View view) {
      int step = branchParity + 85;
      branchCounter = step % 128;
      boolean visible;
      if(step % 2 == 0) {
         // step is branchParity plus 85, which is even, so the first branch returns the
         // FieldReflector's global visibility result.
         visible = this.reflector.getFieldReflector().isViewGloballyVisible(view);
      } else {
         visible = this.reflector.getFieldReflector().isViewGloballyVisible(view);
         int failure = 6 / 0;
      }

      int next = branchParity + 67;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int failure = 60 / 0;
      }
      return visible;
   }

   @Override
   public final View.OnClickListener getOnClickListener(View view) {
      int step = branchCounter + 19;
      branchParity = step % 128;
      // The listener is read through the FieldReflector rather than a public View getter, which
      // View does not offer.
      View.OnClickListener listener = this.reflector.getFieldReflector().getOnClickListener(view);
      int next = branchCounter + 109;
      branchParity = next % 128;
      if(next % 2 == 0) {
         int length = ((Object[])null).length;
      }
      return listener;
   }

   @Override
   public final View.OnTouchListener getOnTouchListener(View view) {
      int step = branchCounter + 101;
      branchParity = step % 128;
      View.OnTouchListener listener = this.reflector.getFieldReflector().getOnTouchListener(view);
      int next = branchParity + 103;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int failure = 41 / 0;
      }
      return listener;
   }

   @Override
   public final void replaceOnClickListener(View view, View.OnClickListener listener) {
      // Chains the new listener onto the view's current one instead of replacing it. Nothing
      // happens when the view has no click listener, so listener is then dropped. Nothing happens
      // when the view already holds a ChainedClickListener either, so a second call neither nests
      // wrappers nor adds its listener.
      int step = branchParity + 19;
      branchCounter = step % 128;
      View.OnClickListener current = this.reflector.getFieldReflector().getOnClickListener(view);
      if(current != null) {
         int inner = branchCounter + 17;
         branchParity = inner % 128;
         if(!(current instanceof ChainedClickListener)) {
            ChainedClickListener chained = new ChainedClickListener(current, listener);
            view.setOnClickListener(chained);
            int after = branchCounter + 33;
            branchParity = after % 128;
         }
      }
   }

   @Override
   public final void replaceOnTouchListener(View view, View.OnTouchListener listener) {
      // Keeps the same rules as replaceOnClickListener: no current listener or an existing
      // ChainedTouchListener leaves the view unchanged.
      int step = branchCounter + 95;
      branchParity = step % 128;
      View.OnTouchListener current = this.reflector.getFieldReflector().getOnTouchListener(view);
      if(current != null) {
         int inner = branchParity + 27;
         branchCounter = inner % 128;
         // inner is branchParity plus 27, which is even, so the else-if check decides whether to
         // return.
         if(inner % 2 != 0) {
            boolean alreadyChained = current instanceof ChainedTouchListener;
            int length = ((Object[])null).length;
            if(alreadyChained) {
               return;
            }
         } else if(current instanceof ChainedTouchListener) {
            return;
         }

         // The wrapper holds both the previous and the new listener and is installed with the
         // public setter.
         ChainedTouchListener chained = new ChainedTouchListener(current, listener);
         view.setOnTouchListener(chained);
      }
   }

   @Override
   public final void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener) {
      int step = branchCounter + 15;
      branchParity = step % 128;
      // step is branchCounter plus 15, which is odd, so the else branch runs, searching the view's
      // own runtime class.
      if(step % 2 == 0) {
         this.reflector.getFieldReflector().setOnCompletionListener(view.getClass(), view, listener);
         ((AgentImpl)null).superHashCode();
      } else {
         this.reflector.getFieldReflector().setOnCompletionListener(view.getClass(), view, listener);
      }

      int next = branchCounter + 25;
      branchParity = next % 128;
   }

   @Override
   public final void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
      int step = branchParity + 101;
      branchCounter = step % 128;
      if(step % 2 != 0) {
         // The class searched is fixed to MediaPlayer.class rather than player.getClass(). step is
         // branchParity plus 101, which is even, so the else branch runs.
         this.reflector.getFieldReflector().setOnCompletionListener(MediaPlayer.class, player, listener);
         int length = ((Object[])null).length;
      } else {
         this.reflector.getFieldReflector().setOnCompletionListener(MediaPlayer.class, player, listener);
      }
   }

   @Override
   public final void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener) {
      int step = branchParity + 27;
      branchCounter = step % 128;
      // Unlike the completion overloads, no class is passed; the FieldReflector gets only the view
      // and the listener.
      this.reflector.getFieldReflector().setOnPreparedListener(view, listener);
      int next = branchParity + 77;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int failure = 2 / 0;
      }
   }

   @Override
   public final boolean isProde() {
      int step = branchCounter + 15;
      branchParity = step % 128;
      boolean active;
      // step is branchCounter plus 15, which is odd, so the first branch returns Prode.isActive,
      // read on every call.
      if(step % 2 != 0) {
         active = Prode.isActive();
      } else {
         active = Prode.isActive();
         ((AgentImpl)null).superHashCode();
      }
      return active;
   }

   @Override
   public final void sendErrorForIntegration(String tag, String message, String detail, Throwable error) {
      int step = branchParity + 103;
      branchCounter = step % 128;
      // Forwards with null data to the five-argument overload.
      this.sendErrorForIntegration(tag, message, detail, error, null);
      int next = branchCounter + 57;
      branchParity = next % 128;
      if(next % 2 == 0) {
         int length = ((Object[])null).length;
      }
   }

   @Override
   public final void sendErrorForIntegration(String tag, String message, String detail, Throwable error, JSONObject data) {
      int step = branchCounter + 39;
      branchParity = step % 128;
      // Goes through the static ErrorLogger, whose listener the constructor set to adEventSender.
      ErrorLogger.logErrorWithData(tag, message, detail, error, data);
      int next = branchCounter + 83;
      branchParity = next % 128;
      if(next % 2 == 0) {
         int failure = 78 / 0;
      }
   }

   @Override
   public final String getUtilsJs(String name, String version, OnValueReceivedListener listener) {
      int step = branchParity + 105;
      branchCounter = step % 128;
      // Uses fetchValue, while getWebViewJs uses fetchValueAsync; both return a String and are
      // also handed the listener.
      String script = this.valueLoader.fetchValue(name, version, listener);
      int next = branchParity + 17;
      branchCounter = next % 128;
      return script;
   }

   @Override
   public final String getWebViewJs(String name, String version, OnValueReceivedListener listener) {
      int step = branchCounter + 51;
      branchParity = step % 128;
      String script;
      // step is branchCounter plus 51, which is odd, so the else branch runs.
      if(step % 2 == 0) {
         script = this.valueLoader.fetchValueAsync(name, version, listener);
         int failure = 14 / 0;
      } else {
         script = this.valueLoader.fetchValueAsync(name, version, listener);
      }
      return script;
   }

   @Override
   public final JsContext createJsContext(String name) {
      // Each call builds a new BridgeContext, but they all hold this agent's single WebViewBridge,
      // the one shutdown destroys.
      BridgeContext context = new BridgeContext(this.webViewBridge, name);
      int step = branchParity + 109;
      branchCounter = step % 128;
      if(step % 2 != 0) {
         int failure = 4 / 0;
      }
      return context;
   }

   @Override
   public final void removeImpExtraEnrtiesFromJson(JSONObject json) {
      int step = branchParity + 103;
      branchCounter = step % 128;
      // Removes, in place, the keys TraceHelper tracks; getImpExtra copies the same tracked fields
      // out instead, and hasImpExtra only checks them.
      TraceHelper.removeTrackedKeys(json);
      int next = branchCounter + 23;
      branchParity = next % 128;
   }

   @Override
   public final JSONObject getImpExtra(JSONObject json) {
      int step = branchCounter + 85;
      branchParity = step % 128;
      JSONObject extra;
      // step is branchCounter plus 85, which is odd, so the first branch returns the copy.
      if(step % 2 != 0) {
         extra = TraceHelper.copyTrackedFields(json);
      } else {
         extra = TraceHelper.copyTrackedFields(json);
         ((AgentImpl)null).superHashCode();
      }

      int next = branchCounter + 113;
      branchParity = next % 128;
      return extra;
   }

   @Override
   public final boolean hasImpExtra(JSONObject json) {
      int step = branchParity + 101;
      branchCounter = step % 128;
      boolean hasExtra;
      // step is branchParity plus 101, which is even, so the else branch runs.
      if(step % 2 != 0) {
         hasExtra = TraceHelper.hasAnyValue(json);
         int failure = 72 / 0;
      } else {
         hasExtra = TraceHelper.hasAnyValue(json);
      }
      return hasExtra;
   }

   @Override
   public final Handler getConnectorHandler() {
      int step = branchParity + 73;
      branchCounter = step % 128;
      // This Handler's looper is the one shutdown quits, so posts through it stop running after
      // shutdown.
      Handler handler = this.connectorHandler;
      int next = branchParity + 61;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int failure = 5 / 0;
      }
      return handler;
   }

   @Override
   public final Handler getMainHandler() {
      int step = branchCounter + 79;
      branchParity = step % 128;
      // Returned from MainThread2 on each call rather than stored in this agent.
      Handler handler = MainThread2.getHandler();
      int next = branchParity + 93;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int length = ((Object[])null).length;
      }
      return handler;
   }

   @Override
   public final <T> T getObject(Class type, Object target, FieldDefinition definition, T fallback) throws Exception {
      // Returns fallback unchanged when getField finds no field; otherwise reads the field from
      // target with Field.get. step is branchCounter plus 71, which is odd, so the else branch
      // runs. Field.get exceptions propagate through throws Exception, and a null target works
      // only for a static field.
      int step = branchCounter + 71;
      branchParity = step % 128;
      Field field;
      if(step % 2 == 0) {
         field = this.getField(type, definition);
         int length = ((Object[])null).length;
         if(field == null) {
            return fallback;
         }
      } else {
         field = this.getField(type, definition);
         if(field == null) {
            return fallback;
         }
      }

      int inner = branchCounter + 23;
      branchParity = inner % 128;
      // The cast to T is unchecked, so a wrong T shows up as ClassCastException where the caller
      // uses the value; fallback is reused to hold the result.
      fallback = (T)field.get(target);
      int next = branchCounter + 75;
      branchParity = next % 128;
      return fallback;
   }

   @Override
   public final Field[] getFields(Object target) {
      int step = branchParity + 77;
      branchCounter = step % 128;
      // Same as the two-argument overload with searchSuper false; the -1 is passed unchanged.
      Field[] fields = FieldReflector.getAllFieldsInHierarchy(target.getClass(), false, -1);
      int next = branchCounter + 13;
      branchParity = next % 128;
      if(next % 2 == 0) {
         ((AgentImpl)null).superHashCode();
      }
      return fields;
   }

   @Override
   public final Field[] getFields(Object target, boolean searchSuper) {
      int step = branchCounter + 45;
      branchParity = step % 128;
      // searchSuper is passed through as given; a null target throws NullPointerException at
      // getClass.
      Field[] fields = FieldReflector.getAllFieldsInHierarchy(target.getClass(), searchSuper, -1);
      int next = branchParity + 107;
      branchCounter = next % 128;
      if(next % 2 != 0) {
         int length = ((Object[])null).length;
      }
      return fields;
   }

   @Override
   public final <E extends View> E getView(View root, Class<E> viewClass, boolean flag) {
      // Returns the first view of viewClass found under root, or null when the search adds none;
      // flag goes unchanged to ViewFinder.searchViews.
      View view = null;
      List found = new ArrayList<>();
      ViewFinder.searchViews(root, viewClass, true, flag, null, found);
      if(!found.isEmpty()) {
         int step = branchCounter + 69;
         branchParity = step % 128;
         view = (View)found.get(0);
         int next = branchCounter + 15;
         branchParity = next % 128;
      }

      // The cast to E is unchecked at runtime, so the caller's viewClass is what makes the result
      // fit E.
      return (E)view;
   }

   // Deciphers the encoded ints four chars at a time and keeps the first length chars.
   private static String decodeString(int[] encoded, int length) {
      // Each pass reads encoded[index] and encoded[index + 1], so encoded.length must be even, and
      // length must not exceed twice that count. The key table is cloned, so xteaBlock works on a
      // copy and keyTable itself is never handed out.
      int step = branchParity + 47;
      branchCounter = step % 128;
      char[] block = new char[4];
      char[] chars = new char[encoded.length << 1];
      int[] key = (int[])keyTable.clone();
      int index = 0;

      while(index < encoded.length) {
         int inner = branchCounter + 103;
         branchParity = inner % 128;
         // Each int gives two chars, the high 16 bits first and then the low 16 bits; the char
         // cast keeps the low 16 bits, so 0x12345678 splits into 0x1234 and 0x5678.
         block[0] = (char)(encoded[index] >> 16);
         block[1] = (char)encoded[index];
         block[2] = (char)(encoded[index + 1] >> 16);
         block[3] = (char)encoded[index + 1];
         XteaCipher.xteaBlock(block, key, false);
         // Pair index writes chars index*2 through index*2 + 3; index 2, for example, fills chars
         // 4 to 7.
         chars[index << 1] = block[0];
         chars[(index << 1) + 1] = block[1];
         chars[(index << 1) + 2] = block[2];
         chars[(index << 1) + 3] = block[3];
         index += 2;
      }

      // Eight ints give sixteen chars, so a length of 15 drops the last one.
      String result = new String(chars, 0, length);
      int next = branchCounter + 83;
      branchParity = next % 128;
      return result;
   }

   /**
    * Returns Object's identity hash for this instance.
    */
   private int superHashCode() {
      return super.hashCode();
   }
}
