/*
 * Gives short device alerts through a Context's system services: vibration, playing a sound by
 * URI, and a notification alert chosen from the current ringer mode.
 */
package eu.nortetor.library;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

public class MediaAlerts {
    /**
     * Vibration length in milliseconds used by vibrateDevice().
     */
    private static final int VIBRATION_DURATION = 500;
    private Context mContext;

    public MediaAlerts(Context context){
        this.mContext=context;
    }

    public void vibrateDevice() {
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(VIBRATION_DURATION);
    }

    public void vibrateDevice(int duration) {
        Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(duration);
    }

    public void playMedia(Uri alert) {
        // A null URI plays nothing.
        if(alert!=null) {
            Ringtone r = RingtoneManager.getRingtone(mContext, alert);
            r.play();
        }
    }

    public void playNotification(){
        AudioManager audio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);	
        Uri alert;
        // Silent and vibrate modes both vibrate for 500 ms. Normal mode plays the default
        // notification sound, or the default ringtone when no notification sound is set, and also
        // vibrates. Any other mode does nothing.
        switch( audio.getRingerMode() ){
            case AudioManager.RINGER_MODE_SILENT:
                vibrateDevice();
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                vibrateDevice();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if(alert == null){
                    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
                playMedia(alert);
                vibrateDevice();
                break;
        }
    }
}
