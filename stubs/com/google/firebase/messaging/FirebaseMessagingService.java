/*
 * STAND-IN for Firebase Cloud Messaging's FirebaseMessagingService (the served library brings Play services
 * classes that clash with the Play Games stand-in). A plain service: an intent with the messaging event action
 * delivers a message made from its extras, one with the new-token action delivers the token in "token".
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction()))
		{
			onNewToken(intent.getStringExtra("token"));
		}
		else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()))
		{
			onMessageReceived(new RemoteMessage(intent.getExtras()));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public void onMessageReceived(RemoteMessage message)
	{
	}

	public void onNewToken(String token)
	{
	}
}
