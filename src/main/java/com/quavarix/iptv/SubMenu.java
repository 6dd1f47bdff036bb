/*
 * Lists channels from the local database, either for one genre or for all channels when the passed
 * object's ID is not positive, and previews the selected channel in an embedded player with its
 * programme guide. onCreate sets the default order and a match-everything pattern, then
 * handleIntent binds the views, player and sort buttons, and loadSubMenu installs the adapter and,
 * when a network is available, calls UpdateLists to fill the shared _menu list. Selecting an item
 * runs UpdateDescriptionPanel, which plays the stream, loads the guide from the database or the
 * server and restarts a repeating stats task on statsHandler. Clicking the previewed item again
 * enlarges the player; Back or centre restores the preview, and up/down step through channels
 * while enlarged.
 */
package com.quavarix.iptv;

import Models.SoftErrors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;

import com.quavarix.VideoManager;
import com.loveplusplus.update.UpdateChecker;

import helpers.Constents;
import helpers.DbHelper;
import helpers.IRestHelper;
import helpers.IconItemRandrer;
import helpers.RestHelper;
import helpers.SmartHelper;
import helpers.StatsHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IRestHelper so RestHelper reports each request through eventSuccess or eventFailure
 * with a request id string; the id chosen when calling callApiString decides which switch branch
 * handles the reply.
 */
public class SubMenu extends Activity implements IRestHelper {

    private LinearLayout activityLayout;
    private LinearLayout descriptionPanel;
    /**
     * Backing list shared with the adapter. Sort and search clear and refill this same instance,
     * so the adapter keeps seeing it; currentIndex and previewIndex are positions in it.
     */
    public List<ValueObjectBase> _menu;
    IconItemRandrer adapter;
    private Intent intent;
    private ListView grid;
    private TextView txtView, subTitle;
    private String noRecord;
    private VideoView videoView;
    private RelativeLayout searchPanel,layoutFocus;
    private RelativeLayout playerViewContainer;
    private TextView deviceIdView;
    private boolean hasNetwork;
    private VideoManager vm;
    private Context ctx;
    private ValueObjectBase dataObj;
    /**
     * Ordering text handed to the DbHelper channel queries; the sort buttons switch it between
     * "number ASC" and "number DESC".
     */
    private String SortType;
    public ProgressDialog dialog;
    private long start;
    private boolean isLoaded = false;
    private GlobalClass globalVars;
    private long end;
    private EditText keywordsTxt;
    private Button searchBtnMain, sortABtn, sortZBtn, sortBtn, sortDBtn, sortDZBtn;
    private LinearLayout sortBtnsLayout, btnsLayout;
    /**
     * Search text handed to the DbHelper channel queries; it starts as "%" and a search sets it to
     * the typed words wrapped in "%".
     */
    private String SearchWord;
    private TextView titleTxt;
    private TextView loadingTxt;
    private String deviceId;
    private RelativeLayout loaderPanel;
    private RestHelper restHelper;
    private ImageView cronoLogo;
    private int _pageNumber = 1;
    private Handler statsHandler;
    /**
     * currentIndex follows the selected row and the channel steps made while enlarged;
     * previewIndex is the item last previewed, compared with the next click to choose between
     * previewing and enlarging.
     */
    private int currentIndex = 0, previewIndex = 0;
    /**
     * Stats task of the channel being previewed, kept in a field so UpdateDescriptionPanel and
     * onStop can remove it and onRestart can post it again.
     */
    private Runnable runable;
    private static final String EndPoint = "channels/";
    private TableLayout epgTable;
    private int errorCode = 0;
    private TextView channelName, nowPlaying;
    /**
     * isFullScreen decides how onKeyDown treats Back, centre and up/down; enlargeVideo holds the
     * result of the last click comparison.
     */
    private boolean isFullScreen, enlargeVideo;
    private TextView now_playing;
    private Animation fadeOut;
    private AnimationSet animation;
    private RelativeLayout channelNamePanel;
    /**
     * Layout sizes saved by doFullScreen before it stretches the views, and put back by
     * resumePreviewScreen.
     */
    private int currentWidth, previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_menu);
        noRecord = getResources().getString(R.string.no_record);
        ctx = this;
        restHelper = new RestHelper(this, this.ctx);
        intent = getIntent();

        // Order and pattern must be set before handleIntent, because it reaches UpdateLists
        // through loadSubMenu and the queries read both values.
        SortType = "number ASC";
        SearchWord = "%";
        handleIntent(intent);
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void handleIntent(Intent pIntent) {
        // Runs the update check 7000 ms after the screen is built, on a Handler tied to the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UpdateChecker.checkForDialog(ctx);
            }
        }, 7000);

        dialog = new ProgressDialog(ctx);
        deviceIdView = findViewById(R.id.deviceId);
        searchPanel = findViewById(R.id.searchPanel);
        searchBtnMain = findViewById(R.id.searchBtnMain);
        sortABtn = findViewById(R.id.titleSortAsc);
        sortZBtn = findViewById(R.id.titleSortDesc);
        keywordsTxt = findViewById(R.id.keywords);
        loadingTxt = findViewById(R.id.loadingTxt);
        loaderPanel = findViewById(R.id.loaderPanel);
        cronoLogo = findViewById(R.id.crono_logo);

        videoView = findViewById(R.id.videoView1);
        layoutFocus = findViewById(R.id.layoutFocus);
        playerViewContainer = findViewById(R.id.playerViewContainer);

        activityLayout = findViewById(R.id.activityLayout);
        sortBtnsLayout = findViewById(R.id.sortBtnsLayout);
        btnsLayout = findViewById(R.id.btnsLayout);
        epgTable = findViewById(R.id.epgTable);
        titleTxt = findViewById(R.id.titleTxt);
        channelNamePanel = findViewById(R.id.channelNamePanel);
        channelName = findViewById(R.id.ChannelName);
        nowPlaying = findViewById(R.id.nowPlaying);
        now_playing = findViewById(R.id.now_playing);
        // The player is created before loadSubMenu runs, so the first UpdateLists already has a
        // VideoManager to play through.
        vm = new VideoManager(videoView, ctx);
        statsHandler = new Handler();
        vm.initPlayer();
        // The channel name banner stays fully visible for 3000 ms and then fades over 1000 ms; the
        // listener hides the panel when the fade ends, so it is gone about 4 seconds after it was
        // shown.
        fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(3000);
        fadeOut.setDuration(1000);

        animation = new AnimationSet(false);
        animation.addAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                channelNamePanel.setVisibility(View.GONE);
            }
        });
        globalVars = (GlobalClass) getApplicationContext();

        deviceId = globalVars.getDeviceId_2();
        deviceIdView.setText("Device Id:" + deviceId.toUpperCase());
        // A DataObj extra takes priority and is stored in GlobalClass; without one, the object
        // stored there earlier is used, so returning to this screen reopens the same genre.
        this.dataObj = (ValueObjectBase) pIntent.getSerializableExtra("DataObj");

        if (null == dataObj) {
            this.dataObj = globalVars.getIntentObj();
        } else
            globalVars.setIntentObject(this.dataObj);

        setTitle(dataObj.getLabel());
        txtView = findViewById(R.id.display_txt);
        subTitle = findViewById(R.id.title);
        descriptionPanel = findViewById(R.id.descriptionPanel);
        subTitle.setTextColor(getResources().getColor(R.color.white));

        searchBtnMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                searchPanel.setVisibility(View.VISIBLE);
                keywordsTxt.setText("");
                keywordsTxt.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(keywordsTxt, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        // _menu is cleared because UpdateLists appends with addAll; without the clear the
        // re-sorted rows would follow the old ones. currentIndex is kept, so the channel now at
        // that position is previewed.
        sortABtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SortType = "number ASC";
                _pageNumber = 1;
                _menu.clear();
                UpdateLists();
            }
        });
        sortZBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SortType = "number DESC";
                _pageNumber = 1;
                _menu.clear();
                UpdateLists();
            }
        });
        loadSubMenu(pIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and centre first leave full screen, then close an open search panel; when neither
        // applies they fall through to the default handling, which lets Back leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if(isFullScreen) {
                resumePreviewScreen();
                return true;
            }
            if (searchPanel.getVisibility() == View.VISIBLE) {
                searchPanel.setVisibility(View.GONE);
                return true;
            }
        }
        // Down steps to the previous channel and wraps, e.g. with 10 channels index 0 becomes 9.
        // previewIndex is set to the same value so that clicking that row afterwards enlarges
        // instead of previewing again.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            if(isFullScreen) {
                currentIndex--;
                currentIndex = currentIndex < 0 ? _menu.size()-1 : currentIndex;
                previewIndex = currentIndex;
                grid.setSelection(currentIndex);
                UpdateDescriptionPanel(currentIndex);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
            if(isFullScreen) {
                currentIndex++;
                currentIndex = currentIndex >= _menu.size() ? 0 : currentIndex;
                previewIndex = currentIndex;
                grid.setSelection(currentIndex);
                UpdateDescriptionPanel(currentIndex);
                return true;
            }
        }
            return super.onKeyDown(keyCode, event);
    }

    private void loadSubMenu(Intent pIntent) {
        GlobalClass globalVars = (GlobalClass) getApplicationContext();
        SmartHelper.loadAppSettings();
        deviceId = globalVars.getDeviceId_2();
        // dataObj is resolved again with the same extra-then-GlobalClass rule as handleIntent.
        this.dataObj = (ValueObjectBase) pIntent.getSerializableExtra("DataObj");

        if (null == dataObj) {
            this.dataObj = globalVars.getIntentObj();
        } else
            globalVars.setIntentObject(this.dataObj);

        // This title replaces the label set in handleIntent.
        setTitle("Live TV");

        grid = findViewById(R.id.MenuGrid);
        grid.requestFocus();
        _menu = new ArrayList<ValueObjectBase>();
        // The adapter is set without network too, so a later sort or search can list the stored
        // channels.
        adapter = new IconItemRandrer(this, _menu, R.layout.sub_menu_layout, R.drawable.list_selector);
        grid.setAdapter(adapter);
        // Without a network the list stays empty and a dialog opens; UpdateLists is not called, so
        // nothing plays until a sort or search runs it.
        hasNetwork = SmartHelper.isNetworkAvailable(ctx);
        if (hasNetwork) {
            start = System.currentTimeMillis();
            UpdateLists();
        } else {
            SmartHelper.openNetworkDialog(this, ctx);
        }

    }

    private void UpdateDescriptionPanel(int pos) {
        // The old channel's stats task is removed before a new one is built, so the previous loop
        // stops before the next starts.
        statsHandler.removeCallbacks(runable);
        final ValueObjectBase selectedObject = _menu.get(pos);

        subTitle.setText(selectedObject.getLabel());
        loadEPGFromServer(selectedObject);
        channelName.setText(selectedObject.getLabel());
        ShowChannelName();
        vm.playStream(selectedObject);
        // Log TV statistics periodically while the channel is selected
        runable = new Runnable() {
            public void run() {
                StatsHelper.LogTvStats(selectedObject.getID(), globalVars.getUserId(), globalVars.getDeviceId_2(), ctx);
                statsHandler.postDelayed(this, globalVars.getStatsUpdateTime());
            }
        };
        statsHandler.postDelayed(runable, 2000);
    }

    private void ShowChannelName() {
        // Clearing the previous animation lets the fade start again from full opacity on each
        // channel change, even while an earlier fade is running.
        channelNamePanel.setAnimation(null);
        channelNamePanel.startAnimation(fadeOut);
    }

    public void UpdateLists() {
        end = System.currentTimeMillis();
        DbHelper db = new DbHelper(ctx);
        ArrayList<ValueObjectBase> childs;

        // A positive ID selects one genre and is passed to the query as a string; zero or a
        // negative ID loads every channel.
        if (dataObj.getID() > 0) {
            childs  = db.getChannelsByGenre(""+dataObj.getID(),SortType,SearchWord);
        } else {
            childs = db.getAllChannels(SortType, SearchWord);
        }

        // currentIndex is kept across a re-sort, so the channel now at that position is played; a
        // search starts again at 0. On an empty result the no-record text is set and the emptied
        // list is shown. The loader stays visible, the description panel keeps its previous state,
        // and nothing new is played.
        if (childs.size() > 0) {
            txtView.setText("");
            _menu.addAll(childs);
            descriptionPanel.setVisibility(View.VISIBLE);
            UpdateDescriptionPanel(currentIndex);
            grid.requestFocus();
            grid.setSelection(currentIndex);
            adapter.notifyDataSetChanged();
            dismissLoader();
        } else {
            txtView.setText(noRecord);
            adapter.notifyDataSetChanged();
        }
        // Both listeners are set again on each UpdateLists call, replacing the previous ones.
        grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                TextView selected_tv = view
                        .findViewById(R.id.label);
                selected_tv.setSelected(true);
                // Tracking the focused row here lets a re-sort and leaving full screen come back
                // to it.
                currentIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A second click on the previewed item switches to full screen
                enlargeVideo = previewIndex == position ? true : false;
                previewIndex = position;
                if (!enlargeVideo) {
                    UpdateDescriptionPanel(position);
                }
                else { doFullScreen(); }
            }
        });

    }

    private void doFullScreen() {
        // The guard keeps a second call while enlarged from overwriting the saved sizes with
        // MATCH_PARENT, which resumePreviewScreen would then restore.
        if(!isFullScreen) {
            toggleViewVisibility(View.GONE);
            channelNamePanel.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = descriptionPanel.getLayoutParams();
            currentWidth = params.width;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            descriptionPanel.setLayoutParams(params);

            ViewGroup.LayoutParams playerParms = playerViewContainer.getLayoutParams();
            previewHeight = playerParms.height;
            playerParms.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerViewContainer.setLayoutParams(playerParms);

            // The activity layout becomes full size with no margins; resumePreviewScreen rebuilds
            // its weight and margins instead of saving them.
            LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            params_.setMargins(0, 0, 0, 0);
            activityLayout.setLayoutParams(params_);
            ShowChannelName();
        }
        isFullScreen = true;
    }

    private void resumePreviewScreen() {
        isFullScreen = false;
        toggleViewVisibility(View.VISIBLE);
        channelNamePanel.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = descriptionPanel.getLayoutParams();
        params.width = currentWidth;
        descriptionPanel.setLayoutParams(params);

        ViewGroup.LayoutParams playerParms = playerViewContainer.getLayoutParams();
        playerParms.height = previewHeight;
        playerViewContainer.setLayoutParams(playerParms);

        // Preview layout uses weight 0.65 with 10 dp top and right margins and a 2 dp bottom
        // margin, converted to pixels for the screen density.
        LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 0.65f);

        int margin = SmartHelper.dpToPixel(ctx, 10);
        int bottomMargin = SmartHelper.dpToPixel(ctx, 2);

        params_.setMargins(0, margin, margin, bottomMargin);
        activityLayout.setLayoutParams(params_);
        // Selects the channel reached while enlarged, so the list lines up with what is playing.
        grid.setSelection(currentIndex);
        grid.requestFocus();
    }

    /**
     * Hides or shows the same six views around the player, so doFullScreen and resumePreviewScreen
     * stay symmetric.
     */
    private void toggleViewVisibility(int visibility) {
        layoutFocus.setVisibility(visibility);
        sortBtnsLayout.setVisibility(visibility);
        now_playing.setVisibility(visibility);
        subTitle.setVisibility(visibility);
        epgTable.setVisibility(visibility);
        titleTxt.setVisibility(visibility);
    }

    /**
     * Builds a channel from the reply's "data" object and opens the activity class that channel
     * names, passing the channel, a list and a start index; an empty "data" object does nothing.
     */
    public void playRemoteChannel(JSONObject result) {
        try {
            JSONObject jObject = result.getJSONObject("data");
            if(jObject.length() == 0) {
                return;
            }
            ValueObjectBase movieObj = new ValueObjectBase(jObject);
            Intent mountIntent = new Intent();
            try {
                ArrayList<ValueObjectBase> objectsList = new ArrayList<>();
                int listsize = this._menu.size();
                int itemIndex = getIntexofRemoteChannel(movieObj);

                // Above Constents.SUBLIST_LIMIT, getSubListSize fills objectsList with part of
                // _menu and its return replaces the index found by ID; otherwise the whole list is
                // sent with the ID match.
                if (listsize > Constents.SUBLIST_LIMIT) {

                    itemIndex = SmartHelper.getSubListSize(listsize, 0, _menu, objectsList);
                } else {
                    // The cast holds because loadSubMenu creates _menu as an ArrayList, which is
                    // also Serializable for the extra.
                    objectsList = (ArrayList<ValueObjectBase>) this._menu;
                }

                Class<?> cls = movieObj.getClassObj();
                mountIntent.setClass(this.ctx, cls);
                mountIntent.putExtra("DataObj", movieObj);
                mountIntent.putExtra("_menu", objectsList);
                mountIntent.putExtra("index", itemIndex);
                startActivity(mountIntent);

            } catch (ClassNotFoundException e) {

                // A missing class and any other failure show the same alert; JSON errors in the
                // outer block end the method silently.
                SmartHelper.openAlertNoAction(getResources().getString(R.string.app_error), ctx);

            } catch (Exception e) {

                SmartHelper.openAlertNoAction(getResources().getString(R.string.app_error), ctx);
            }


        } catch (JSONException jsEx) {}

    }
    /**
     * Linear search by ID; a channel not in the list maps to 0, the same as the first channel.
     */
    private int getIntexofRemoteChannel(ValueObjectBase pVobj) {
        for (int i = 0; i < _menu.size(); i++) {
            if (pVobj.getID() == _menu.get(i).getID())
                return i;
        }
        return 0;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The channel's stats loop stops with the screen and starts again in onRestart.
        statsHandler.removeCallbacks(runable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the stats loop of the last previewed channel after 2000 ms; before any preview
        // runable is null and nothing is posted.
        if (runable != null) statsHandler.postDelayed(runable, 2000);
    }

    @Override
    public void eventSuccess(String requestId, JSONObject result) {

        // Only "epg" changes the screen; "remote_call" sets isLoaded and "list" is accepted
        // without action.
        switch (requestId) {
            case "remote_call":
                if (!isLoaded) {
                    isLoaded = true;
                }
                break;
            case "list":
                break;

            case "epg":

                // The loading row is removed before parsing, so a malformed reply leaves the table
                // empty.
                epgTable.removeAllViews();
                try {
                    // The reply holds the guide as a JSON string under "epg" and the channel id;
                    // rows are stored first and then read back, so the display follows the
                    // database format.
                    JSONArray epg = new JSONArray(result.getString("epg"));
                    int channelId = result.getInt("channelId");


                    new DbHelper(ctx).insertEPG(epg, channelId);
                    loadEpgFromDB(channelId);

                } catch (JSONException ex) {
                }
                break;
        }
    }

    /**
     * Database first: a request for up to 20 entries goes out only when no guide rows are stored
     * for the channel, and its answer arrives later through eventSuccess with id "epg".
     */
    private void loadEPGFromServer(ValueObjectBase obj) {
        // The loading row stays until either branch replaces it.
        noEPGData("Loading EPG Please wait...");
        DbHelper db = new DbHelper(ctx);
        ArrayList<String> epgList = db.getEPG(obj.getID());
        if (epgList.size() <= 0) {
            JSONObject epgRequest = new JSONObject();
            try {
                epgRequest.put("Id", obj.getID());
                epgRequest.put("limit",20);
                restHelper.callApiString(Constents.Server + "v2/epg/", "epg", epgRequest);
            } catch (JSONException e) {
            }
        } else {
            loadEpgFromDB(obj.getID());
        }
    }

    private void loadEpgFromDB(int channelId) {
        DbHelper db = new DbHelper(ctx);
        ArrayList<String> epgData = db.getEPG(channelId);
     if(epgData.size() > 0) {
         epgTable.removeAllViews();
         for (int i = 0; i < epgData.size(); i++) {
             TableRow tr = (TableRow) LayoutInflater.from(ctx).inflate(R.layout.epg_item, null);
             // The first entry is the current programme, shown separately below
             if (i > 0) {
                 TextView txtLabel = tr.findViewById(R.id.label);
                 txtLabel.setText(epgData.get(i));
                 epgTable.addView(tr);
             }
         }
         epgTable.requestLayout();
         nowPlaying.setText("Playing Now: " + epgData.get(0));
         // Drop the first two words of the current entry
         String[] arr = epgData.get(0).split(" ");
         // Arrays.asList is fixed-size, so it is copied into an ArrayList before removal; removing
         // index 0 twice drops the first two words, e.g. "w1 w2 w3 w4" becomes "Now: w3 w4".
         List<String> list = new ArrayList<String>(Arrays.asList(arr));
         list.remove(0);
         list.remove(0);
         arr = list.toArray(new String[0]);
         now_playing.setText("Now: "+ TextUtils.join(" ",arr));
     }else{
        noEPGData("EPG Not Available");
     }
    }

    /**
     * Replaces the guide with one row holding the message and clears both now-playing labels, so
     * no earlier channel's title remains.
     */
    private void noEPGData(String error) {
        epgTable.removeAllViews();
        TableRow tr = (TableRow) LayoutInflater.from(ctx).inflate(R.layout.epg_item, null);
        TextView label = tr.findViewById(R.id.label);
        label.setText(error);
        epgTable.addView(tr);
        epgTable.requestLayout();
        now_playing.setText("");
        nowPlaying.setText("");
    }

    @Override
    public void eventFailure(String requestId, SoftErrors error) {
        // A "network" failure opens the network dialog; other request ids are ignored.
        switch (requestId) {
            case "network":
                SmartHelper.openNetworkDialog(this, ctx);
                break;
        }
    }

    private void showLoader(String message) {
        loaderPanel.setVisibility(View.VISIBLE);
        loadingTxt.setText(message);
    }

    /**
     * UpdateLists calls this after a non-empty load, so an empty result leaves the loader panel
     * visible.
     */
    private void dismissLoader() {
        loaderPanel.setVisibility(View.GONE);
        loadingTxt.setText("");
    }

    /**
     * Turns an on-screen button into a remote key press: named tags map to the coloured programme
     * keys and any other tag is parsed as a numeric key code. A down event then an up event are
     * dispatched, so the activity sees a full press.
     */
    public void optClickHandler(View v) {
        int keyCode = 0;
        switch ((String) v.getTag()) {
            case "sort":
                keyCode = KeyEvent.KEYCODE_PROG_GREEN;
                break;
            case "fav":
                keyCode = KeyEvent.KEYCODE_PROG_YELLOW;
                break;
            case "lock":
                keyCode = KeyEvent.KEYCODE_PROG_RED;
                break;
            case "search":
                keyCode = KeyEvent.KEYCODE_PROG_BLUE;
                break;
            default:
                keyCode = Integer.parseInt((String) v.getTag());
                break;
        }
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkInternetSpeed() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            capabilities =
                    manager.getNetworkCapabilities(manager.getActiveNetwork());
        }
        int downSpeed = capabilities.getLinkDownstreamBandwidthKbps();
        int upSpeed = capabilities.getLinkUpstreamBandwidthKbps();

        Toast.makeText(ctx, "Upload Speed: " + upSpeed / 1024 + " " + "Download Speed: " + downSpeed / 1024, Toast.LENGTH_LONG).show();
    }

    public void speedCheck() {
        // Runs on a worker thread because the download blocks; the result reaches the screen
        // through showToast, which posts to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // test file to download
                    String fileAddress = "http://speedtest.example/1mb.jpg?v=" + Math.random();

                    URL url = new URL(fileAddress);
                    long startTime = System.currentTimeMillis();

                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();

                    urlConnection.setDoInput(true);
                    urlConnection.connect();

                    // Decoding reads the response body, so the measured time covers the download
                    // as well as the connection.
                    BitmapFactory.decodeStream(urlConnection.getInputStream());
                    urlConnection.disconnect();

                    // record total time taken to download the file
                    long totalTime = (System.currentTimeMillis() - startTime);

                    // The file is 1 MB: a totalTime of 500 ms gives (1000 / 500) * 8 = 16.00.
                    // Because the division is done in double, a totalTime of 0 gives Infinity
                    // instead of an exception.
                    double mbps = (1000 / (double) totalTime) * 8.0d;
                    DecimalFormat df = new DecimalFormat("0.00");
                    showToast(" Download Speed: " + df.format(mbps) + " Mbps");

                } catch (IOException e) {
                    // Failures are only printed, so no speed is shown when the download fails.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }
    public void searchClickListener(View v) {

        // A "search" tag applies the typed words wrapped in "%", e.g. "news" becomes "%news%"; any
        // other tag keeps the previous pattern, closes the panel and reloads.
        if(((String)v.getTag()).equals("search")) {
            searchPanel.setVisibility(View.GONE);
            SearchWord = "%" + keywordsTxt.getText().toString() + "%";
            // A new search previews its first channel, as a first load does.
            currentIndex = previewIndex = 0;
        }
        if (searchPanel.getVisibility() == View.VISIBLE) {
            searchPanel.setVisibility(View.GONE);
        }
        // Cleared first because UpdateLists appends to _menu rather than replacing it.
        _menu.clear();
        UpdateLists();
    }

    public void showToast(final String message) {
        // Called from the speed-check worker thread, so the Toast is posted to the UI thread.
        runOnUiThread(() -> Toast.makeText(SubMenu.this, message, Toast.LENGTH_SHORT).show());
    }
}
