package com.lorlato;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Date;

import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.Modal;
import me.lorlato.sdk.Notification;
import me.lorlato.sdk.Poptart;

public class KiipPlugin implements 
										// Kiip
										Kiip.Callback,
										Kiip.OnContentListener,
										// Notification
										Notification.OnShowListener,
										Notification.OnClickListener,
										Notification.OnDismissListener,
										// Modal
										Modal.OnShowListener,
										Modal.OnDismissListener,
										// Poptart
										DialogInterface.OnShowListener,
										DialogInterface.OnDismissListener,
										// Video
										Modal.VideoListener
{
	private static KiipPlugin _instance = null;
	private boolean _sdkInitialized = false; // true when Kiip SDK is initialized
	private Poptart _localPoptart; // may not currently be visible
	public Activity _activity = null;
	private static final String TAG = "KiipPlugin";

	
	// static singleton accessor
	public static KiipPlugin instance()
	{
		if ( _instance == null )
			_instance = new KiipPlugin();
		return _instance;
	}

	// get the activity, falling back to the current Unity activity
	private Activity getActivity()
	{
		if ( _activity != null )
			return _activity;
		else
			return UnityPlayer.currentActivity;
	}
	

	// wrapper for UnityPlayer.UnitySendMessage. logs if activity was set.
	private void UnitySendMessage(String go, String method, String param)
	{
		if ( _activity == null )
			UnityPlayer.UnitySendMessage( go, method, param );
		else
			Log.i( TAG, "UnitySendMessage: " + method + ", " + param );
	}

	// display a poptart.
	private void showRemotePoptart( Poptart poptart )
	{
		if ( poptart == null )
		{
			Log.i( TAG, "null poptart. nothing to show" );
			return;
		}
		getActivity().runOnUiThread( 
			new ShowPoptartTask( poptart ) );
	}
	
	// display the poptart stored by the last saved moment, if any
	public void showPoptart()
	{
		if ( _localPoptart != null ) 
		{
			showRemotePoptart( _localPoptart );
			_localPoptart = null; // can only show once
		}		
	}
	
	// initialize Kiip
	public void init(String apiKey, String apiSecret) 
	{
		getActivity().runOnUiThread( 
			new KiipInit( apiKey, apiSecret ) );
	}

	// start the kiip session
	public void startSession() 
	{
		if (_sdkInitialized == false)
		{
			// unity may call this before we're really ready 
			return;
		}
	
		getActivity().runOnUiThread(
			new StartSessionTask() );
	}
	
	// end the kiip session
	public void endSession() 
	{
		if (_sdkInitialized == false)
		{
			// unity may call this before we're really ready 
			return;
		}
		
		getActivity().runOnUiThread( 
			new EndSessionTask() );
	}
	
	// save kiip moment
	public void saveMoment( String id, double value ) 
	{
		if (_sdkInitialized == false)
		{
			// unity may call this before we're really ready 
			return;
		}
			
		getActivity().runOnUiThread( 
			new SaveMomentTask( value, id ) );
	}
	
	// set gender
	public void setGender( String g )
	{
		if (_sdkInitialized == false)
		{
			// unity may call this before we're really ready 
			return;
		}
			
		Kiip.getInstance().setGender( g );
	}
	
	// set email
	public void setEmail( String e )
	{
		if (_sdkInitialized == false)
		{
			// unity may call this before we're really ready 
			return;
		}
		
		Kiip.getInstance().setEmail( e );
	}
	
	// set user id
	public void setUserId( String u )
	{
		if (_sdkInitialized == false)
		{
			// unity may call this before we're really ready 
			return;
		}

		Kiip.getInstance().setUserId( u );
	}
	
	// set birthday
	public void setBirthday( int epochSeconds )
	{
		if (_sdkInitialized == false)
		{
			// unity may call this before we're really ready 
			return;
		}
		
		Kiip.getInstance().setBirthday( new Date( epochSeconds * 1000L ) );
	}

	// sets test mode property
	public void setTestMode( boolean enabled )
	{
		if (_sdkInitialized == false)
		{
			// unity may call this before we're really ready 
			return;
		}
		
		Kiip.getInstance().setTestMode( enabled );
	}

	//
	// callback interface
	//
	@Override
	public void onFailed(Kiip kiip, Exception exception) 
	{
		UnitySendMessage( "", "onSaveMomentFailed", "Kiip Save Moment Error" );
	}

	@Override
	public void onFinished(Kiip kiip, Poptart poptart) 
	{
		if ( poptart != null )
		{
			UnitySendMessage( "", "onSaveMomentFinished", "true" );
		}
		else
		{
			UnitySendMessage( "", "onSaveMomentFinished", "false" );
		}
		_localPoptart = poptart; // may not currently be visible
	}

	@Override
	public void onContent(
			String achievementId, 
			int quantity, 
			String transactionId, 
			String signature )
	{
		UnitySendMessage( "", "onContent", String.format( "%s|%d|%s|%s", achievementId, quantity, transactionId, signature ) );
	}

	//
	// notification interface
	//
	
	// show notification
	@Override
	public void onShow(Notification note) 
	{
		UnitySendMessage( "", "onShowNotification", "" );
	}

	// click notification
	@Override
	public void onClick(Notification note) 
	{
		UnitySendMessage( "", "onClickNotification", "" );
	}

	// dismiss notification
	@Override
	public void onDismiss(Notification note) 
	{
		UnitySendMessage( "", "onDismissNotification", "" );
	}

	//
	// modal interface
	//
	
	// show modal
	@Override
	public void onShow(Modal modal) 
	{
		UnitySendMessage( "", "onShowModal", "" );
	}

	// dismiss modal
	@Override
	public void onDismiss(Modal modal) 
	{
		UnitySendMessage( "", "onDismissModal", "" );
	}

	//
	// poptart interface
	//
	
	// show poptart
	@Override
	public void onShow(DialogInterface dialog) 
	{
		UnitySendMessage( "", "onShowPoptart", "" );
	}

	// dismiss poptart
	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		UnitySendMessage( "", "onDismissPoptart", "" );
	}
	
	//
	// video interface
	//
	
	@Override
	public void onVideoWillPlay() 
	{
		UnitySendMessage( "", "onVideoShow", "" );
	}

	@Override
	public void onVideoFinished() 
	{
		UnitySendMessage( "", "onVideoDismiss", "" );
	}

	@Override
	public void onVideoStopped() 
	{
		UnitySendMessage( "", "onVideoDismiss", "" );
	}
	
	//
	// misc tasks
	//
	
	class SaveMomentTask implements Runnable 
	{
		private final double value;
		private final String momentId;

		SaveMomentTask( double value, String momentId ) 
		{
			this.value = value;
			this.momentId = momentId;
		}

		@Override
		public void run() 
		{
			if ( this.value > 0 )
				Kiip.getInstance().saveMoment( momentId, value, KiipPlugin.this );
			else
				Kiip.getInstance().saveMoment( momentId, KiipPlugin.this );
		}
	}

	class EndSessionTask implements Runnable 
	{
		@Override
		public void run() 
		{
			Kiip.getInstance().endSession( new EndSessionCallback() );
		}

		class EndSessionCallback implements Kiip.Callback 
		{
			@Override
			public void onFailed(Kiip kiip, Exception exception) 
			{
				Log.i( TAG, "failed to end session: " +
						( exception.getMessage() == null ? "Kiip Network Error" : exception.getMessage() ) );
			}

			@Override
			public void onFinished(Kiip kiip, Poptart poptart) 
			{
				Log.i( TAG, "session ended" );
			}
		}
	}

	class StartSessionTask implements Runnable 
	{
		@Override
		public void run() 
		{
			Kiip.getInstance().startSession( new StartSessionCallback() );
		}

		class StartSessionCallback implements Kiip.Callback 
		{
			@Override
			public void onFailed(Kiip kiip, Exception exception) 
			{
				UnitySendMessage( "", "sessionFailedToStart", "Kiip Network Error" );
			}

			@Override
			public void onFinished(Kiip kiip, Poptart poptart) 
			{
				UnitySendMessage( "", "sessionStarted", "" );
				showRemotePoptart( poptart );
			}
		}
	}
	
	class KiipInit implements Runnable 
	{
		private final String appKey;
		private final String appSecret;

		KiipInit(String k, String s) 
		{
			appKey = k;
			appSecret = s;
		}

		@Override
		public void run() 
		{
			Kiip.init( getActivity().getApplication(), appKey, appSecret );
			Kiip.getInstance().setOnContentListener( KiipPlugin.this );
			_sdkInitialized = true;
			KiipPlugin.instance().startSession();
		}
	}
	
	class ShowPoptartTask implements Runnable 
	{
		private final Poptart poptart;

		ShowPoptartTask( Poptart p ) 
		{
			poptart = p;
		}

		// add listeners to the poptart and show it
		@Override
		public void run() 
		{
			Notification notification = poptart.getNotification();
			Modal modal = poptart.getModal();
			poptart.setTag( getActivity().hashCode() );
			poptart.setOnShowListener( KiipPlugin.this );
			poptart.setOnDismissListener( KiipPlugin.this );
			if ( notification != null ) 
			{
				notification.setOnShowListener( KiipPlugin.this );
				notification.setOnClickListener( KiipPlugin.this );
				notification.setOnDismissListener( KiipPlugin.this );
			}
			if ( modal != null )
			{
				modal.setOnShowListener( KiipPlugin.this );
				modal.setOnDismissListener( KiipPlugin.this );
				modal.setVideoListener( KiipPlugin.this );
			}
			poptart.show( getActivity(), true );
		}
	}
}
