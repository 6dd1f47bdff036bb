/*
 * Shows a paged, sortable, searchable list of items fetched from the server's v2/smartlist/
 * endpoint for the item this activity was opened with, and opens a chosen row in the activity that
 * row names. onCreate runs handleIntent, which wires views and listeners and makes the first
 * loadSubMenu call. Each sort button, number key or search resets to page 1 and calls loadSubMenu
 * again, which builds the request in jObj, starts an empty list and sends the request. Replies
 * named "list" go from eventSuccess to renderResponse, which reads the page count and rows and
 * passes the rows to UpdateLists to append and show; scrolling to the end asks for the next page
 * with the same jObj.
 */
package com.quavarix.iptv;

import Models.SoftErrors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import helpers.Constents;
import helpers.IRestHelper;
import helpers.IconItemRandrer;
import helpers.RestHelper;
import helpers.SmartHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IRestHelper so that RestHelper replies come back to eventSuccess and eventFailure
 * below.
 */
public class VodMenu extends Activity implements IRestHelper {

    private TextView          subTitle,
                              subDescription1,
                              subDescription2,
                              subDescription3,
                              cTime , txtView;
    private ListView grid;
    private Context ctx;
    private LinearLayout descriptionPanel, header;
    private RelativeLayout searchPanel;
    private ImageView subThumb;

    private EditText keywordsTxt;

    /**
     * SortType and SortDir stay null until a sort is picked, and loadSubMenu then leaves OrderBy
     * and OrderDir out of the top level of the request; SearchWord starts empty and is sent as
     * SearchTerm.
     */
    private String SearchWord, SortType, SortDir, deviceId, noRecord;
    IconItemRandrer adapter;
    private RestHelper restHelper;
    private boolean hasNetwork;
    /**
     * One-based number of the last page requested; every new list resets it to 1 before calling
     * loadSubMenu, and the scroll listener raises it one page at a time.
     */
    private int _pageNumber = 1;
    /**
     * isLoading is true while a next-page request is pending; hasRecord becomes false once a reply
     * has no rows.
     */
    private Boolean isLoading = false, hasRecord = true;
    /**
     * The same list object is held by the adapter, so rows appended here show after
     * notifyDataSetChanged.
     */
    public List<ValueObjectBase> _menu;
    private ValueObjectBase dataObj;
    private Intent intent;

    /**
     * Request body from the last loadSubMenu call; paging changes only its Page field, so later
     * pages keep the same sort and search.
     */
    public JSONObject jObj;

    private Handler handler;
    private Runnable refreshRunnable;
    private int interval      = 5 * 60 * 1000;
        private Animation    fadeOut;
        private AnimationSet animation;
        private Button sortABtn, sortDBtn, sortZBtn, sortDZBtn, searchBtnMain,keyBtn;
        private long start , end ;
        /**
         * Page count from the last reply's metaData; zero until a reply arrives.
         */
        private long totalPages;
        /**
         * Position of the row last selected or clicked in the grid.
         */
        private int currentIndex = 0;
        private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_menu);

        // Shown in txtView when a reply has no rows.
        noRecord = this.getResources().getString(R.string.no_record);
        ctx = this;

        // The activity is passed as the IRestHelper whose eventSuccess handles the "list" reply,
        // and also as the context.
        restHelper = new RestHelper(this, ctx);
        this.SortDir = null;
        this.SortType = null;
        intent = getIntent();
        // Sets up the views and sends the first request; setTitle and the first load both depend
        // on the DataObj it resolves.
        handleIntent(intent);

         getActionBar().setDisplayHomeAsUpEnabled(true);
    }




    /**
     * Binds views, sets up the search panel fade and the sort and search buttons, and ends with
     * the first loadSubMenu call. The sort handlers capture itnt, so each reload reads the same
     * intent.
     */
    private void handleIntent(final Intent itnt) {


                searchPanel = findViewById(R.id.searchPanel);

                searchBtnMain = findViewById(R.id.searchBtnMain);

                sortABtn = findViewById(R.id.titleSortAsc);
                sortZBtn = findViewById(R.id.titleSortDesc);
                sortDBtn = findViewById(R.id.dateSort);
                sortDZBtn = findViewById(R.id.dateZSort);

                keywordsTxt = this.findViewById(R.id.keywords);
                // Fade from opaque to transparent that waits 500 ms and then lasts 1000 ms,
                // speeding up as it goes.
                fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setStartOffset(500);
                fadeOut.setDuration(1000);

                animation = new AnimationSet(false);
                animation.addAnimation(fadeOut);
                // When the fade ends the panel is removed from layout and focus returns to the
                // grid, so key presses reach the list again.
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        searchPanel.setVisibility(View.GONE);
                        grid.requestFocus();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });

                GlobalClass globalVariables = (GlobalClass) getApplicationContext();
                deviceId = globalVariables.getDeviceId_2();
                // A launch without the DataObj extra reuses the object last stored in GlobalClass;
                // a launch with one stores it there for later launches.
                dataObj = (ValueObjectBase) itnt
                        .getSerializableExtra("DataObj");

                if (dataObj == null) {

                    dataObj = globalVariables.getIntentObj();
                }
                else
                {
                    globalVariables.setIntentObject(dataObj);
                }
                setTitle(dataObj.getLabel());


                this.SearchWord = "";
                jObj = new JSONObject();
                cTime = findViewById(R.id.cTime);

                header= findViewById(R.id.header);
                txtView = findViewById(R.id.display_txt);

                subTitle = findViewById(R.id.title);
                subDescription1 = findViewById(R.id.LangSelect);
                subDescription2 = findViewById(R.id.description2);
                subDescription3 = findViewById(R.id.description3);
                descriptionPanel = findViewById(R.id.descriptionPanel);

                subTitle.setTextColor(getResources().getColor(R.color.white));
                subDescription2.setTextColor(getResources().getColor(R.color.white));
                subDescription3.setTextColor(getResources().getColor(R.color.white));


            subThumb = findViewById(R.id.thumb);




            // Opens the search panel with an empty keyword field and asks for the soft keyboard;
            // the search itself runs in searchClickListener.
            searchBtnMain.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick( final View view) {
                          searchPanel.setVisibility(View.VISIBLE);
                          keywordsTxt.setText("");
                          keywordsTxt.requestFocus();
                          InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                          imm.showSoftInput(keywordsTxt, InputMethodManager.SHOW_IMPLICIT);

                      }
                  });

                // Each sort button sets both sort fields and goes back to page 1 before reloading,
                // so rows from the old order are not mixed with the new list.
                sortABtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( final View view) {
                        SortType = "title";
                        SortDir = "asc";
                        _pageNumber = 1;
                        loadSubMenu(itnt);
                    }
                });

                sortZBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( final View view) {
                        SortType = "title";
                        SortDir = "desc";
                        _pageNumber = 1;
                        loadSubMenu(itnt);
                    }
                });

                // The dateSort button sorts by date descending, newest first if dates compare as
                // times, and dateZSort sorts ascending; keys 3 and 4 match them.
                sortDBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( final View view) {
                        SortType = "date";
                        SortDir = "desc";
                        _pageNumber = 1;
                        loadSubMenu(itnt);
                    }
                });

                sortDZBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( final View view) {
                        SortType = "date";
                        SortDir = "asc";
                        _pageNumber = 1;
                        loadSubMenu(itnt);
                    }
                });
            // First load, with no sort fields set and an empty search term.
            loadSubMenu(itnt);

    }

    /**
     * Number keys 1 to 4 repeat the four sort buttons (title ascending, title descending, date
     * descending, date ascending) and close the search panel. They still fall through to the
     * superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Menu is not consumed and goes on to the superclass.
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_1:
                this.SortType = "title";
                this.SortDir = "asc";
                this._pageNumber = 1;
                if (searchPanel.getVisibility() ==  View.VISIBLE)
                    searchPanel.setVisibility(View.GONE);
                loadSubMenu(intent);
                break;
            case KeyEvent.KEYCODE_2:
                this.SortType = "title";
                this.SortDir = "desc";
                this._pageNumber = 1;
                if (searchPanel.getVisibility() ==  View.VISIBLE)
                    searchPanel.setVisibility(View.GONE);
                loadSubMenu(intent);
                break;
            case KeyEvent.KEYCODE_3:
                this.SortType = "date";
                this.SortDir = "desc";
                this._pageNumber = 1;
                if (searchPanel.getVisibility() ==  View.VISIBLE)
                    searchPanel.setVisibility(View.GONE);
                loadSubMenu(intent);
                break;
            case KeyEvent.KEYCODE_4:
                this.SortType = "date";
                this.SortDir = "asc";
                this._pageNumber = 1;
                if (searchPanel.getVisibility() ==  View.VISIBLE)
                    searchPanel.setVisibility(View.GONE);
                loadSubMenu(intent);
                break;

            // back and centre both close an open search panel
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BACK :
                if (searchPanel.getVisibility() ==  View.VISIBLE){
                    searchPanel.setVisibility(View.GONE);
                    return true;}
                break;
        }

        // Keys handled above without returning true, and all other keys, also get the default
        // Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the whole request from the current sort, search word and page, then starts a fresh
     * list. Callers set _pageNumber to 1 first, so this always asks for a first page; later pages
     * are asked for by the scroll listener, not through here.
     */
    private void loadSubMenu(Intent itnt ) {
        GlobalClass globalVariables = (GlobalClass) getApplicationContext();
        deviceId = globalVariables.getDeviceId_2();
        // Resolves DataObj again in the same way as handleIntent, so the request uses the object
        // in the intent or, failing that, the one stored in GlobalClass.
        dataObj = (ValueObjectBase) itnt
                .getSerializableExtra("DataObj");

        if (dataObj == null) {
            dataObj = globalVariables.getIntentObj();
        }
        else
        {
            globalVariables.setIntentObject(dataObj);
        }
        setTitle(dataObj.getLabel());

        this.jObj = new JSONObject();
        try {
            String Flag = dataObj.getFlag();
            // JsonObject is sent as a string holding Id, Flag, Access "0,1" and a fixed
            // title-ascending order; the chosen sort travels in the top-level fields below.
            String jsonObj = "{\"Id\":\"" + dataObj.getID() + "\",\"Flag\":\"" + Flag
                    + "\",\"Access\":\"0,1\", \"OrderBy\":\"Title\", \"OrderDir\":\"asc\"}";
            this.jObj.put("DeviceId", deviceId);
            this.jObj.put("UserId", globalVariables.getUserId());
            this.jObj.put("Flag", Flag);
            this.jObj.put("Limit", Constents.DEFAULT_LIMIT);
            this.jObj.put("Page", this._pageNumber);
            this.jObj.put("JsonObject", jsonObj);
            this.jObj.put("SearchTerm", this.SearchWord);
            // For example, after key 3 the top level carries OrderBy "date" and OrderDir "desc";
            // with no sort picked both keys are absent.
            if (this.SortType != null ){
                this.jObj.put("OrderDir", this.SortDir);
                this.jObj.put("OrderBy", this.SortType);}

        } catch (JSONException e) {
        }

        this.grid = this.findViewById(R.id.MenuGrid);
        this.grid.requestFocus();
        // UpdateLists appends each reply to this list. Replacing it here is what drops the old
        // rows, and cancelling drops a page of the old list still on its way.
        this._menu = new ArrayList<ValueObjectBase>();
        this.restHelper.cancelAll();
        // Clearing isLoading lets the new list page even if a cancelled page request had set it.
        this.isLoading = false;

        this.restHelper.callApi(Constents.Server + "v2/smartlist/", "list", this.jObj);

        // A new adapter over the new empty list; rows show only once UpdateLists appends to it and
        // calls notifyDataSetChanged.
        this.adapter = new IconItemRandrer(this, this._menu,
                R.layout.sub_menu_layout, R.drawable.list_selector);

        this.grid.setAdapter(this.adapter);


    }

    /**
     * Fills the side panel with the item's thumbnail, label and description.
     */
    private void UpdateDescriptionPanel(ValueObjectBase item) {
        String thumbPath = item.getThumbnail();
        // A path containing "://" is loaded over the network; any other path is taken as a
        // drawable resource name.
        boolean isExternal = thumbPath != null && thumbPath.contains("://");
        // A null path or the text "null" leaves the thumbnail unchanged, so the previous item's
        // image stays shown.
        if (thumbPath != null && !thumbPath.contentEquals("null")) {
            if (isExternal) {
                Picasso.with(ctx)
                        .load(thumbPath)
                        .placeholder(R.drawable.ic_launcher)
                        .error(R.drawable.ic_launcher)
                        .into(subThumb);
            } else {
                try {
                    // Looks the name up among this package's drawables.
                    int res = getResources().getIdentifier(thumbPath, "drawable", "com.quavarix.iptv");
                    subThumb.setImageResource(res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        subTitle.setText(item.getLabel());
        // Each "~" in the description becomes a line break; for example "Drama~2 h" shows as two
        // lines.
        subDescription1.setText(item.getBasicDescription().replaceAll("~", "\n"));

    }
    /**
     * Appends the reply's rows to _menu and refreshes the grid. On the first page it also selects
     * row 0 and fills the description panel. A null array (from a failed parse) adds nothing but
     * still refreshes and rebinds. The three grid listeners are set again on every reply, each
     * replacing the one before.
     */
    public void UpdateLists(JSONArray json) {
        try {

            if (json != null) {


                for (int i = 0; i < json.length(); i++) {
                    this._menu.add(new ValueObjectBase(json.getJSONObject(i)));
                }

                // Only a first page moves the selection to the top; later pages are appended
                // without changing the selection.
                if (this._pageNumber <= 1) {
                    if (json != null && json.length() > 0) {
                        this.currentIndex = 0;
                        this.grid.requestFocus();
                        this.grid.setSelection(this.currentIndex);
                        ValueObjectBase firstItem = this._menu.get(this.currentIndex);
                        this.descriptionPanel.setVisibility(View.VISIBLE);
                        UpdateDescriptionPanel(firstItem);
                    }
                }
            }
        } catch (JSONException e) {
        }

        this.adapter.notifyDataSetChanged();
        // Keeps the description panel in step with the selected row and sets the row label to
        // selected.
        this.grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v,
                                       int position, long id) {
                TextView txtv = v.findViewById(R.id.label);
                txtv.setSelected(true);
                ValueObjectBase item = _menu.get(position);
                currentIndex = position;
                UpdateDescriptionPanel(item);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
        // Opens the activity class the clicked item names, passing the item, the list and the
        // row's position in that list. Any exception, including ClassNotFoundException, shows the
        // app_error alert instead.
        this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                currentIndex = position;
                TextView txtv = view.findViewById(R.id.label);
                txtv.setSelected(false);

                ValueObjectBase data = _menu.get(position);
                int newposition = position;

                Intent mainIntent = new Intent();
                try {

                    List<ValueObjectBase> mylist = new ArrayList<ValueObjectBase>();
                    int listSize = _menu.size();
                    // Lists longer than SUBLIST_LIMIT are cut down by SmartHelper.getSubListSize,
                    // which fills sublist and returns the row's index inside it; shorter lists are
                    // passed whole with the index unchanged.
                    if (listSize > Constents.SUBLIST_LIMIT) {
                        ArrayList<ValueObjectBase> sublist = new ArrayList<ValueObjectBase>();
                      newposition = SmartHelper.getSubListSize(listSize, position,
                                _menu, sublist);
                        mylist = sublist;
                    } else {
                        mylist = _menu;
                    }

                    Class newClassObj = data.getClassObj();
                    mainIntent.setClass(ctx, newClassObj);
                    mainIntent.putExtra("DataObj", data);
                    // The cast holds because _menu and sublist are both ArrayLists.
                    mainIntent.putExtra("_menu", (Serializable) mylist);
                    mainIntent.putExtra("index", newposition);
                    startActivity(mainIntent);

                } catch (ClassNotFoundException e) {
                    SmartHelper.openAlertNoAction(getResources().getString(R.string.app_error), ctx);
                } catch (Exception e) {
                    SmartHelper.openAlertNoAction(getResources().getString(R.string.app_error), ctx);
                }

            }
        });
        this.grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {

                    // isLoading allows only one page request at a time and is cleared in
                    // renderResponse or by a new list in loadSubMenu. totalPages starts at 0, so
                    // there is no paging before the first reply. With totalPages 3, pages 2 and 3
                    // are fetched and then the list stops growing. An empty page sets hasRecord
                    // false and also stops it.
                    if (!isLoading && hasRecord && _pageNumber < totalPages) {
                        // Set before the request so further scroll events at the end cannot send
                        // the same page twice.
                        isLoading = true;
                        _pageNumber = _pageNumber + 1;
                        try {
                            // Only Page changes in jObj, so the next page keeps the sort, search
                            // term and Id of the list on screen.
                            jObj.put("Page", _pageNumber);
                            restHelper.callApi(Constents.Server + "v2/smartlist/", "list", jObj);

                        } catch (JSONException e) {
                        }

                    }
                }
            }
        });

    }

    /**
     * Reads totalPages and the row array from a reply, sets hasRecord and the no-record text,
     * passes the rows to UpdateLists and then clears isLoading so paging can go on. metaData must
     * hold both showCronomagicLogo and totalPages; if either key or data is missing, the throw
     * leaves totalPages and hasRecord as they were and UpdateLists gets null.
     */
    private void  renderResponse(final JSONObject JSONResponse){


        JSONArray json = null;
        try {
            // metaData and data are read as strings and parsed again into JSON.
            JSONObject metaData =  new JSONObject(JSONResponse.getString("metaData"));
            boolean showCronomagicLogo = metaData.getBoolean("showCronomagicLogo");
            // Updated on every reply, so a new sort or search can change how far paging goes.
            totalPages = metaData.getLong("totalPages");

            json = new JSONArray(JSONResponse.getString("data"));

            // An empty page shows the no-record text and stops paging; a page with rows clears the
            // text.
            if (json.length() == 0)
            {
                hasRecord = false;
                txtView.setText(noRecord);
            }
            else
            {
                hasRecord = true;
                txtView.setText("");
            }
        } catch (JSONException e) {
        }
        UpdateLists(json);
        // Cleared after the rows are appended, so the scroll listener, which may fire while the
        // grid refreshes, sends no request for this page again.
        isLoading = false;
        SmartHelper.freeMemory();
    }

    /**
     * Uses the clicked view's tag; with tag "search" the typed words become the search term and
     * the list reloads from page 1, and any other tag only hides the panel.
     */
    public void searchClickListener(View V) {
        String eventName = (String) V.getTag();
        searchPanel.setVisibility(View.GONE);
        if (eventName.equals("search") ) {
            SearchWord = keywordsTxt.getText().toString();
            _pageNumber = 1;
            if (searchPanel.getVisibility() ==  View.VISIBLE)
                searchPanel.setVisibility(View.GONE);

            loadSubMenu(intent);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Only "list" replies are handled; other event names are ignored.
     */
    @Override
    public void eventSuccess(String eventName, JSONObject jObj) {

            switch (eventName) {
                case "list":
                    renderResponse(jObj);
                    break;
            }

    }

	@Override
	public void eventFailure(String eventName, SoftErrors errors) {
		
	}

}
