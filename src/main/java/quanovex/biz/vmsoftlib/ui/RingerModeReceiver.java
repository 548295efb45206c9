/*
 * Lets an activity react to ringer mode changes: register subscribes this receiver to the system
 * ringer-mode broadcast, and each delivery reads the current mode from AudioManager and calls the
 * matching RingerModeListener method on the activity. unregister only acts after register has run.
 */
package quanovex.biz.vmsoftlib.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class RingerModeReceiver extends BroadcastReceiver {

    public interface RingerModeListener {
        public void onSilent();
        public void onVibrate();
        public void onNormal();
    }

    private Activity activity = null;
    private boolean registered = false;
    private RingerModeListener listener = null;
    private AudioManager audioManager = null;

    public RingerModeReceiver(Activity activity, RingerModeListener notifier) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        try {
            // The activity itself, not the notifier argument, becomes the listener, so the
            // activity class must implement RingerModeListener or construction throws.
            listener = (RingerModeListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(notifier.toString() + " must implement RingerModeListener");
        }
    }

    public void register() {
        if(activity != null) {
            IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
            activity.registerReceiver(this, filter);
            // This action is a sticky broadcast, so when the current mode is there onReceive also
            // fires right after registering. The receiver is registered either way.
            registered = true;
        }
    }

    public void unregister() {
        if(registered && activity != null) {
            try {
                activity.unregisterReceiver(this);
            }
            catch (IllegalArgumentException e) {}
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(activity == null || listener == null || audioManager == null) {
            return;
        }

        // The intent contents are not used; the mode comes from AudioManager, and any mode other
        // than these three calls nothing.
        switch (audioManager.getRingerMode()){
            case AudioManager.RINGER_MODE_SILENT:
                listener.onSilent();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                listener.onVibrate();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                listener.onNormal();
                break;
        }
    }

}
