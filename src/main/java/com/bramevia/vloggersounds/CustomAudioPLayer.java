/*
 * Plays one bundled sound at a time through a shared MediaPlayer. getObject hands out a single
 * process-wide instance, and each playSound call stops and releases the current player before it
 * creates one for the new clip. The player releases itself when a clip finishes, and stopSound
 * releases it early.
 */
package com.bramevia.vloggersounds;

import android.content.Context;
import android.media.MediaPlayer;

public class CustomAudioPLayer {

    private static CustomAudioPLayer pLayer;
    private static Context context;
    MediaPlayer mp;

    public CustomAudioPLayer(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized CustomAudioPLayer getObject(Context context){

        if (pLayer == null)
            pLayer = new CustomAudioPLayer(context);

        return pLayer;
    }

    public void playSound(String name){
        if (mp != null){
            mp.stop();
            mp.release();
            mp = null;
        }
        mp = MediaPlayer.create(context,context.getResources().getIdentifier(name,"raw",context.getPackageName()));
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                CustomAudioPLayer.this.mp.release();
                CustomAudioPLayer.this.mp = null;
            }
        });
    }
    public void stopSound(){
        if (mp != null){
            mp.stop();
            mp.release();
            mp = null;
        }
    }
}
