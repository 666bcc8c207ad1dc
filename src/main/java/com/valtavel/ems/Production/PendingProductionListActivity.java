/*
 * Shows the current user's pending production records as cards, loading them on start, on
 * pull-to-refresh, after a QR scan and after a form returns OK. Every load sends one
 * stored-procedure call through ApiService under REQUEST_DATA. The reply comes back in OnDBResult,
 * which creates the adapter or swaps its data and toggles the empty-state text. The adapter reads
 * each cell from one shared column-wise result by column name and row position. Tapping a card
 * opens FormActivity for that row under REQUEST_FORM, and an OK result reloads the whole list.
 */
package com.valtavel.ems.Production;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavel.ems.DynamicForms.FormActivity;
import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.R;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.ResultColumn;
import com.valtavel.hextools.Api.SQLQueryResult;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.Widgets.HexQRCodeScanner;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PendingProductionListActivity extends AppCompatActivity implements ApiService.Listener {

    /**
     * Each request code comes from Information.getUniqueID. onActivityResult and OnDBResult branch
     * on equality with these fields.
     */
    int REQUEST_FORM = Information.getUniqueID();
    int REQUEST_QR = Information.getUniqueID();
    int REQUEST_DATA = Information.getUniqueID();
    ImageButton backBtn;
    TextView noRecordsTxt, qrTxt;
    RecyclerView recyclerView;
    ImageButton qrBtn;
    SwipeRefreshLayout refreshLayout;
    ApiService apiService;
    RecyclerListAdapter recyclerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_production_list);
        // ApiService is built with this activity as its listener, so query replies arrive in
        // OnDBResult and onMultipleDBResult below.
        apiService = new ApiService(this, this);
        noRecordsTxt = findViewById(R.id.noRecordTxt);
        qrTxt = findViewById(R.id.qrTxt);
        backBtn = findViewById(R.id.backbtn);
        recyclerView = findViewById(R.id.recycler);
        qrBtn = findViewById(R.id.qrBtn);
        refreshLayout = findViewById(R.id.refresh);

        // Both hints start hidden. qrTxt is shown only while a QR filter is active, and
        // noRecordsTxt only after an empty result.
        noRecordsTxt.setVisibility(View.GONE);
        qrTxt.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PendingProductionListActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // "-1" means no QR filter. getData hides qrTxt for it and still passes it unchanged as the
        // @QRCode argument.
        getData("-1");

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always loads the unfiltered list, so it drops any QR filter in
                // effect.
                getData("-1");
            }
        });

        backBtn.setOnClickListener(v -> onBackPressed());

        qrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PendingProductionListActivity.this, HexQRCodeScanner.class);
                intent.putExtra("caption", "Scan QRCode");
                // The scanner's answer returns to onActivityResult under REQUEST_QR, with the
                // scanned text in the "data" extra.
                startActivityForResult(intent, REQUEST_QR);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK acts, so a cancelled scan or form leaves the list as it is.
        if(requestCode==REQUEST_QR){
            if(resultCode==RESULT_OK){
                String qr=data.getStringExtra("data");
                // The scanned text becomes the filter: a scan of "ABC" reloads with @QRCode='ABC'
                // and shows qrTxt.
                getData(qr);
            }
        }else if(requestCode==REQUEST_FORM){
            if(resultCode==RESULT_OK){
                // A form that finished OK may have changed a record, so the unfiltered list is
                // fetched again.
                getData("-1");
            }
        }
    }

    //region getData
    public void getData(String qrCode) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is turned on before the query is sent and turned off in OnDBResult.
                refreshLayout.setRefreshing(true);

                // The comparison ignores case. "-1" hides qrTxt, and any other code shows it.
                if (qrCode.equalsIgnoreCase("-1")) {
                    qrTxt.setVisibility(View.GONE);
                } else {
                    qrTxt.setVisibility(View.VISIBLE);
                }

                // The user ID and the QR code are placed inside single-quoted procedure parameters
                // through SqlString.format.
                String sql = SqlString.format("EmsMobile_Proc_User_PendingProduction_GetList @UserID='%s',@QRCode='%s'", UserInformation.getUserID(getApplicationContext()), qrCode);

                // The reply reaches OnDBResult through ApiService, where it is matched by
                // REQUEST_DATA.
                apiService.getApi().execSql(sql, REQUEST_DATA, "", "");
            }
        });
    }
    //endregion

    @Override
    public void OnDBResult(ColumnWiseResultHashMap columnWiseResultHashMap, int requestCode, SQLQueryResult sqlQueryResult, String tag, String debug) {
        // Replies carrying any other request code are ignored by this screen.
        if (requestCode == REQUEST_DATA) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The spinner stops on success and on failure alike. After a failure nothing
                    // else changes, so the previously shown rows stay.
                    refreshLayout.setRefreshing(false);
                }
            });
            // An error code of 0 is treated as success.
            if (sqlQueryResult.getErrorCode().get() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first success creates and attaches the adapter. Later successes hand
                        // the same adapter the new result and redraw all rows.
                        if (recyclerListAdapter != null) {
                            recyclerListAdapter.notifyDataSetChanged(columnWiseResultHashMap);
                        } else {
                            recyclerListAdapter = new RecyclerListAdapter(PendingProductionListActivity.this, columnWiseResultHashMap);
                            recyclerView.setAdapter(recyclerListAdapter);
                        }
                        // The empty-state text follows the new row count: 0 rows shows it, and 5
                        // rows hide it.
                        noRecordsTxt.setVisibility(columnWiseResultHashMap.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Multi-result replies carry nothing this screen shows, so the callback does nothing.
     */
    @Override
    public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> linkedHashMap, int requestCode, SQLQueryResult sqlQueryResult, String tag, String info) {

    }

    //region RecyclerView
    public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        ColumnWiseResultHashMap columnWiseResultHashMap;
        /**
         * When true, getItemCount reports one row more than the data holds. Only setLoading
         * changes it.
         */
        boolean loading = false;

        //region RecyclerListAdapter
        public RecyclerListAdapter(Context context, ColumnWiseResultHashMap columnWiseResultHashMap) {
            this.columnWiseResultHashMap = columnWiseResultHashMap;
            this.context = context;
        }
        //endregion

        //region notifyDataSetChanged
        public void notifyDataSetChanged(ColumnWiseResultHashMap columnWiseResultHashMap) {
            // The whole dataset reference is replaced and the base full refresh is called, so
            // every visible row rebinds.
            this.columnWiseResultHashMap = columnWiseResultHashMap;
            notifyDataSetChanged();
        }
        //endregion

        //region onCreateViewHolder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            if (viewType != -1) {
                // View type -1 selects the loading tile. Any other type inflates a production
                // card.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pending_production_list_tile, parent, false);
                return new ItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_tile, parent, false);
                return new LoadingViewHolder(view);
            }
        }
        //endregion

        //region onBindViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding is dispatched by holder class, so each tile type fills itself.
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).populateView(position);
            } else if (holder instanceof LoadingViewHolder) {
                ((LoadingViewHolder) holder).populateView(position);
            }
        }
        //endregion

        //region getItemCount
        @Override
        public int getItemCount() {
            // With loading on, a 10-row result reports 11 items, and position 10 lies past the
            // last data row.
            if (loading) {
                return columnWiseResultHashMap.getRowCount() + 1;
            } else {
                return columnWiseResultHashMap.getRowCount();
            }
        }
        //endregion

        //region setLoading
        public void setLoading(boolean newState) {
            // Only the flag changes. The adapter is not notified here, so the count change shows
            // on the next refresh.
            this.loading = newState;
        }
        //endregion

        //region ItemViewHolder
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            View view;
            /**
             * Set on every bind. getData and the card's click listener read it to pick the row.
             */
            int position;
            CardView mainCard;
            ColorStateList defaultCardColor;
            TextView heading;
            /**
             * lastHoriLL points at the horizontal row currently being filled while the grid is
             * built.
             */
            LinearLayout gridLL, lastHoriLL = null;
            CardView gridCard;
            ImageView approvalstageicon;
            TextView approvalstagetxt;

            //region ItemViewHolder
            public ItemViewHolder(View view) {
                super(view);
                this.view = view;
                mainCard = view.findViewById(R.id.mainCard);
                // The card's layout colour is captured once, so a recycled card can be reset when
                // a row's Bg is -1.
                defaultCardColor = mainCard.getCardBackgroundColor();
                gridLL = this.view.findViewById(R.id.gridll);
                gridCard = this.view.findViewById(R.id.gridCard);
                approvalstageicon = this.view.findViewById(R.id.approvalstage);
                approvalstagetxt = this.view.findViewById(R.id.approvalstagetxt);
                heading = this.view.findViewById(R.id.heading);
            }
            //endregion

            //region populateView
            public void populateView(int position) {
                this.position = position;
                // The Heading column is rendered as HTML, so markup in the value styles the title.
                heading.setText( Html.fromHtml(getData("Heading")));
                // A Bg value other than -1 is parsed as a colour string. A parse failure is
                // swallowed, leaving the card's current colour.
                try {
                    if (!getData("Bg").equalsIgnoreCase("-1")) {
                        mainCard.setCardBackgroundColor(Color.parseColor(getData("BG")));
                    } else {
                        mainCard.setCardBackgroundColor(defaultCardColor);
                    }
                } catch (Exception ex) {

                }
                // The grid is rebuilt on every bind, because a recycled holder still carries the
                // previous row's tiles.
                populateDynamicColumns();

                mainCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads this holder's position field. copyRowToBlank hands that
                        // row to FormActivity, and an OK result reloads the list.
                        startActivityForResult(FormActivity.getFormIntent(PendingProductionListActivity.this, columnWiseResultHashMap.copyRowToBlank(position)), REQUEST_FORM);
                    }
                });
            }
            //endregion

            //region populateDynamicColumns
            public void populateDynamicColumns() {
                // Clears the rows left from the last bind before new tiles are added.
                gridLL.removeAllViews();
                int factor = 3;
                // The GridSize column sets the number of tiles per row. A missing or non-numeric
                // value falls back to 3.
                try {
                    factor = Integer.parseInt(getData("GridSize"));
                } catch (Exception e) {
                    factor = 3;
                }
                int count = 0;
                // Walks every column in QueryResult key order. Only columns whose name contains
                // "!@" become tiles.
                for (int i = 0; i < columnWiseResultHashMap.QueryResult.size(); i++) {
                    ArrayList<String> keys = new ArrayList<>(columnWiseResultHashMap.QueryResult.keySet());
                    ResultColumn resultColumn = columnWiseResultHashMap.getColumn(keys.get(i));
                    if (resultColumn.getColumnID().contains("!@")) {
                        // columns marked with "!@" are shown as grid tiles
                        View view = LayoutInflater.from(PendingProductionListActivity.this).inflate(R.layout.dashboard_grid_tile, null);
                        // Width 0 with weight 1 splits each row evenly between its tiles.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                        TextView header = view.findViewById(R.id.header);
                        TextView value = view.findViewById(R.id.value);
                        // The marker is stripped from the header, so a column "!@Qty" shows "Qty"
                        // above the row's value.
                        header.setText(Html.fromHtml(resultColumn.getColumnID().replaceAll("!@", "")));
                        value.setText(Html.fromHtml(resultColumn.getValues().get(position)));
                        view.setLayoutParams(lp);
                        // A new horizontal row starts every factor tiles. With factor 3 and 7
                        // marked columns, the rows hold 3, 3 and 1 tiles.
                        if (count % factor == 0) {
                            LinearLayout rowLL = new LinearLayout(PendingProductionListActivity.this);
                            rowLL.setOrientation(LinearLayout.HORIZONTAL);
                            rowLL.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            lastHoriLL = rowLL;
                            gridLL.addView(rowLL);
                        }
                        // The first tile always has count 0, so a row exists before lastHoriLL is
                        // used.
                        lastHoriLL.addView(view);
                        count += 1;
                    }
                }
                // The grid card is hidden when no column carries the marker.
                if (count > 0) {
                    gridCard.setVisibility(View.VISIBLE);
                } else {
                    gridCard.setVisibility(View.GONE);
                }
            }
            //endregion

            //region getData
            public String getData(String columnID) {
                // Looks up a cell by column name at the position saved by populateView, so it is
                // only meaningful after that call.
                return columnWiseResultHashMap.getColumnValue(columnID, position);
            }
            //endregion

        }
        //endregion

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public LoadingViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                // Marks the loading tile's view with the tag "#".
                view.setTag("#");
            }

            /**
             * The loading tile has no row data to bind.
             */
            public void populateView(int position) {

            }
        }
    }
    //endregion

}
