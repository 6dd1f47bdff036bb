/*
 * Lists messages fetched page by page from the "v2/smartlist/" endpoint and opens one on the
 * message screen when tapped. handleIntent checks the connection, resolves the item to show from
 * the intent or from GlobalClass, and requests page one. eventSuccess passes each response to
 * renderResponse, which decides from the page metadata whether more pages exist and hands the rows
 * to UpdateLists to append. Scrolling to the bottom then requests the next page, and isLoading
 * blocks a second request until the current response has been rendered.
 */
package com.quavarix.iptv;

import Models.SoftErrors;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import helpers.Constents;
import helpers.IRestHelper;
import helpers.IconItemRandrer;
import helpers.RestHelper;
import helpers.SmartHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity  extends Activity implements  IRestHelper {

    private String deviceId;
    private TextView txtView ;
    public List<ValueObjectBase> _menu;
    /**
     * Holds the page last requested; it starts at 1 and is bumped before each scroll-triggered
     * request.
     */
    private int _pageNumber = 1;
    public  ProgressDialog dialog;
    private ListView grid;
    private Context ctx;
    private RestHelper restHelper;
    private String SearchWord;
    /**
     * True from a scroll-triggered request until renderResponse finishes, so repeated onScroll
     * calls at the bottom do not request again.
     */
    private  Boolean  isLoading = false;
    private  ValueObjectBase dataObj;
    IconItemRandrer adapter ;
    public JSONObject jObj;
    private GlobalClass globalVars;
    /**
     * Says whether another page is expected; renderResponse sets it.
     */
    private Boolean hasRecord = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message);
        ctx = this;
        restHelper = new RestHelper(this,ctx);
        handleIntent(getIntent());
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    private void handleIntent(Intent intent) {


        dialog  = new ProgressDialog(ctx);
        boolean hasConnection = SmartHelper.hasActiveInternetConnection(ctx);
        if (hasConnection){
            txtView = findViewById(R.id.display_txt);
            globalVars = (GlobalClass) getApplicationContext();
           deviceId = globalVars.getDeviceId_2();
            dataObj = (ValueObjectBase) intent.getSerializableExtra("DataObj");
            // A "DataObj" extra is stored in GlobalClass; without one, the stored item is read
            // back instead.
            if(dataObj == null){
                dataObj = globalVars.getIntentObj();
            }else{
                globalVars.setIntentObject(dataObj);
            }
            setTitle(dataObj.getLabel());
            SearchWord = "";
            grid = findViewById(R.id.MenuGrid);
            grid.requestFocus();
            _menu = new ArrayList<ValueObjectBase>();
            dialog.setMessage(getResources().getString(R.string.loading));
            dialog.show();
            // The first page goes out with no body; later pages send {"Page": n}.
            restHelper.callApi(Constents.Server+"v2/smartlist/","list",null);
            adapter  =  new IconItemRandrer(this,_menu,R.layout.thumblayout,R.drawable.list_selector);
            grid.setAdapter(adapter);

        } else {
            SmartHelper.openNetworkDialog(this, ctx);
        }
    }



    private void renderResponse(JSONObject response) {
        String totalPages  ="";
        String currentPage = "";
        JSONArray array=null;
        try {
            JSONObject pageObj = new JSONObject(response.getString("metaData"));
            totalPages       = pageObj.getString("totalPages");
            currentPage      = pageObj.getString("currentPage");

            array = new JSONArray(response.getString("data"));

            // Paging ends when fewer than 20 rows arrive or currentPage equals totalPages,
            // compared as strings. For example, currentPage "1" of "3" with 20 rows keeps
            // hasRecord true, while 12 rows set it false.
            if(currentPage.equals(totalPages) || array.length() <20){
                hasRecord = false;
            }else{
                hasRecord = true;
            }
            if(array.length() <=0) {
                hasRecord = false;
                txtView.setText("No Record Found");
            }
        } catch (JSONException e) {
            dialog.setMessage(getResources().getString(R.string.error_message));
            dialog.show();
        }
        UpdateLists(array);
        // Cleared even after a parse failure, so a later scroll can send another request.
        isLoading = false;

    }

    /**
     * Appends each JSON row to _menu as a ValueObjectBase and refreshes the adapter. The click and
     * scroll listeners are set again on every call, replacing the previous ones.
     */
    public void UpdateLists(JSONArray menuTxt) {

        try {
            if(menuTxt !=null) {
                for (int i = 0; i < menuTxt.length(); i++) {
                    ValueObjectBase item = new ValueObjectBase(menuTxt.getJSONObject(i));
                    _menu.add(item);
                }
                // Only the first page moves the selection to the top, so later pages keep the
                // user's position.
                if( _pageNumber ==1 &&  menuTxt.length()>0) {
                    grid.setSelection(0);
                    grid.requestFocus();

                }
            }else{
                dialog.setMessage("No message found!");
                dialog.show();
            }
        } catch (JSONException e) {
            dialog.setMessage("No message found!");
            dialog.show();
        }
        adapter.notifyDataSetChanged();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {
                ValueObjectBase item = _menu.get(position);
                // The tapped row becomes a SoftErrors carrying its description and label, which
                // opens on the message screen.
                SoftErrors errorObj = new SoftErrors();
                errorObj.setMessage(item.getBasicDescription());
                errorObj.setSubject(item.getLabel());
                errorObj.setPublishedAt(null);
                SmartHelper.StartMessageIntent(ctx,errorObj);
            }
        });

        grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // lastItem equals totalItemCount when the last row is visible; for example, first
                // 15 with 5 visible out of 20 requests page 2. totalItemCount 0 is excluded
                // because onScroll also fires on an empty list.
                int lastItem = (firstVisibleItem + visibleItemCount);
                if(lastItem ==totalItemCount && totalItemCount!=0 && isLoading == false ) {
                    if (hasRecord == true) {
                        isLoading = true;
                        _pageNumber = _pageNumber + 1;
                        try {
                            if (jObj == null) {
                                // One request object is reused, and only its "Page" value changes
                                // between requests.
                                jObj = new JSONObject();
                            }
                            jObj.put("Page", _pageNumber);
                            dialog.setMessage(getResources().getString(R.string.loading));
                            dialog.show();
                            restHelper.callApi(Constents.Server + "v2/smartlist/", "list", jObj);
                        } catch (JSONException e) {
                            dialog.setMessage(getResources().getString(R.string.error_message));
                            dialog.show();
                        }
                    }
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

    }



    @Override
    public void eventSuccess(String id, JSONObject jObj) {
        // Hidden first, so an error that renderResponse shows in the dialog stays up.
        dialog.hide();
        renderResponse(jObj);

    }

    @Override
    public void eventFailure(String id, SoftErrors errors) {
        // A failure hides the dialog and shows the error on the message screen.
        dialog.hide();
        SmartHelper.StartMessageIntent(ctx,errors);
    }
}
