/*
 * Collects the helpers connectors share: the ad event sender, frame listeners, reflective field
 * lookup by type, prefix, modifiers, skip count, superclass depth or a FieldDefinition, JSON
 * copying and imp-extra handling, listener replacement on views and media players, script loading,
 * error reporting, and handlers for the main and connector threads. Connectors reach it through
 * DralatecConnector.getAgent, and AbstractConnector relies on its getWebViewJs and
 * createJsContext.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.ads.AdEventHandler;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/** What the SDK offers its connectors (implemented by ads.AgentImpl). */
public interface IAgent {
    void shutdown();
    AdEventHandler getAdEventSender();
    /**
     * Paired with removeFrameListener below; IConnectorAdListener offers the same pair to
     * integrations.
     */
    void setupFrameListener(FrameListener listener);
    void removeFrameListener(FrameListener listener);
    @Deprecated
    Activity getCurrentActivity();
    WebView getAdWebViewFromActivity(Activity activity, int id, String tag);
    JSONObject copyJSONObject(JSONObject source);
    JSONObject copyJSONObject(JSONObject source, boolean removeKey);
    void copyJSONEntries(JSONObject target, JSONObject source);
    void copyJSONEntries(JSONObject target, JSONObject source, boolean removeKey);
    String extractPackageNameFromString(String text);
    String getFirstString(Object target, String pattern);
    String getFirstString(Class type, String pattern);
    /**
     * Finds a field by name prefix rather than by type, unlike the getFirstFieldOfType overloads
     * that follow, which add skip counts, exact-type matching, modifier masks and superclass
     * depth.
     */
    Field getFirstFieldWithPrefix(Class type, String prefix);
    <T> Field getFirstFieldOfType(Object target, Class<T> fieldType);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, boolean exactType);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int modifiersToInclude, int modifiersToExclude);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, boolean exactType, int modifiersToInclude, int modifiersToExclude);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip, boolean exactType);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip, int modifiersToInclude, int modifiersToExclude);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip, boolean exactType, int modifiersToInclude, int modifiersToExclude);
    <T> Field getFirstFieldOfType(Class type, Class<T> fieldType, int skip, boolean exactType, int modifiersToInclude, int modifiersToExclude, boolean searchSuper, int superLevelLimit);
    <T> Field getField(Class type, FieldDefinition definition);
    /**
     * Takes the same FieldDefinition as getField but returns a list rather than a single Field.
     */
    List<Field> getFields(Class type, FieldDefinition definition);
    /**
     * Hands out a FieldDefinitionBuilder whose build() yields the FieldDefinition that getField,
     * getFields and getObject take.
     */
    FieldDefinitionBuilder createFieldDefBuilder();
    Field[] combineFields(Field[] first, Field[] second);
    long currentTimeInMilis();
    JSONObject getLastTouch();
    String getQueryParameter(String url, String name);
    List<String> getAllUrlsFromHtml(String html, String pattern);
    int versionCompare(String first, String second);
    <T> ObjectField<T> createObjectField(Field field, Object target);
    <T> ObjectField<T> getObjectField(Object target, ObjectFieldChecker checker, FieldGetter getter, List<String> names, int depth);
    <T> ObjectField<T> getObjectField(Object target, ObjectFieldChecker checker, FieldGetter getter, List<String> names, int depth, boolean followWeak);
    boolean isViewVisible(View view);
    View.OnClickListener getOnClickListener(View view);
    View.OnTouchListener getOnTouchListener(View view);
    /**
     * These replace methods match IConnectorAdListener's, which integrations call for views and
     * media players.
     */
    void replaceOnClickListener(View view, View.OnClickListener listener);
    void replaceOnTouchListener(View view, View.OnTouchListener listener);
    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener listener);
    void replaceOnMediaCompletionListener(MediaPlayer player, MediaPlayer.OnCompletionListener listener);
    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener listener);
    boolean isProde();
    void sendErrorForIntegration(String tag, String message, String detail, Throwable error);
    void sendErrorForIntegration(String tag, String message, String detail, Throwable error, JSONObject data);
    /**
     * AbstractConnector.getWebViewJsSource calls getWebViewJs with the connector's name, its
     * version and a null listener.
     */
    String getUtilsJs(String name, String version, OnValueReceivedListener listener);
    String getWebViewJs(String name, String version, OnValueReceivedListener listener);
    /**
     * AbstractConnector asks for a context by connector name on every utils function call.
     */
    JsContext createJsContext(String name);
    void removeImpExtraEnrtiesFromJson(JSONObject json);
    JSONObject getImpExtra(JSONObject json);
    boolean hasImpExtra(JSONObject json);
    /**
     * Two handlers, one for each of the threads that IConnectorAdListener's run and post methods
     * name.
     */
    Handler getConnectorHandler();
    Handler getMainHandler();
    <T> T getObject(Class type, Object target, FieldDefinition definition, T fallback) throws Exception;
    Field[] getFields(Object target);
    /**
     * The extra boolean chooses whether superclass fields are included.
     */
    Field[] getFields(Object target, boolean searchSuper);
    <E extends View> E getView(View root, Class<E> viewClass, boolean flag);
}
