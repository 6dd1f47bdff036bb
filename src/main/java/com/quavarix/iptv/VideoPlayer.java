/*
 * Full-screen player activity for a ValueObjectBase passed as "DataObj" together with an "index"
 * extra. initPlayer sets the VideoView source, restarts a repeating stats task, wires listeners
 * that build audio-track buttons once the stream is prepared, and resumes from a saved position
 * keyed by flag and id. Remote keys and on-screen option buttons both go through onKeyDown to seek
 * or toggle pause, and the channel-name panel fades out after each change. A "remote_call" REST
 * success replaces statsObject with a channel from the response and reruns initPlayer. The stats
 * handler and runnable are shared by onStop, onRestart, onBackPressed and completion, each of
 * which removes or reposts the task.
 */
package com.quavarix.iptv;

import Models.AudioTrack;
import Models.SoftErrors;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.quavarix.iptv.sqlite.models.SettingsModel;

import helpers.DbHelper;
import helpers.IRestHelper;
import helpers.IconItemRandrer;
import helpers.RestHelper;
import helpers.SmartHelper;
import helpers.StatsHelper;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class VideoPlayer extends Activity implements IRestHelper {
    Context ctx;
    ValueObjectBase statsObject;
    /**
     * Maps track language codes to the display names shown on audio-track buttons.
     */
    Map<String, String> map;

    private final static CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER accepts only cookies whose domain matches the server that set
        // them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private ValueObjectBase dataObj;
    private int duration;
    private String _playUrl;
    private String _title;
    private GlobalClass globalVars;
    private String deviceId;
    private RestHelper restHelper;
    private VideoView playerView;
    private RelativeLayout channelPannel;
    private RelativeLayout channelNamePanel;
    private RelativeLayout settingPanel;
    private LinearLayout audioTrackPanel;
    private RelativeLayout langPanel;
    private MediaPlayer mpGlobal;
    private final int KEY_CODE_OFFSET = 8;
    private AnimationSet animation;
    private Animation fadeOut;
    private Animation fadeIn;
    private boolean isChannelListOpen = false;
    private TextView channelName;
    private TextView nowPlaying;
    private DbHelper dbHelper;
    private int currentIndex = 0;
    private Handler rmtHandler;
    private SettingsModel appSettings;
    private IconItemRandrer adapter;
    private ListView grid;
    private ArrayList<ValueObjectBase> menuList;

    private Runnable rmtRunable;
    private List<AudioTrack> _langs;
    /**
     * The first stats post in onCreate uses this 10000 ms default, because interval is reassigned
     * from GlobalClass only after initPlayer returns.
     */
    private int interval = 10000;
    private int rmtInterval = 60000;
    private boolean paused = false;

    private Handler statsHandler;
    private Runnable runable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dbHelper is created first because initPlayer reads the saved seek position from it
        // during onCreate.
        dbHelper = new DbHelper(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        getActionBar().hide();

        // Fullscreen plus keep-screen-on stops the display from sleeping during playback.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ctx = this;
        restHelper = new RestHelper(this, ctx);
        _langs = new ArrayList<>();
        channelName = findViewById(R.id.ChannelName);
        nowPlaying = findViewById(R.id.nowPlaying);

        appSettings = SmartHelper.loadAppSettings();
        map = new HashMap<String, String>();
        map.put("eng", "English");
        map.put("enm", "English Descriptive");
        map.put("fre", "French");
        map.put("frm", "French Descriptive");
        map.put("aac480006", "Audio");
        map.put("aac480002", "Audio Descriptive");

        langPanel = findViewById(R.id.langPanel);
        channelPannel = findViewById(R.id.channelPanel);
        channelNamePanel = findViewById(R.id.channelNamePanel);
        settingPanel = findViewById(R.id.settingPanel);
        audioTrackPanel = findViewById(R.id.audioTrackPanel);
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The panel stays visible for 1500 ms and then fades over 500 ms, about 2 s in all.
        fadeOut.setStartOffset(1500);
        fadeOut.setDuration(500);
        animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {

            }

            // An AlphaAnimation does not keep its end state, so without hiding the panels they
            // would reappear at full opacity.
            public void onAnimationEnd(Animation animation) {
                langPanel.setVisibility(View.GONE);
                channelNamePanel.setVisibility(View.GONE);
            }

        });

        Intent intent = getIntent();
        // The "DataObj" extra is required; without it getLabel throws NullPointerException.
        dataObj = (ValueObjectBase) intent
                .getSerializableExtra("DataObj");
        _title = dataObj.getLabel();
        this._playUrl = dataObj.getPlayURL();

        playerView = findViewById(R.id.videoView1);

        // The "index" extra is unboxed, so it must be present.
        currentIndex = (Integer) intent.getSerializableExtra("index");
        // statsObject starts as the same item as dataObj; a remote switch replaces only
        // statsObject.
        statsObject = dataObj;

        // initPlayer runs before globalVars is assigned; the stats runnable reads globalVars only
        // when it first fires, after the delay.
        initPlayer();
        showChannelName(currentIndex);

        globalVars = (GlobalClass) getApplicationContext();
        interval = globalVars.getStatsUpdateTime();

        deviceId = globalVars.getDeviceId_2();

        TextView deviceIdLabel = findViewById(R.id.deviceId);
        deviceIdLabel.setText("Device Id: " + deviceId);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stats loop stops with the screen and starts again in onRestart.
        statsHandler.removeCallbacks(runable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reposts the stats task that onStop removed, starting again after the current interval.
        statsHandler.postDelayed(runable, interval);
    }

    @Override
    public void onBackPressed() {
        if (this.mpGlobal != null) {
            int seek = this.mpGlobal.getCurrentPosition();
            // The position is saved only after the stream has been prepared, under a key such as
            // "tvleaf_42" that initPlayer reads back.
            dbHelper.saveVideoInfo(dataObj.getFlag() + "_" + dataObj.getID(), seek);
        }

        statsHandler.removeCallbacks(runable);

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The key still goes to super after handling, so Back and other keys keep their default
        // behaviour.
        this.remoteHandler(keyCode, event);
        return super.onKeyDown(keyCode, event);

    }

    private void remoteHandler(int keyCode, KeyEvent event) {
        int seek = 0;
        if (this.mpGlobal != null) {
            seek = this.mpGlobal.getCurrentPosition();
        }

        // Seeks 10 s from the current position. At 60000 ms, DPAD_DOWN_LEFT goes to 50000 and
        // DPAD_DOWN_RIGHT to 70000.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
                playerView.seekTo(seek - 10000);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                playerView.seekTo(seek + 10000);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Pausing leaves the name panel fully visible; resuming restarts the fade.
                if (playerView.isPlaying()) {
                    playerView.pause();
                    channelNamePanel.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the current animation makes startAnimation run the fade from its
                    // start instead of continuing an earlier one.
                    channelNamePanel.setAnimation(null);
                    channelNamePanel.startAnimation(fadeOut);
                    playerView.start();
                }

                break;
        }

    }

    private void showChannelName(int position) {
        channelNamePanel.setVisibility(View.VISIBLE);
        channelName.setText(statsObject.getLabel());

        channelNamePanel.setAnimation(null);
        channelNamePanel.startAnimation(fadeOut);
        // Only "tvleaf" items show a now-playing line. The EPG text must be a JSON array whose
        // first object has a "Title"; any parse failure, including an empty string, clears the
        // line.
        if (statsObject.getFlag().equals("tvleaf")) {
            if (statsObject.getEPG() != null) {
                try {
                    JSONArray jArr = new JSONArray(statsObject.getEPG());

                    JSONObject jObj = new JSONObject(jArr.get(0).toString());
                    nowPlaying.setText("Now/Maintenant: " + jObj.getString("Title"));

                } catch (Exception ex) {
                    nowPlaying.setText("");
                }
            }
        } else {
            nowPlaying.setText("");
        }

    }

    private void initPlayer() {
        playerView.setVideoURI(Uri.parse(_playUrl));
        // A remote switch replaces the stats loop of the channel before.
        if (statsHandler != null) statsHandler.removeCallbacks(runable);
        // A fresh handler is created on every call, after any task on the previous one has been
        // removed.
        statsHandler = new Handler();

        runable = new Runnable() {
            @Override
            public void run() {

                int pos = 0;
                if (mpGlobal != null) {
                    pos = mpGlobal.getCurrentPosition();
                }
                // The stats come from statsObject, so after a remote switch they report the new
                // channel.
                StatsHelper.LogVideoStats(statsObject.getID(), globalVars.getDeviceId_2(), statsObject.getFlag());
                // The task reschedules itself with the current update time from GlobalClass, so it
                // repeats until removeCallbacks stops it.
                statsHandler.postDelayed(this, globalVars.getStatsUpdateTime());
            }
        };

        statsHandler.postDelayed(runable, interval);

        playerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // mpGlobal stays null until the first prepare; onBackPressed and remoteHandler
                // check it before reading the position.
                mpGlobal = mp;
                duration = mp.getDuration();
                MediaPlayer.TrackInfo[] info = mp.getTrackInfo();
                // Buttons from an earlier prepare are cleared, because a remote switch prepares a
                // new stream.
                audioTrackPanel.removeAllViews();

                // index of the preferred audio track to select; -1 until an audio track is seen
                int selected = -1;
                int idx = 0;
                // _count numbers the buttons passed to setLang, starting at 1 and rising only for
                // tracks that get a button.
                int _count = 1;
                for (MediaPlayer.TrackInfo trackInfo : info) {

                    if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        try {
                            // A track with no language makes getLanguage return null here; the
                            // catch skips it without a button, and the loop still advances idx.
                            String lang = trackInfo.getLanguage().replace(",", "");
                            if (selected < 0) selected = idx;

                            if (trackInfo.getLanguage().equals("und")) {
                                // idx is advanced here because continue skips the increment at the
                                // end of the loop. An "und" track gets no button but can still be
                                // the fallback selection.
                                ++idx;
                                continue;
                            }

                            // The last eng, fre or aac480006 track wins. If none match, the first
                            // audio track is selected.
                            if (lang.equals("eng") || lang.equals("fre") || lang.equals("aac480006"))
                                selected = idx;

                            AudioTrack track = new AudioTrack();
                            track.setIndex(idx);
                            track.setName(_title);
                            track.setLang(trackInfo.getLanguage(), _title, _count);

                            Button b = new Button(ctx);
                            // Button ids of 2000 plus the track index keep them distinct, and the
                            // tag carries the track that the click handler selects.
                            b.setId(2000 + idx);
                            ViewGroup.LayoutParams btnLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            b.setLayoutParams(btnLp);
                            b.setText(map.get(track.getLang()) + "-" + track.getLang());
                            b.setTag(track);
                            b.requestFocus();

                            _count = _count + 1;

                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AudioTrack t = (AudioTrack) v.getTag();
                                    mpGlobal.selectTrack(t.getIndex());
                                    settingPanel.setVisibility(View.GONE);
                                }
                            });

                            audioTrackPanel.addView(b);
                        } catch (Exception ex) {
                        }
                    }
                    ++idx;

                }
                // The preferred track is applied once, after every button is built. For tracks
                // [video, fre, eng], selected becomes 1 and then 2.
                if (selected >= 0) mpGlobal.selectTrack(selected);

            }
        });

        playerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Saving position 0 means the next open starts from the beginning; stats stop
                // before the activity finishes.
                dbHelper.saveVideoInfo(dataObj.getFlag() + "_" + dataObj.getID(), 0);
                SmartHelper.freeMemory();
                statsHandler.removeCallbacks(runable);
                finish();
            }
        });

        playerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(ctx, "Unable to connect to source.", Toast.LENGTH_LONG).show();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });

        MediaController mc = new MediaController(this);

        try {
            playerView.setMediaController(mc);
        } catch (Exception ex) {

        }

        // The start position comes from the flag_id key that onBackPressed and completion write.
        playerView.start();
        int seek = dbHelper.getSeek(dataObj.getFlag() + "_" + dataObj.getID());

        playerView.seekTo(seek);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // Not called in the shown code; onCreate hides the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Colour tags map to the program keys, and any other tag must be a numeric key code, so "23"
     * becomes DPAD_CENTER and toggles pause. A non-numeric tag throws NumberFormatException.
     */
    public void optClickHandler(View view) {
        int keyValue = -1;
        String tag = (String) view.getTag();
        switch (tag) {
            case "sort":
                keyValue = KeyEvent.KEYCODE_PROG_GREEN;
                break;
            case "lock":
                keyValue = KeyEvent.KEYCODE_PROG_RED;
                break;
            case "fav":
                keyValue = KeyEvent.KEYCODE_PROG_YELLOW;
                break;
            case "search":
                keyValue = KeyEvent.KEYCODE_PROG_BLUE;
                break;
            default:
                keyValue = Integer.parseInt(tag);
                break;
        }

        // Dispatching a down event and then an up event sends the click through onKeyDown like a
        // remote press.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyValue);
        this.dispatchKeyEvent(down);

        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyValue);
        this.dispatchKeyEvent(up);
    }

    public void playRemoteChannel(JSONObject jsObjParent) {
        try {
            JSONObject jObj = jsObjParent.getJSONObject("data");
            // An empty "data" object is ignored; a missing one throws JSONException, which is
            // swallowed, so playback continues unchanged.
            if (jObj.length() != 0) {
                // Only statsObject changes; dataObj keeps the original item, so the title on audio
                // buttons and the saved-position key still come from it.
                statsObject = new ValueObjectBase(jObj);
                try {
                    this._playUrl = statsObject.getPlayURL();
                    initPlayer();
                    showChannelName(0);
                } catch (Exception ex) {

                }
            }

        } catch (JSONException e) {

        }

    }

    @Override
    public void eventSuccess(String eventName, JSONObject jObj) {
        // Only "remote_call" responses are acted on; other success events are ignored.
        switch (eventName) {
            case "remote_call":
                playRemoteChannel(jObj);
                break;
            default:
                break;
        }
    }


    @Override
    public void eventFailure(String eventName, SoftErrors errors) {
        // The "network" event opens the connectivity dialog, and any other failure is shown on the
        // message screen.
        switch (eventName) {
            case "network":
                SmartHelper.openNetworkDialog(this, ctx);
                break;
            default:
                SmartHelper.StartMessageIntent(ctx, errors);
                break;
        }
    }


}
