/*
 * Shows a paged list of approval requests for one approval type and stage, and lets the user
 * accept or reject each one. getData runs a stored-procedure query on a background thread through
 * ApiService, and OnDBResult receives the rows. A tag of "-1" marks a full refresh, which replaces
 * the shared column-wise list; any other tag marks a next page, whose rows are appended column by
 * column before showData rebinds the adapter on the UI thread. Scrolling to the last row shows a
 * loading tile and requests the next page, keyed by the last row's RecID. An accept or reject goes
 * through a confirmation dialog or a remarks activity before fireActionQuery runs; on success the
 * row is removed and the host ApprovalsActivity is told to refresh.
 */
package com.valtavel.ems.Approvals;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.R;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.ResultColumn;
import com.valtavel.hextools.Api.SQLQueryResult;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.DateUtils.DateUtils;
import com.valtavel.hextools.Helper.HexLog;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.Widgets.HexAlertDialog;
import com.valtavel.hextools.Widgets.HexProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ApprovalsActivityListFragment extends Fragment implements ApiService.Listener {

    /**
     * Created once in onCreateView with this fragment as listener, so list and action results both
     * arrive in OnDBResult.
     */
    ApiService sqlService;
    Context context;
    /**
     * Request id that marks list-fetch results in OnDBResult, as opposed to REQUEST_ACTION
     * results.
     */
    int REQUEST_DATA=Information.getUniqueID();
    SwipeRefreshLayout refreshLayout;
    /**
     * Set only after the view is first built and wired, so onResume never calls getData before
     * refreshLayout and the service exist.
     */
    boolean initDone = false;
    RecyclerView recycler;
    LinearLayoutManager linearLayoutManager;
    ApprovalListAdapter approvalListAdapter;
    int initialDataSize = -1;
    /**
     * REQUEST_ACTION marks accept/reject results; REQUEST_REMARKS is the activity request code for
     * the remarks screen.
     */
    int REQUEST_ACTION = Information.getUniqueID();
    int REQUEST_REMARKS = Information.getUniqueID();
    HexProgressDialog customProgressDialog;
    /**
     * Stops the scroll listener from starting a second page request while one is in flight; it is
     * set by the listener and cleared in showData.
     */
    boolean isLoading = false;
    /**
     * Cleared when a page returns fewer rows than the refresh page, when a page query fails, or
     * when the list is empty, which ends paging until the next refresh.
     */
    boolean loadMore = true;
    /**
     * Row count of the last refresh result, used as the page size that later pages are compared
     * against.
     */
    int lastDataSize = -1;
    TextView noDatatxt;
    public ApprovalsActivityListFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the list query, approvalType also goes into the action query, and the
     * adapter uses approvalType as the view type of item rows.
     */
    int approvalType,approvalStage;
    /**
     * Must be called before the view is created, because onCreateView starts the first query with
     * these values.
     */
    public void setData(int approvalType,int approvalStage){
        this.approvalStage = approvalStage;
        this.approvalType = approvalType;
    }

    /**
     * Null until the first refresh result arrives. The adapter holds this same object, so appended
     * or removed rows show up once the adapter is notified.
     */
    ColumnWiseResultHashMap list;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reloads only when the view is already wired but no result has come back yet.
     */
    @Override
    public void onResume() {
        // Ensure list is refreshed
        if(list==null && initDone) {
            getData(true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Lets a recreated fragment restore its type and stage in onCreateView, since the values set
     * through setData are not otherwise kept.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("approvalType", approvalType);
        outState.putInt("approvalStage", approvalStage);
    }

    /**
     * Kept across onCreateView calls, so inflation, service creation and listener wiring happen
     * only once per fragment instance.
     */
    View Fragview;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            setData(savedInstanceState.getInt("approvalType"), savedInstanceState.getInt("approvalStage"));
        }
        // Inflate the layout for this fragment
        context = getActivity();
        if (Fragview == null) {
            Fragview = inflater.inflate(R.layout.approvals_list_fragment, container, false);
            sqlService = new ApiService(context, this);
            noDatatxt = Fragview.findViewById(R.id.txt);
            refreshLayout = Fragview.findViewById(R.id.refresh);
            recycler = Fragview.findViewById(R.id.recycler);

            linearLayoutManager = new LinearLayoutManager(context);
            recycler.setLayoutManager(linearLayoutManager);
            noDatatxt.setVisibility(View.GONE);
            // The host context must be an Activity for this cast, and for the later casts in
            // OnDBResult.
            customProgressDialog = new HexProgressDialog((Activity)context);
            initScroller();
            getData(true);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getData(true);
                }
            });
            initDone = true;
        }
        else{
            // The view is reused here; it fetches again only if no data has arrived yet.
            if(list==null)
            getData(true);
        }
        return Fragview;
    }

    /**
     * Without remarks, a Yes/No dialog confirms the action, then shows a blocking progress dialog
     * and sends the query off the UI thread, with "-1" as the remarks. With remarks,
     * ApprovalActionDialog is started with the row's recid, position and direction, and
     * onActivityResult passes its remarks on to fireActionQuery.
     */
    public void onActionBtnClick(final String recid, final int pos, final boolean positive, boolean remarksAllowed){
        if(!remarksAllowed) {
            AlertDialog alertDialog = new HexAlertDialog().getBuilder(context)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OnDBResult cancels this dialog when the action result arrives.
                            customProgressDialog.setMessage(positive ? "Accepting Approval..." : "Rejecting Approval...");
                            customProgressDialog.setCancelable(false);
                            customProgressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    fireActionQuery(recid, pos, positive, "-1");
                                }
                            }).start();
                        }
                    }).setNegativeButton("No", null)
                    .create();
            alertDialog.setMessage("Are you sure you want to " + (positive ? "accept" : "reject") + " this request?");
            alertDialog.show();
        }
        else {
            Intent intent = new Intent(getActivity(), ApprovalActionDialog.class);
            intent.putExtra("positive",positive);
            intent.putExtra("recid",recid);
            intent.putExtra("pos",pos);
            startActivityForResult(intent, REQUEST_REMARKS);
        }
    }

    /**
     * Sends Action 1 for accept and 2 for reject. The row position travels as the request tag, so
     * OnDBResult can remove that row once the action succeeds.
     */
    public void fireActionQuery(String recid, int pos, boolean positive, String remarks){
        String query = SqlString.format("EmsMobile_Proc_User_Approvals_Action_Submit @Recid='%s'," +
                        "@UserID='%s',@ApprovalType='%s',@Action='%s',@Remarks='%s'",
                recid,UserInformation.getUserID(context.getApplicationContext())
                ,approvalType,(positive?"1":"2"),remarks);
        sqlService.getApi().execSql(query,REQUEST_ACTION,""+pos,"");
    }

    /**
     * Pages in more rows when the user scrolls to the end of the list.
     */
    public void initScroller(){
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posting defers the check until the current layout pass ends, so the layout
                // manager reports up-to-date visible positions.
                recycler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fires once the last item is visible. With 20 rows the count is 20 and
                        // the threshold is 18, so a last visible position of 19 triggers a load.
                        if (!isLoading && loadMore && linearLayoutManager != null && linearLayoutManager.findLastVisibleItemPosition() > approvalListAdapter.getItemCount() - 2) {
                            // Load next data
                            HexLog.w("recyclerviewdebug", "Loading more");
                            approvalListAdapter.setLoading(true);
                            // After setLoading(true) the count grows by one, so count - 1 equals
                            // the row count, which is where getItemViewType puts the loading tile.
                            approvalListAdapter.notifyItemInserted(approvalListAdapter.getItemCount() - 1);
                            isLoading = true;
                            getData(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * A refresh shows the swipe spinner and sends LastRecID "-1". A page request sends the RecID
     * of the current last row. That same id is passed as the request tag, so OnDBResult can tell a
     * replacement from an append.
     */
    public void getData(final boolean refresh){
        refreshLayout.setRefreshing(refresh);
        //Request list stage wise

        new Thread(new Runnable() {
            @Override
            public void run() {
                // For a list of 20 rows, a page request reads RecID from row 19.
                String lastRecId = "-1";
                if(list!=null && !refresh)
                    lastRecId=list.getColumnValue("RecID",list.getRowCount()-1);

                String query = SqlString.format("EmsMobile_Proc_User_Approvals_Received_GetList @UserID='%s'," +
                                "@ApprovalType='%s',@ApprovalStage='%s',@LastRecID='%s'",
                        UserInformation.getUserID(context.getApplicationContext()),approvalType+"",
                        approvalStage+"",lastRecId);

                sqlService.getApi().execSql(query, REQUEST_DATA, lastRecId, "");
            }
        }).start();
    }

    /**
     * Can be called off the UI thread, so every view change below is posted through runOnUiThread.
     */
    @Override
    public void OnDBResult(final ColumnWiseResultHashMap columnWiseResultHashMap, int requestId, SQLQueryResult sqlQueryResult, String tag, String info) {

        if(getActivity()!=null) {
            // Posted before the result is checked, so the spinner and progress dialog stop on both
            // success and failure.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    if(customProgressDialog!=null){
                        customProgressDialog.cancel();
                    }
                }
            });

            if(sqlQueryResult.getErrorCode().get()==0) {
                if (requestId == REQUEST_DATA) {
                    // A refresh result. It resets paging, and its row count becomes the page size
                    // for the following pages.
                    if (tag.equalsIgnoreCase("-1")) {
                        lastDataSize = columnWiseResultHashMap.getRowCount();
                        loadMore = true;
                        list = columnWiseResultHashMap;
                        showData();
                    } else {
                        // For example, a refresh of 20 rows followed by a page of 12 means no more
                        // pages are requested.
                        if (columnWiseResultHashMap.getRowCount() < lastDataSize) {
                            loadMore = false;
                        }
                        // Appends each new row value into the existing column with the same ID;
                        // columns that exist only in the new result are dropped. This runs on the
                        // UI thread because the adapter reads the same columns there.
                        getActivity().runOnUiThread(() -> {
                            for (int row = 0; row < columnWiseResultHashMap.getRowCount(); row++) {
                                for (ResultColumn column : list.getValues()) {
                                    column.addValueToArray(columnWiseResultHashMap.getColumnValue(column.getColumnID(), row));
                                }
                            }
                        });
                        // showData also posts to the UI thread, and it is queued after the append
                        // above, so the adapter rebinds with the appended rows.
                        showData();
                    }
                } else if (requestId == REQUEST_ACTION) {
                    if (sqlQueryResult.getErrorCode().get() == 0) {
                        if(columnWiseResultHashMap.getCommand()){
                            // The tag carries the row position that fireActionQuery passed for
                            // this action.
                            int pos = Integer.parseInt(tag);

                            if(context!=null) {
                                Activity activity = (Activity) context;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removes the acted-on row from every column so the
                                        // columns stay the same length, then rebinds and updates
                                        // the empty-list text. The host must be an
                                        // ApprovalsActivity for the refreshList call.
                                        for (ResultColumn column: list.getValues()) {
                                            column.getValues().remove(pos);
                                        }
                                        approvalListAdapter.notifyDataSetChanged(list);
                                        if (list.getRowCount() == 0) {
                                            noDatatxt.setVisibility(View.VISIBLE);
                                        } else {
                                            noDatatxt.setVisibility(View.GONE);
                                        }
                                        ((ApprovalsActivity)context).refreshList();
                                    }
                                });
                            }
                        }
                        // Shown whenever the action query reports no error code, with the result's
                        // "Message" text, and it marks the host activity's result as OK.
                        if(context!=null) {
                            Activity activity = (Activity) context;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Activity)context).setResult(Activity.RESULT_OK);
                                    AlertDialog alertDialog = new HexAlertDialog().getBuilder(context).setPositiveButton("OK",null)
                                            .create();
                                    alertDialog.setMessage(columnWiseResultHashMap.getMsg("Message"));
                                    alertDialog.show();
                                }
                            });
                        }
                    }
                }
            } else if (requestId == REQUEST_DATA && !tag.equalsIgnoreCase("-1")) {
                loadMore = false;
                showData();
            }
        }
    }

    @Override
    public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> linkedHashMap, int requestCode, SQLQueryResult sqlQueryResult, String tag, String info) {

    }

    /**
     * Receives the remarks screen's result; pos falls back to -1 if the extra is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_REMARKS){
            if(resultCode==Activity.RESULT_OK){
                int pos = data.getIntExtra("pos",-1);
                boolean positive = data.getBooleanExtra("positive",false);
                String recid = data.getStringExtra("recid");
                String remarks = data.getStringExtra("remarks");
                // Runs on the calling thread, unlike the confirmation path, which starts its own
                // thread.
                fireActionQuery(recid,pos,positive,remarks);
            }
        }
    }

    /**
     * Runs on the UI thread. It clears isLoading, toggles the empty text (an empty list also stops
     * paging), creates the adapter on the first call and otherwise hands it the current list, then
     * drops the loading tile.
     */
    public void showData(){
        if(getActivity()!=null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    if (list.getRowCount() == 0) {
                        noDatatxt.setVisibility(View.VISIBLE);
                        loadMore = false;
                    } else {
                        noDatatxt.setVisibility(View.GONE);
                    }
                    if(approvalListAdapter==null) {
                        approvalListAdapter = new ApprovalListAdapter(getActivity(), list);
                        recycler.setAdapter(approvalListAdapter);
                    }
                    else
                        approvalListAdapter.notifyDataSetChanged(list);
                    approvalListAdapter.setLoading(false);
                }
            });
    }

    /**
     * Holds the column-wise result plus a loading flag; while the flag is set, one extra loading
     * tile follows the data rows.
     */
    public class ApprovalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public Context context;
        ColumnWiseResultHashMap columnWiseResultHashMap;
        boolean loading = false;
        public ApprovalListAdapter(Context context, ColumnWiseResultHashMap list){
            this.columnWiseResultHashMap = list;
            this.context = context;
        }

        public void notifyDataSetChanged(ColumnWiseResultHashMap columnWiseResultHashMap){
            this.columnWiseResultHashMap = columnWiseResultHashMap;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // -1 is the loading tile's view type; any other type inflates a normal approval tile.
            if (viewType != -1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_list_tile, parent, false);
                return new ItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_tile, parent, false);
                return new LoadingViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).populateView(position);
            } else if (holder instanceof LoadingViewHolder) {
                ((LoadingViewHolder) holder).populateView(position);
            }
        }

        @Override
        public int getItemCount() {
            // Add one for the loading tile
            return loading ? columnWiseResultHashMap.getRowCount() + 1 : columnWiseResultHashMap.getRowCount();
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the last data row is the loading tile.
            if (position == columnWiseResultHashMap.getRowCount()){
                return -1;
            }
            return approvalType;
        }

        /**
         * Only changes the flag; callers must notify the adapter so the extra item appears or
         * disappears.
         */
        public void setLoading(boolean set) {
            this.loading = set;
        }

        /**
         * Spinner tile shown at the end of the list while the next page loads; it holds no row
         * data.
         */
        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                itemView.setTag("#");
            }

            public void populateView(int position) {

            }
        }

        /**
         * Remembers its bound row in position; getData and the button listeners read that field
         * when they run.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            View view;
            Button accpt;
            Button reject;
            int position;
            TextView heading, approvalstagetxt;
            ImageView approvalstageicon;
            LinearLayout gridLL;
            CardView gridCard;
            LinearLayout lastHoriLL=null;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.view = itemView;
                accpt = view.findViewById(R.id.accpt);
                reject = view.findViewById(R.id.reject);

                gridLL = view.findViewById(R.id.gridll);
                gridCard = view.findViewById(R.id.gridCard);

                approvalstageicon = view.findViewById(R.id.approvalstage);
                approvalstagetxt = view.findViewById(R.id.approvalstagetxt);

                heading = view.findViewById(R.id.heading);


            }

            /**
             * Both buttons start hidden, so a recycled holder cannot keep buttons from its
             * previous row.
             */
            public void populateView(int position) {
                this.position = position;
                accpt.setVisibility(View.GONE);
                reject.setVisibility(View.GONE);

                heading.setText(Html.fromHtml(getData("Heading")));
                // The doubled quote emits a literal apostrophe before the two-digit year.
                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a, dd MMM''yy");
                // Stage "0" shows a plain "Pending Approval" label. The net effect of the toggles
                // is text shown and icon hidden.
                if (getData("ApprovalStage").equalsIgnoreCase("0")) {
                    approvalstagetxt.setVisibility(View.GONE);
                    approvalstageicon.setVisibility(View.VISIBLE);
                    approvalstageicon.setVisibility(View.GONE);
                    approvalstagetxt.setVisibility(View.VISIBLE);
                    approvalstagetxt.setTextColor(Color.BLACK);
                    approvalstagetxt.setText("Pending Approval");
                } else if (getData("ApprovalStage").equalsIgnoreCase("1")) {
                    approvalstageicon.setVisibility(View.VISIBLE);
                    approvalstageicon.setImageDrawable(context.getResources().getDrawable(R.drawable.tick_icon));
                    approvalstagetxt.setText(
                            "Accepted by " + ((!getData("ApprovedByEmpID").equalsIgnoreCase(UserInformation.getUserID(context)) ?
                                    getData("ApprovedByEmpName") : "You")) +
                                    " on " + formatter.format(DateUtils.getDateFromDateTime(getData("ApprovalLogTime")))
                    );
                    approvalstagetxt.setTextColor(context.getResources().getColor(R.color.ShiftOpen));
                } else {
                    approvalstageicon.setVisibility(View.VISIBLE);
                    approvalstageicon.setImageDrawable(context.getResources().getDrawable(R.drawable.cross_icon));
                    approvalstagetxt.setText(
                            "Rejected by " + (!getData("ApprovedByEmpID").equalsIgnoreCase(UserInformation.getUserID(context))
                                    ? getData("ApprovedByEmpName") : "You") +
                                    " on " + formatter.format(DateUtils.getDateFromDateTime(getData("ApprovalLogTime")))
                    );
                    approvalstagetxt.setTextColor(context.getResources().getColor(R.color.ShiftClosed));
                }
                // When an action button is shown, the stage label is hidden and the button takes
                // its place.
                if(getData("AllowApprove").equalsIgnoreCase("1")) {
                    approvalstagetxt.setVisibility(View.GONE);
                    accpt.setVisibility(View.VISIBLE);
                }
                else
                    accpt.setVisibility(View.GONE);

                if(getData("AllowReject").equalsIgnoreCase("1")) {
                    approvalstagetxt.setVisibility(View.GONE);
                    reject.setVisibility(View.VISIBLE);
                }
                else
                    reject.setVisibility(View.GONE);

                // RecID and the remarks flags are read when the button is clicked, from the
                // holder's current row.
                accpt.setOnClickListener(v -> onActionBtnClick(getData("RecID"), position, true, getData("ApprovalRemarksAllowed").equalsIgnoreCase("1")));
                reject.setOnClickListener(v -> onActionBtnClick(getData("RecID"), position, false, getData("RejectionRemarksAllowed").equalsIgnoreCase("1")));

                populateDynamicColumns();
            }

            /**
             * Builds the grid of extra fields. Each column whose ID contains "!@" becomes a tile,
             * with the marker stripped from its header and the value taken from this row. Tiles
             * are packed into horizontal rows of GridSize tiles of equal weight. For example, 7
             * marked columns with a GridSize of 3 give rows of 3, 3 and 1.
             */
            public void populateDynamicColumns() {
                int count = 0;
                // Cleared on every bind, because recycled holders still hold the previous row's
                // tiles.
                gridLL.removeAllViews();
                int gridSize = 3;
                // Falls back to 3 tiles per row when GridSize is missing or not a number.
                try {
                    gridSize = Integer.parseInt(getData("GridSize"));
                }
                catch (Exception e)
                {}
                // Columns are visited in the iteration order of QueryResult's key set, which sets
                // the tile order.
                for (int columnIndex = 0; columnIndex < columnWiseResultHashMap.QueryResult.size(); columnIndex++) {
                    ResultColumn c = columnWiseResultHashMap.getColumn(new ArrayList<>(columnWiseResultHashMap.QueryResult.keySet()).get(columnIndex));
                    // Columns marked with "!@" are shown in the grid
                    if (c.getColumnID().contains("!@")) {
                        LinearLayout ll = null;

                        View tileView = LayoutInflater.from(getActivity()).inflate(R.layout.dashboard_grid_tile, null);

                        LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1.0f);
                        TextView header = tileView.findViewById(R.id.header);
                        TextView value = tileView.findViewById(R.id.value);
                        header.setText(Html.fromHtml(c.getColumnID().replaceAll("!@", "")));

                        value.setText(Html.fromHtml(c.getValues().get(position)));

                        // Starts a new horizontal row at every multiple of gridSize; lastHoriLL
                        // then keeps that row for the tiles that follow.
                        if(count%gridSize==0) {
                            ll = new LinearLayout(getActivity());
                            ll.setOrientation(LinearLayout.HORIZONTAL);
                            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            lastHoriLL = ll;
                            gridLL.addView(ll);
                        }



                        tileView.setLayoutParams(txtparams);

                        lastHoriLL.addView(tileView);

                        count++;
                    }
                }

                // The card is hidden when this result has no marked columns.
                if(count>0){
                    gridCard.setVisibility(View.VISIBLE);
                }
                else{
                    gridCard.setVisibility(View.GONE);
                }

            }

            /**
             * Reads the named column at the holder's bound row.
             */
            public String getData(String index) {
                return columnWiseResultHashMap.getColumnValue(index, position);
            }
        }
    }
}
