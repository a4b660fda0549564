/*
 * Exposes Android services to a Unity game through one lazily created PlatformBridge object:
 * permission checks and requests, emulator and install checks, dialogs, contact lists, share
 * intents, push registration, crash reporting and URL probes. The constructor finds UnityPlayer,
 * its currentActivity field and its UnitySendMessage method by reflection. getActivity reads the
 * live activity from that field and caches it, and most methods need that activity. Results that
 * arrive later, such as dialog choices, contact lists and push registration ids, go back through
 * UnitySendMessage to the NativeManager object under a message name. Contact lists are cached in
 * contactPhones and contactEmails, and the push id is kept in a private preferences file together
 * with the app version it was issued for.
 */
package com.solrivex.winrplatformbridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;

/**
 * Bridge between the Unity game and the Android platform.
 * The Unity Activity is located through reflection on the UnityPlayer class,
 * and results are sent back to Unity via UnitySendMessage.
 */

@SuppressLint("ShowToast")
public class PlatformBridge {
	protected static final String TAG = "PlatformBridge";
	
	public String filepath= "";
	public String header = "";
	/**
	 * Sender id for push registration; InitNotication sets it before starting the background task
	 * that reads it, so it must be set before RegisterInBackground runs.
	 */
	public String projectNumber = "";
	/**
	 * Caches built by FetchContacts, one JSON object per contact that has a phone number. Both
	 * stay null until a query finds at least one contact, and later contact requests reuse them
	 * instead of querying again.
	 */
	public JSONArray contactPhones;
	public JSONArray contactEmails ;
	/**
	 * Installer package prefix that installedByGooglePlay matches against the recorded installer
	 * of this app.
	 */
	private static final String PLAY_STORE_APP_ID = "com.android.vending";
		
	/**
	 * Names of a hidden AppOpsManager field and method, looked up by reflection in
	 * IsNotificationEnabledKitKat.
	 */
	private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
	private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";		
	
	/**
	 * Created on the first call to instance(); isActivityAlive reads the reflective members
	 * through this reference rather than through this.
	 */
	protected static PlatformBridge _instance;
	// class used to find the UnityPlayer using reflection
	protected Class<?> _unityPlayerClass;
	// currentActivity field in UnityPlayer
	protected Field _unityPlayerActivityField;
	// UnitySendMessage method of UnityPlayer
	private Method _unitySendMessageMethod;	
	// cached copy of the unity Activity in case it can't be read from _unityPlayerActivityField
	public static Activity _activity;
	
	/**
	 * Request codes passed to ActivityCompat.requestPermissions. The user's answer comes back to
	 * the activity's onRequestPermissionsResult with the same code, so the three values must stay
	 * distinct.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
	public static final int MY_PERMISSIONS_REQUEST_READ_WRITE = 2;
	/** Backgound Views */
	private static RelativeLayout _relativeLayout;
	private static VideoView _videoView;
	private static FrameLayout _frameLayout;
	/**
	 * Video path and delay from the last ShowVideoAd or ShowVideoAdUrl call. They are passed in
	 * static fields rather than intent extras, so a second call overwrites the values of the
	 * first.
	 */
	public static String url;
	public static float clickDelay;
	/**
	 * Public singleton-style accessor.
	 */
	public static PlatformBridge instance() {
		// Lazily created on the first call and returned on every later call, so the reflective
		// lookups in the constructor run once.
		if (_instance == null)
			_instance = new PlatformBridge();
		return _instance;
	}
	
	public static Activity currentActivity() {
		return PlatformBridge.instance().getActivity();
	}
	
	protected boolean isActivityAlive(){
		// If _instance is null or a reflective member is missing, the exception is swallowed and
		// false is returned, the same result as when the field holds null.
		try {
			
			Activity currentActivity = ((Activity) _instance._unityPlayerActivityField.get(_instance._unityPlayerClass));
			if (currentActivity != null ){
				return true;
			}
			
		} catch (Exception e) {
		}
		
		return false;
	}
	
	/**
	 * Prefers the live activity from UnityPlayer.currentActivity and falls back to the static
	 * _activity cache.
	 */
	protected Activity getActivity() {
		
		Activity currentActivity = null;
		// Falls back to the cache only when the field was never found or reading it throws. A
		// successful read that yields null replaces the cache with null and returns null.
		if (_unityPlayerActivityField != null ){
			try {
				
				currentActivity = ((Activity) _unityPlayerActivityField.get(_unityPlayerClass));
				if (currentActivity == null) {
					Log.e(TAG, "Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");
				}
				// Caches the live activity so later calls still have one if the reflective read
				// starts failing.
				_activity = currentActivity;
				return currentActivity;
				
			} catch (Exception e) {
				
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}
		currentActivity = _activity;
		
		return currentActivity;
	}
	
	public PlatformBridge(){
		// Each lookup depends on the one before it. If the class is missing, all three members
		// stay null. If only UnitySendMessage is missing, the NoSuchMethodException falls to the
		// last clause, the activity field still works and messages fall back to a Toast.
		try {
			_unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
			_unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", new Class[] { String.class, String.class, String.class });
		} catch( ClassNotFoundException e ) {
			Log.i( TAG, "could not find UnityPlayer class: " + e.getMessage() );
		} catch( NoSuchFieldException e ) {
			Log.i( TAG, "could not find currentActivity field: " + e.getMessage() );
		} catch( Exception e ) {
			Log.i( TAG, "unkown exception occurred locating getActivity(): " + e.getMessage() );
		}
	}
	
	public void UnitySendMessage(String m, String p) {
		
		// Null payloads become empty so the reflective call always receives three strings.
		if (p == null) {
			p = "";
		}
				
		if (_unitySendMessageMethod != null) {
			try {
				
				// UnitySendMessage is static, so the target is null. Every message goes to the
				// Unity object named NativeManager, and m selects the method called on it.
				_unitySendMessageMethod.invoke(null, "NativeManager", m, p);
			
			} catch (IllegalArgumentException e) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			} catch (IllegalAccessException e) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			} catch (InvocationTargetException e) {
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else {
			// Without the Unity method, for example when the class was not found, the message is
			// shown as a long Toast and logged instead of delivered.
			Toast.makeText(getActivity(), "UnitySendMessage:\n" + m + "\n" + p, Toast.LENGTH_LONG).show();
			Log.i( TAG, "UnitySendMessage: NativeManager, " + m + ", " + p );
		}
	}
	// GetExternalDirectory returns an empty string if the external storage directory doesn't exist.
	
	public String GetExternalDirectory()
	{
		File newFile = Environment.getExternalStorageDirectory();
		String path = newFile.getPath();
		Log.i(TAG,"GetExternalDirectory = " + path);
		// Only an existing directory counts; otherwise the caller receives an empty string rather
		// than the path.
		if(!PathExist(path))
		{
			path = "";
		}
		return path;
	}
	
	public boolean PathExist(String attachmentPath)
	{
		boolean boExist = false;
		// True only for an existing directory; an existing regular file at the path gives false.
		File temp = new File(attachmentPath);
		if (temp.exists() && temp.isDirectory())
		{
			boExist = true;
			Log.i(TAG, "PathExist YES!");
		}
		else
		{
			Log.i(TAG, "PathExist NO!");
		}
		return boExist;
	}
	
	private SharedPreferences GetGCMPreferences() {
		// Private preferences file named after this class and shared by StoreRegistrationId,
		// ClearCache and GetRegistrationId; it needs a non-null activity.
		return  getActivity().getSharedPreferences(PlatformBridge.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the close-button id and the package name go as intent extras, while the path and delay
	 * travel in the static url and clickDelay fields.
	 */
	public void ShowVideoAd (final Activity context, String videoPath, float interactiondelay){		
		url = videoPath;
		clickDelay = interactiondelay;
		Intent intent = new Intent(context, WinrAdActivity.class);
		intent.putExtra("close_btn_id","winrad_close_button");
		intent.putExtra("unity_package",context.getPackageName());
		context.startActivity(intent);
	}
	
	/**
	 * Same steps as ShowVideoAd; nothing here distinguishes a local path from a remote one.
	 */
	public void ShowVideoAdUrl (final Activity context, String videoPath,float interactiondelay ){		
		url = videoPath;
		clickDelay = interactiondelay;
		Intent intent = new Intent(context, WinrAdActivity.class);
		intent.putExtra("close_btn_id","winrad_close_button");
		intent.putExtra("unity_package",context.getPackageName());
		context.startActivity(intent);
	}
	
	public boolean HasReadAndWritePermission(Activity activity) 
	{		
		// Only WRITE_EXTERNAL_STORAGE is checked.
		if(ContextCompat.checkSelfPermission(activity,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		return false;
	}
	public void AskForReadAndWritePermission(Activity activity) 
	{		
		if(ContextCompat.checkSelfPermission(activity,android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			// DO Nothing
		}
		else
		{
			// The request returns at once; the user's answer arrives later in the activity's
			// onRequestPermissionsResult with code MY_PERMISSIONS_REQUEST_READ_WRITE, not through
			// this bridge.
			ActivityCompat.requestPermissions(activity,new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_READ_WRITE);
		}
		
	}
	
	public boolean HasLocationPermission(Activity activity) 
	{		
		// Checks fine location only, so a grant of coarse location alone gives false.
		if(ContextCompat.checkSelfPermission(activity,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		return false;
		
	}
	
	
	public void AskForDeviceLocationPermission(Activity activity) 
	{		
		
		if(ContextCompat.checkSelfPermission(activity,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			// DO Nothing
		}
		else
		{
			// As with the storage request, the answer arrives asynchronously under
			// MY_PERMISSIONS_REQUEST_LOCATION.
			ActivityCompat.requestPermissions(activity,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},MY_PERMISSIONS_REQUEST_LOCATION);
		}
		
		
	}
	
	public boolean HasContactPermissions(Activity activity) 
	{		
		
		if(ContextCompat.checkSelfPermission(activity,android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
		{
			return true;
		}
		return false;
		
	}
	
	public void AskForDeviceContactsPermission(Activity activity) 
	{		
		
		if(ContextCompat.checkSelfPermission(activity,android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
		{
			// DO Nothing
		}
		else
		{
			// The answer arrives asynchronously under MY_PERMISSIONS_REQUEST_READ_CONTACTS; the
			// cached contact lists are not touched here.
			ActivityCompat.requestPermissions(activity,new String[]{android.Manifest.permission.READ_CONTACTS},MY_PERMISSIONS_REQUEST_READ_CONTACTS);
		}
		
		
	}
	
	
	public boolean isEmulator(Activity _context) {
		// android  test for Emulator; returns true if it is an emulator, false otherwise
		
		// build properties that are typical for emulators
		try{
			// Concatenates eight Build fields and lowercases them, so one substring search covers
			// all of them. For example, a fingerprint starting with generic/ or a board named
			// goldfish matches.
			String buildDetails = (Build.FINGERPRINT + Build.DEVICE + Build.MODEL + Build.BRAND + Build.PRODUCT + Build.MANUFACTURER + Build.HARDWARE + Build.BOARD).toLowerCase();
			Log.i(TAG, " buildDetails  " + buildDetails);
			// Each check returns true on its first hit. A check that throws is logged, and the
			// next check runs.
			if (buildDetails.contains("generic") || buildDetails.contains("unknown") || buildDetails.contains("emulator") || buildDetails.contains("sdk") || buildDetails.contains("genymotion") || buildDetails.contains("x86") || buildDetails.contains("goldfish")|| buildDetails.contains("test-keys")) {
			    return true;
			} 
		
		}catch (Throwable t) {
		    Log.i(TAG, " throwable error " + t);
		}
		try{
			TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
			// An operator name of exactly android, in any case, counts as an emulator. A null
			// manager or name throws and is caught.
			String operator = tm.getNetworkOperatorName().toLowerCase();
			if (operator.equals("android")) {
				return true;
			}
			
		}catch (Throwable t) {
		    Log.i(TAG, " throwable error " + t);
		}
		try{
			// The presence of this init script file counts as an emulator.
			if(new File("/init.goldfish.rc").exists())
			{
			    return true;
			} 
		}catch (Throwable t) {
		    Log.i(TAG, " throwable error " + t);
		}
		
		// Reached only when every check above found nothing. A true result from EmulatorDetector
		// is returned as it is, and a false one leads to the Bluetooth step.
		boolean emulatorDetectResult = EmulatorDetector.with(_context).detectEmulator();
		Log.i(TAG, " emulatorDetectResult " + emulatorDetectResult);
		if(emulatorDetectResult == false){
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			// A device without an adapter yields a Java null here, not the text null.
			String bluetoothAddress = bluetoothAdapter == null ? null : bluetoothAdapter.getAddress();
			Log.i(TAG, " m_bluetoothAdd " + bluetoothAddress);
			// Only an address equal to the four-letter string null forces true. Any other value,
			// including a Java null, goes to checkEmulator; for example, an address of
			// 02:00:00:00:00:00 leads to checkEmulator.
			if(!"null".equals(bluetoothAddress)){
				emulatorDetectResult = checkEmulator();
			}else{
				emulatorDetectResult = true;
			}
			
		}
		return emulatorDetectResult;
	}
	
	private static String getSystemProperty(String name) throws Exception {
	    // Calls the hidden android.os.SystemProperties.get(String) by reflection; any lookup or
	    // invocation failure propagates to the caller.
	    Class systemPropertyClazz = Class.forName("android.os.SystemProperties");
	    return (String) systemPropertyClazz.getMethod("get", new Class[]{String.class}).invoke(systemPropertyClazz, new Object[]{name});
	}
	public static boolean checkEmulator() {		
		
		try{
			// Any one of three properties is enough: hardware containing goldfish, a non-empty
			// ro.kernel.qemu, or a model of exactly sdk. Any exception yields false rather than
			// true.
			boolean goldfish = (getSystemProperty("ro.hardware")).contains("goldfish");
			boolean emu = (getSystemProperty("ro.kernel.qemu").length() > 0); 			
			boolean sdk = (getSystemProperty("ro.product.model").equals("sdk"));
			
			return sdk || emu || goldfish;
		}catch(Exception e){
			return false;
		}	
	}
	
	public boolean installedByGooglePlay(Context context) {
		// true if installed by Google play false otherwise
	    final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());	    

	    // startsWith lets the com.android.vending prefix match. A null installer, as for an app
	    // with no recorded installer, gives false.
	    if (installer != null && installer.startsWith(PLAY_STORE_APP_ID)) {
	        return true;
	    }
	    return false;
	}
	
	public boolean checkDebuggable(Context context) {
	    // Tests the FLAG_DEBUGGABLE bit in the app's flags, which the manifest's debuggable
	    // attribute sets.
	    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	
	public void AlertMessage(final String title, final String description){
		// Dialogs must be built on the UI thread, so calls from Unity's thread are moved there
		// through runOnUiThread.
		getActivity().runOnUiThread(new Runnable() {
	        public void run() { 
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(description).setTitle(title);
				
				// The positive slot carries the Cancel label and reports 0, and the negative slot
				// carries OK and reports 1, both under alertTrueFalse. Dismissing with the back
				// button or an outside touch sends nothing.
				builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked Cancel button
						PlatformBridge.instance().UnitySendMessage("alertTrueFalse","0");
						dialog.cancel();
						
					}
				});
				
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						PlatformBridge.instance().UnitySendMessage("alertTrueFalse","1");
					}
				});
				
			
				AlertDialog dialog = builder.create();
				dialog.show();
	        }
		});
		
	}
	
	/**
	 * Moves AlertOneButton onto the UI thread; use this entry point from other threads.
	 */
	public void AlertMessageOneButton(final String title, final String description){
		getActivity().runOnUiThread(new Runnable() {
	        public void run() { 
	        	AlertOneButton(title,description);
	        }
		});
		
	}
	
	/**
	 * Builds and shows the dialog directly, so the caller must already be on the UI thread, as the
	 * share methods' error paths are.
	 */
	public void AlertOneButton(final String title, final String description){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(description).setTitle(title);
		
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User clicked OK button
				dialog.cancel();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
    }
	

	public void AskForContactSMS(){
		
		getActivity().runOnUiThread(new Runnable() {
	        public void run() { 
	        	// The first request runs the contact query on the UI thread and FetchContacts
	        	// sends the reply. Later requests reply from the cache, with an empty JSON array
	        	// when the list is missing.
	        	if(contactPhones == null){
	        		FetchContacts(true);
	        	}else{
	        		
	        		String contactsData = "[]";
	        		if(instance().contactPhones != null){
	        			contactsData = instance().contactPhones.toString();
	        		}
	        		
	        		instance().UnitySendMessage("contactListSMS",contactsData);	        		
	        	}
	        }
		});
	}
	
	public void AskForContactEMAIL(){
		
		getActivity().runOnUiThread(new Runnable() {
	        public void run() { 
	        	// The cache test reads contactPhones, which FetchContacts assigns together with
	        	// contactEmails, so one fetch fills both lists.
	        	if(contactPhones == null){
	        		FetchContacts(false);
	        	}else{
	        		
	        		String contactsData = "[]";
	        		if(instance().contactEmails != null){
	        			contactsData = instance().contactEmails.toString();
	        		}
	        		
	        		instance().UnitySendMessage("contactListEMAIL",contactsData);	        		
	        	}
	        }
		});
	}
	
	public void SendSMSMessage(final String body, final String recipients){
		getActivity().runOnUiThread(new Runnable() {
	        public void run() {		
				        	
				// Recipients and body go as extras, and the type SEND_SMS distinguishes this call
				// from SendEmailMessage.
				Intent i = new Intent(getActivity(), ContactActivity.class);				
				i.putExtra("type", "SEND_SMS");
				i.putExtra("recipients", recipients);
				i.putExtra("body", body);
				getActivity().startActivity(i);
				
	        }
		});
	}
	
	public void SendEmailMessage(final String body, final String subject, final String recipients){
		
		getActivity().runOnUiThread(new Runnable() {
	        public void run() {		
				// Same as SendSMSMessage, but with type SEND_EMAIL and an extra subject.
				Intent i = new Intent(getActivity(), ContactActivity.class);				
				i.putExtra("type", "SEND_EMAIL");
				i.putExtra("recipients", recipients);
				i.putExtra("body", body);
				i.putExtra("subject", subject);
				getActivity().startActivity(i);
				
	        }
		});
	}
	
	public boolean CanSendFBMessage(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// Restricting the intent to one package makes isAvailable report whether that app accepts
		// plain-text shares.
		sendIntent.setPackage("com.facebook.orca");
		
		
		boolean canSend = isAvailable(instance().getActivity().getApplicationContext(), sendIntent);
		if(canSend){
			Log.i(TAG, "FB MESSENGER = TRUE");
      	}else{
      		Log.i(TAG, "FB MESSENGER = FALSE");
      	}
		return canSend;
	}
	
	public void SendFBMessage(final String link,final String name,final String caption,final String picture,final String linkdescription){
		getActivity().runOnUiThread(new Runnable() {
	        public void run() {		
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Only name is sent as the shared text.
				sendIntent.putExtra(Intent.EXTRA_TEXT, name);
				sendIntent.setType("text/plain");
				sendIntent.setPackage("com.facebook.orca");
				
				// If the app is missing, startActivity throws ActivityNotFoundException and a
				// one-button warning is shown instead. This code already runs on the UI thread, so
				// AlertOneButton is called directly.
				try{
			        getActivity().startActivity(sendIntent);
		        }catch (android.content.ActivityNotFoundException anfe){
		        	AlertOneButton("Warning!","You don't have Facebook Messenger installed, please intstall Facebook Messenger.");
			    }
	        }
		});
	}
	
	public boolean CanSendWhatsAppMessage(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.setPackage("com.whatsapp");
		
		
		boolean canSend = isAvailable(instance().getActivity().getApplicationContext(), sendIntent);		
		if(canSend){
			Log.i(TAG, "WHATS APP MESSENGER = TRUE");
      	}else{
      		Log.i(TAG, "WHATS APP MESSENGER = FALSE");
      	}
		return canSend;
	}
	
	public void SendWhatsAppMessage(String message){
		 final String sentMessage =  message;
		 getActivity().runOnUiThread(new Runnable() {
	        public void run() {	        	
		        Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, sentMessage);
				sendIntent.setType("text/plain");
				// Same package restriction as CanSendWhatsAppMessage, so a false result there
				// means this start will throw and show the warning.
				sendIntent.setPackage("com.whatsapp");
				try{
			        getActivity().startActivity(sendIntent);
		        }catch (android.content.ActivityNotFoundException anfe){
		        	 AlertOneButton("Warning!","You don't have WhatsApp installed, please intstall WhatsApp.");
			    }	
			}
		});
	}
	
	
	public static boolean isAvailable(Context ctx, Intent intent) {
		// isAvailable Check if a Activity is exist
	    final PackageManager mgr = ctx.getPackageManager();
	    List<ResolveInfo> list =
	            mgr.queryIntentActivities(intent,
	                    0);
	    // With flags 0, the query is not limited to activities in the default category; any match
	    // gives true.
	    return list.size() > 0;
	}
	
	
	/**
	 * Reads all contacts and rebuilds both caches on the calling thread, then replies to Unity
	 * with the list the caller asked for. A missing activity, resolver or contact cursor produces
	 * error instead.
	 */
	public void FetchContacts(boolean isSMS){	
	// FetchContacts could be 1. SMS (If already ask for SMS ) 2.EMAIL (If asking for EMAIL first time) 
		     boolean noContactsOrError = false;
			 Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
			 String _ID = ContactsContract.Contacts._ID;
			 String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
			 String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
			 Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			 String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
			 String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
			 Uri EmailCONTENT_URI =  ContactsContract.CommonDataKinds.Email.CONTENT_URI;
			 String EmailCONTACT_ID = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
			 String DATA = ContactsContract.CommonDataKinds.Email.DATA;
		 
		 	if(getActivity() != null){
		 		ContentResolver contentResolver = getActivity().getContentResolver();
		 
			 
			 	if(contentResolver != null){
			 		Cursor cursor = contentResolver.query(CONTENT_URI, null,null, null, null);
    	
	    	
				 	if(cursor != null){
				 		JSONArray phoneLists = new JSONArray();
				 		JSONArray emailLists = new JSONArray();
				 		Log.i(TAG, "cursor.getCount() = " + String.valueOf(cursor.getCount()));
				 		// With zero contacts the caches are left as they were, so the reply is the
				 		// earlier list, or [] if none was ever built.
				 		if (cursor.getCount() > 0) {
				 			
				 			while (cursor.moveToNext()) {
				 				String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
			
				 				String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
				    	
				 				// Single-space defaults remain for missing parts; a one-word name
				 				// leaves lName as a space.
				 				String fName=" ", lName=" ";
				            
				 				// If User got first and last name there will be a space between them. 
				    	     
				 				if(name != null){
				 					Log.i(TAG, "Name = " + name + ", fName = " + fName + ", lName = " + lName);
				 					// Splits on single spaces and keeps only the first two tokens:
				 					// Ana Maria Lopez gives fName Ana and lName Maria. The ==
				 					// checks pass because both variables still hold the literal
				 					// defaults.
				 					String[] _fuName = name.split(" ");    	     
				 					if(_fuName.length == 1) {
				 						if(fName==" ") fName = _fuName[0] ;
				    	        		 
				 					}
				 					else if(_fuName.length > 1) {
				 						if( fName==" ") fName = _fuName[0];
				 						if( lName==" ") lName = _fuName[1];
				 					}   	     
				 					// Only contacts with phone numbers are read; their phone numbers and emails
				 					// are collected together with the name
				    	         					 					
				 					int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));
				 					if (hasPhoneNumber > 0) {
				 						Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?",new String[] { contact_id }, null);        	         	
					        		 
				 						if(phoneCursor.getCount() > 0){
				 							// The array is sized to the row count and filled in
				 							// cursor order, so count never exceeds its length.
				 							String[] phones = new String[phoneCursor.getCount()];
				 							int count = 0;
							    	         	
				 							while (phoneCursor.moveToNext()) {
				 								String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
				 								phones[count] = phoneNumber;
				 								Log.i(TAG,"phone = " + phoneNumber);
				 								count++;
				 							}
				 							// ContactData receives true for phone arrays and false
				 							// for email arrays; its JSON object is appended to the
				 							// list.
				 							phoneLists.put(new ContactData(fName,lName,phones,true).getJsonObj());
				 						}
				 						phoneCursor.close();		        	    	
					        		 
				 						// A per-contact query with the contact id bound through
				 						// the ? placeholder, the same as the phone query.
				 						Cursor emailCursor = contentResolver.query(EmailCONTENT_URI, null,  EmailCONTACT_ID + " = ?", new String[] { contact_id }, null);
				 						if(emailCursor.getCount() > 0){
				 							String[] emails = new String[emailCursor.getCount()]; //number of emails
				 							int count = 0;
				 							while (emailCursor.moveToNext()) {
				 								String email = emailCursor.getString(emailCursor.getColumnIndex(DATA));
				 								emails[count] = email;
				 								Log.i(TAG,"email = " + email);
				 								count++;
				 							}
							    	         	
				 							emailLists.put(new ContactData(fName,lName,emails,false).getJsonObj());
				 						}
				 						emailCursor.close();
				 					}
				 				}
				 			}
				 			// Both caches are replaced together only after the whole cursor has
				 			// been read.
				 			instance().contactPhones = phoneLists;
				 			instance().contactEmails = emailLists;
				 		}
				 		cursor.close();
						
				 		// The reply uses the same message names as the cached path in
				 		// AskForContactSMS and AskForContactEMAIL.
				 		if(isSMS){
				 			String contactsData = "[]";
				 			if(instance().contactPhones != null){
				 				contactsData = instance().contactPhones.toString();
				 			}
				 			instance().UnitySendMessage("contactListSMS",contactsData);	        		
				 		}
				 		else{
				 			String contactsData = "[]";
				 			if(instance().contactEmails != null){
				 				contactsData = instance().contactEmails.toString();
				 			}
				 			instance().UnitySendMessage("contactListEMAIL",contactsData);	        		
				 		}
				 	}
				 	else{
				 		noContactsOrError = true;
				 	}
			 	}
			 	else{
			 		noContactsOrError = true;
			 	}
		 	}
		 	else{
		 		noContactsOrError = true;
		 	}
		 
		 	if(noContactsOrError){
		 		// Unity receives the literal error under the requested message name.
		 		instance().UnitySendMessage(isSMS ? "contactListSMS" : "contactListEMAIL","error");
		 	}
	}		
	
	public boolean IsNoticationEnabled(){
		boolean isEnable = false;
		
		// Below KitKat no check runs, and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			isEnable = IsNotificationEnabledKitKat();
		}
		return isEnable;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private boolean IsNotificationEnabledKitKat() {
		boolean isEnable = false;
		
		final AppOpsManager mAppOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = getActivity().getApplicationInfo();
		String pkg = getActivity().getApplicationContext().getPackageName();
		int uid = appInfo.uid;
		Class appOpsClass = null;
		try {
			// checkOpNoThrow and OP_POST_NOTIFICATION are hidden members, so both are reached by
			// reflection. The field is static, so the object passed to get is ignored.
			appOpsClass = Class.forName(AppOpsManager.class.getName());
		
			Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
			
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
			int value = (Integer)opPostNotificationValue.get(Integer.class);
			// Enabled only when the op mode equals MODE_ALLOWED; a reflection failure is printed
			// and leaves false.
			isEnable = ((Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
			
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return isEnable;
	}
	
	public String InitNotication (String senderid){
		
		// Clear cache
		ClearCache();
		
		projectNumber = senderid;
		String regid = GetRegistrationId();
		if (regid == null || regid.isEmpty())
		{
			RegisterInBackground();		
			regid = "";
		}
		return regid;
	}
	
	public boolean CheckPlayServices() {
		// true if Google Play services are available on the device
		Boolean isAvaliable = true;
		
		// Any result other than SUCCESS gives false, including states the user could resolve.
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
		isAvaliable = (resultCode == ConnectionResult.SUCCESS);
		return isAvaliable;
		
	}
	
	private void RegisterInBackground() {
			
			// use AsyncTask to register
			final AsyncTask<String, Void, String> task = new AsyncTask<String,Void,String>() {
							
				@Override
				protected void onPreExecute() {
				}
				
				@Override
				protected void onProgressUpdate(Void... values) {
				}
				
				@Override
				protected String doInBackground(String... params) {
					String regId = "";
					try {
						Log.i("RegisterInBackground","Getting Register Id");
						String senderID = projectNumber;
						Log.i("RegisterInBackground",senderID);
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getActivity());
						regId = gcm.register(senderID);
					}
					catch (IOException ex) {
						Log.e("RegisterInBackground", "Registration ID Error: " + ex.getMessage());
					}
					Log.i("RegisterInBackground", "Regstration ID : " + regId);
					return regId;
				}
						
				@Override
				protected void onPostExecute(String regId) {
					StoreRegistrationId(regId);
					instance().UnitySendMessage("onRegister", regId);
				}
			};
			
			// doInBackground ignores the single argument.
			task.execute("");
		}
		
		private void StoreRegistrationId(String regId) {
			SharedPreferences prefs = GetGCMPreferences();
			int appVersion = GetAppVersion();
			Log.i("RegisterInBackground", "Registration ID error: " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			// The app version is stored with the id, so GetRegistrationId can discard an id issued
			// for another build.
			editor.putString("registration_id", regId);
			editor.putInt("appVersion", appVersion);
			editor.commit();
		}
		
		private void ClearCache(){
			final SharedPreferences prefs = GetGCMPreferences();
			// Removes both keys in one synchronous commit.
			prefs.edit().remove("registration_id").remove("appVersion").commit();
		}
		
		
		private String GetRegistrationId() {
			final SharedPreferences prefs = GetGCMPreferences();
			String registrationId = prefs.getString("registration_id", "");
			if (registrationId.isEmpty()) {
				Log.i("RegisterInBackground", "Registration not found.");
				return "";
			}
			// Integer.MIN_VALUE marks a missing version. It differs from any normal versionCode,
			// so an id without a stored version is treated as stale.
			int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
			int currentVersion = GetAppVersion();
			if (registeredVersion != currentVersion) {
				Log.i("RegisterInBackground", "App version changed.");
				return "";
			}
			Log.i("RegisterInBackground", "Registration ID from SharedPrefs: " + registrationId);
			return registrationId;
		}
		
		private int GetAppVersion() {
			try {
				PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
				// versionCode of the installed package; a failure to find this app's own package
				// becomes an unchecked exception.
				return packageInfo.versionCode;
			}
			catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException("RegisterInBackground Error: " + e);
			}
		}
	
	public void InitializeCrashlytics(final Activity activity,boolean debuggable){
		// Builds Fabric with the Crashlytics kit and the given debug flag, then Fabric.with
		// initializes it for the process.
		Fabric fabric = new Fabric.Builder(activity)
	    .kits(new Crashlytics())
	    .debuggable(debuggable) // Enables Crashlytics debugger
	    .build();
		Fabric.with(fabric);
	}
	
	public boolean tryURL( String url ) {
        boolean urlResponce = false;
        try{
            URL urlt = new URL( url );
            HttpURLConnection connection =(HttpURLConnection) urlt.openConnection();
            
            // getResponseCode performs the request. Any failure, such as a malformed URL or a
            // network error, is logged and gives false.
            int responseCode = connection.getResponseCode();
            Log.d( "PlatformBridge ", "tryURL Response code is " + responseCode );
            connection.disconnect();

            // Only 200 counts; other codes such as 204 or 404 give false.
            if( responseCode == HttpURLConnection.HTTP_OK )
                return true;

        } catch( Exception e ) {
        	 Log.i( TAG, "tryURL error failed "  );
            e.printStackTrace();
        }
        return urlResponce;
    }
	
	public int GetUrlResponse(String url) {
		// The result is the raw status code, or -1 when the URL is malformed or the request
		// throws.
		int urlResponce = -1;
        try{
            URL urlt = new URL( url );
            HttpURLConnection connection =(HttpURLConnection) urlt.openConnection();
  
            int responseCode = connection.getResponseCode();
            Log.d( "PlatformBridge ", "GetUrlResponse Response code is " + responseCode );
            connection.disconnect();
            urlResponce = responseCode;

        } catch( Exception e ) {
        	 Log.i( TAG, "GetUrlResponse error failed "  );
            e.printStackTrace();
        }
        return urlResponce;
    }
}
