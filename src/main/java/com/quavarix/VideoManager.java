/*
 * Plays a stream in a VideoView and switches once to the item's backup URL. initPlayer attaches
 * the prepared, completion and error listeners and should run before playStream. playStream resets
 * the switch flag, records the item and starts the main URL. Both fallback listeners read
 * selectedObject and isFailOver, so a second failure after switching stops playback rather than
 * looping between URLs.
 */
package com.quavarix;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.quavarix.iptv.ValueObjectBase;

import java.util.HashMap;
import java.util.Map;

public  class VideoManager{

    private ValueObjectBase selectedObject;
    private VideoView playerView;
    private Context ctx;
    /**
     * 0 while on the main URL and 1 once switched to the backup; only playStream sets it back to
     * 0.
     */
    private int isFailOver=0;
    private MediaPlayer mpGlobal;
    /**
     * Maps language or track codes to display labels, for example "fre" to "French".
     */
    Map<String, String> map;
    private String _title;

    public VideoManager(VideoView player,Context context) {

        playerView=player;
        ctx=context;

        map = new HashMap<>();
        map.put("eng", "English");
        map.put("enm", "English Descriptive");
        map.put("fre", "French");
        map.put("frm", "French Descriptive");
        map.put("aac480006","Audio");
        map.put("aac480002","Audio Descriptive");
    }

    public void initPlayer()
    {
        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {


                // Keeps the player handed over once a source is prepared; each new preparation
                // replaces it.
                mpGlobal=mp;
            }
        });

        // On end of the main stream, switch once to the backup stream
        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // An empty backup URL or an earlier switch means playback simply ends here.
                if (!selectedObject.getBackupURL().isEmpty() && isFailOver == 0) {

                    isFailOver = 1;
                    playerView.setVideoURI(Uri.parse(selectedObject.getBackupURL()));
                    playerView.start();
                }
            }
        });

        playerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                if (!selectedObject.getBackupURL().isEmpty() && isFailOver == 0) {
                    isFailOver = 1;

                    Toast.makeText(ctx, "Connecting to backup stream.", Toast.LENGTH_LONG).show();
                    playerView.setVideoURI(Uri.parse(selectedObject.getBackupURL()));
                    playerView.start();
                }else {

                    Toast.makeText(ctx, "Unable to connect to source.", Toast.LENGTH_LONG).show();

                    playerView.stopPlayback();
                }
                // Returning true marks the error as handled, so VideoView does not also call the
                // completion listener.
                return true;
            }
        });

        new MediaController(ctx) ;
        try {

            // A null controller leaves the view with no on-screen playback controls.
            playerView.setMediaController(null);

        }
        catch (Exception error) {

              Toast.makeText(ctx,"2nd E: "+error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void playStream(final ValueObjectBase item){

        isFailOver = 0;
        selectedObject = item;

        playerView.setVideoURI(Uri.parse(item.getPlayURL()));
        playerView.start();
    }
}
