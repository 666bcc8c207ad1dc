/*
 * Shows the current user's approval categories as a grid of tiles, each with a pending-count
 * badge, and opens an approvals screen for the tapped category. onCreate wires swipe-to-refresh
 * and the back button, then getData sends a stored-procedure call with the user ID through
 * ApiService. The reply arrives in onMultipleDBResult, which hands the "MainInfo" table to
 * setApprovalTypes; that builds GridItems and installs a new GridAdapter on the UI thread. A tile
 * starts ApprovalsActivity for a result, and a RESULT_OK reply runs getData again, so counts stay
 * current after an action.
 */
package com.valtavel.ems.Approvals;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.R;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.SQLQueryResult;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.Information.Information;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ApprovalsTypeActivity extends AppCompatActivity implements ApiService.Listener {

    GridView grid;
    ImageButton backBtn;

    SwipeRefreshLayout refreshLayout;
    ApiService apiService;

    /**
     * Both request codes come from Information.getUniqueID when the activity is constructed, and
     * they are what onActivityResult and onMultipleDBResult compare against.
     */
    int REQUEST_OPEN_APPROVAL_SCREEN = Information.getUniqueID();
    int REQUEST_GET_APPROVALS = Information.getUniqueID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvals_type);

        refreshLayout = findViewById(R.id.refresh);
        backBtn = findViewById(R.id.backbtn);
        apiService = new ApiService(this, this);

        grid = findViewById(R.id.gridview);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        backBtn.setOnClickListener(v -> {
            onBackPressed();
        });

        getData();
    }

    public void getData() {
        // The spinner is shown here for both the first load and a swipe; onMultipleDBResult turns
        // it off whether or not the query succeeded.
        refreshLayout.setRefreshing(true);
        // The user ID is placed inside single quotes, so the procedure receives it as a string
        // literal.
        String sq = SqlString.format("EmsMobile_Proc_User_Approvals_MainScreen_GetList @UserID = '%s'", UserInformation.getUserID(getApplicationContext()));

        apiService.getApi().execSql(sq,REQUEST_GET_APPROVALS,"","");
    }

    // An approval screen that acted on a request answers RESULT_OK: the counts are loaded again.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_APPROVAL_SCREEN && resultCode == RESULT_OK) {
            getData();
        }
    }

    @Override
    public void OnDBResult(ColumnWiseResultHashMap resultHashMap, int requestCode, SQLQueryResult queryResult, String statusName, String query) {

    }

    @Override
    public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> resultHashMaps, int requestCode, SQLQueryResult queryResult, String statusName, String query) {
        // Only a zero error code for the list request rebuilds the grid; on any error the tiles
        // from the last load stay on screen.
        if(requestCode == REQUEST_GET_APPROVALS && queryResult.getErrorCode().get() == 0){
            setApprovalTypes(resultHashMaps);
        }
        // This runs for every result and every request code, so a failed load still stops the
        // refresh spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Draws one tile per GridItem; the list it gets is the one built by setApprovalTypes, and a
     * later load replaces the whole adapter rather than changing this list.
     */
    public class GridAdapter extends BaseAdapter {

        ArrayList<GridItem> gridItems;

        public GridAdapter(ArrayList<GridItem> gridItems) {
            this.gridItems = gridItems;
        }

        @Override
        public int getCount() {
            return gridItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new tile is inflated on every call and convertView is ignored, so no state from a
            // recycled tile carries over to another position.
            View itemview = LayoutInflater.from(ApprovalsTypeActivity.this).inflate(R.layout.grid_tile, parent, false);
            ImageButton btn = itemview.findViewById(R.id.btn);
            ConstraintLayout cl = itemview.findViewById(R.id.cl);
            TextView title = itemview.findViewById(R.id.title);
            TextView count = itemview.findViewById(R.id.count);
            btn.setImageDrawable(getResources().getDrawable(gridItems.get(position).getIcon()));
            btn.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            title.setText(gridItems.get(position).getTitle());
            // The badge is hidden for zero and capped at two digits: a count of 42 shows "42", 150
            // shows "99+".
            if (gridItems.get(position).getCount() != 0) {
                count.setVisibility(View.VISIBLE);
                count.setText(gridItems.get(position).getCount() < 100 ? "" + gridItems.get(position).getCount() : "99+");
            } else {
                count.setVisibility(View.GONE);
            }
            // The lambda captures position and reads that item's Intent when clicked; the request
            // code lets onActivityResult reload the counts.
            cl.setOnClickListener(v -> {
                startActivityForResult(gridItems.get(position).getIntent(), REQUEST_OPEN_APPROVAL_SCREEN);
            });
            return itemview;
        }


    }
    public void setApprovalTypes(LinkedHashMap<String, ColumnWiseResultHashMap> resultHashMaps) {
        ArrayList<GridItem> gridItems = new ArrayList<>();
        // If the result has no "MainInfo" table the list stays empty, and the grid is still given
        // an empty adapter, clearing the old tiles.
        ColumnWiseResultHashMap reports = resultHashMaps.get("MainInfo");

        if (reports != null) {
            for (int i = 0; i < reports.getRowCount(); i++) {
                GridItem item = new GridItem();
                // Set Title
                item.setTitle(reports.getColumnValue("Header", i));

                // TotalCount arrives as text; a value that is not a whole number makes
                // Integer.parseInt throw NumberFormatException and the build stops there.
                item.setCount(Integer.parseInt(reports.getColumnValue("TotalCount", i)));

                //Get Intent
                Intent intent = new Intent(ApprovalsTypeActivity.this, ApprovalsActivity.class);
                // The table made by copyRowToBlank from row i is put under the "data" extra, so
                // the opened ApprovalsActivity gets this category's row.
                ColumnWiseResultHashMap parentHashMap = reports.copyRowToBlank(i);
                intent.putExtra("data", parentHashMap);
                item.setIntent(intent);

                String iconName = reports.getColumnValue("ApprovalType", i);

                // Every tile gets the same drawable, whatever ApprovalType holds.
                item.setIcon(R.drawable.unavailable_black);

                gridItems.add(item);
            }
        }
        // Adapter creation and setAdapter are posted through runOnUiThread, because GridView must
        // be changed from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GridAdapter adapter = new GridAdapter(gridItems);
                grid.setAdapter(adapter);
            }
        });
    }
    /**
     * Holds one tile's data; icon starts at 0, and setApprovalTypes sets it for every item before
     * the adapter reads it.
     */
    public class GridItem {
        String title;
        int count;
        Intent intent;
        int icon = 0;
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }



        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }



        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

    }
}
