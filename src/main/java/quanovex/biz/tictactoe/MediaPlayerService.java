/*
 * Hosts a single MediaPlayer loaded with the cheering sound and exposes it to bound clients.
 * onCreate builds the player. Clients bind, cast the returned IBinder to MediaPlayerBinder and
 * call getService to reach startPlayback. onDestroy releases the player. Because getService hands
 * back the service object itself, clients must run in the same process.
 */
package quanovex.biz.tictactoe;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * A service which holds a media player. The player is made available to clients
 * thru service binding.
 */
public class MediaPlayerService extends Service
{
	/**
	 * A binder to establish connection with the service
	 */
	public class MediaPlayerBinder extends Binder
	{

		/**
		 * Returns the outer service instance itself, so callers invoke its methods directly rather
		 * than through IPC.
		 */
		public MediaPlayerService getService()
		{
			return MediaPlayerService.this;
		}
	}

	/**
	 * Binder interface to establish connection with clients.
	 */
	private final IBinder binder = new MediaPlayerBinder();

	/**
	 * The player which will be hosted by the service
	 */
	private MediaPlayer player = null;

	// ----------------------------
	// Lifecycle methods
	// ----------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		// MediaPlayer.create returns null when the player can't be prepared, which is why every
		// later use checks for null.
		player = MediaPlayer.create(this, R.raw.cheering);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (player != null)
		{
			// Release frees the player's resources, but the field still holds the released object,
			// so startPlayback must not be reached after this.
			player.release();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		// Every client receives the same binder instance.
		return binder;
	}

	// ----------------------------------
	// Interface Methods
	// ----------------------------------

	/**
	 * Starts playback of the track.
	 */
	public void startPlayback()
	{
		// Does nothing if the player could not be created.
		if (player != null)
		{
			player.start();
		}
	}
}
