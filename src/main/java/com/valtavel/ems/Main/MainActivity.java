/*
 * Serves as the home screen after login. It loads per-user home data with a single stored
 * procedure call and builds three parts from the named result sets: dashboard value tiles, a grid
 * of module shortcuts with pending counts, and a scrolling marquee. getHomeData starts the call,
 * both from onCreate and on swipe-to-refresh. onMultipleDBResult then routes the "Dashboard",
 * "Approvals", "PendingProduction" and "Marquee" sets to the populate methods on the UI thread.
 * The screen also requests notification permission, toggles a debug flag on long-press of the
 * name, and logs out by clearing stored login flags and returning to LoginScreen.
 */
package com.valtavel.ems.Main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavel.ems.Approvals.ApprovalsTypeActivity;
import com.valtavel.ems.Login.LoginScreen;
import com.valtavel.ems.Production.PendingProductionListActivity;
import com.valtavel.ems.R;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.ResultColumn;
import com.valtavel.hextools.Api.SQLQueryResult;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.Storage.HexSharedPreferences;
import com.valtavel.hextools.Widgets.HexAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MainActivity extends AppCompatActivity implements ApiService.Listener {

    TextView name;
    CardView dashboardCard, marqueeView;
    TextView marqueeTxt;
    LinearLayout dashboardll;
    GridView grid;
    HexSharedPreferences hexSharedPreferences;
    ImageView logoutbtn;
    ApiService apiService;
    /**
     * Holds the latest "Dashboard" set. It lives in a field because populateDashboard reads it
     * there instead of taking a parameter.
     */
    ColumnWiseResultHashMap dashboardData;

    /**
     * Starts false on every creation. It is set from checkSelfPermission or from the permission
     * launcher callback.
     */
    boolean permission_post_notification= false;

    /**
     * Registered during field initialisation, since the Activity Result API requires registration
     * before the activity reaches STARTED. A denial shows a dialog that points to the app
     * settings.
     */
    private ActivityResultLauncher<String> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        if (isGranted) {
                            permission_post_notification = true;
                        } else {
                            permission_post_notification=false;
                            showPermissionDialog();
                        }
                    });


    /**
     * Represents one shortcut tile: a label, an icon resource, the Intent launched on tap, and a
     * badge count that stays 0 unless a count was parsed.
     */
    public class GridItem {
        String title;
        Intent intent;
        int icon, count = 0;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

    /**
     * Adapts a fixed list of tiles. getView reads gridItems by position directly, so getItem and
     * getItemId play no part in the tile logic.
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
            // Each call inflates a fresh tile and ignores convertView, so no recycled view can
            // carry state from another position.
            View gridView = LayoutInflater.from(MainActivity.this).inflate(R.layout.grid_tile, parent, false);
            ImageButton btn = gridView.findViewById(R.id.btn);
            ConstraintLayout cl = gridView.findViewById(R.id.cl);
            TextView title = gridView.findViewById(R.id.title);
            TextView count = gridView.findViewById(R.id.count);
            btn.setImageDrawable(getResources().getDrawable(gridItems.get(position).getIcon()));
            btn.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            title.setText(gridItems.get(position).getTitle());
            // A count of 0 hides the badge. Any other value, including a negative one, is shown as
            // text.
            if (gridItems.get(position).count != 0) {
                count.setText("" + gridItems.get(position).count);
                count.setVisibility(View.VISIBLE);
            } else
                count.setVisibility(View.GONE);
            cl.setOnClickListener(v->{
                // An Intent whose action equals "Logout" (case ignored) opens a confirmation
                // dialog instead of being started. getAction is null-checked first because the
                // Intents built in populateGrid carry no action.
                if (gridItems.get(position).getIntent().getAction()!=null&&gridItems.get(position).getIntent().getAction().equalsIgnoreCase("Logout")) {
                    new HexAlertDialog().getBuilder(MainActivity.this).setNegativeButton("No", null)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setMessage("Are you sure you want to logout?").create().show();
                } else {
                    startActivity(gridItems.get(position).getIntent());
                }
            });
            return gridView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        name = findViewById(R.id.name);
        marqueeTxt = findViewById(R.id.marqueeTxt);
        marqueeView = findViewById(R.id.marqueeView);
        // Selecting the TextView allows marquee scrolling. The card stays hidden until marquee
        // data arrives.
        marqueeTxt.setSelected(true);
        marqueeView.setVisibility(View.GONE);
        grid = findViewById(R.id.gridview);
        logoutbtn = findViewById(R.id.logoutbtn);
        dashboardCard = findViewById(R.id.dashboardCard);
        dashboardll = findViewById(R.id.dashboardll);
        // The refresh field is declared further down and must be assigned here, before getHomeData
        // calls setRefreshing on it.
        refresh = findViewById(R.id.refresh);
        apiService = new ApiService(MainActivity.this, this);

        // A fresh request code, used for the direct permission request below.
        int REQ_NOTIFICATION_PERMISSION=Information.getUniqueID();

        name.setText(UserInformation.getEmpName(getApplicationContext()));
        name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Long-pressing the name flips the stored debug flag and toasts its new state.
                // Returning false leaves the long-click unconsumed.
                UserInformation.setDebugMode(getApplicationContext(), !UserInformation.getDebugMode(getApplicationContext()));
                Toast.makeText(MainActivity.this, UserInformation.getDebugMode(getApplicationContext()) ? "Debug Mode enabled" : "Debug Mode disabled", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // requestPermissionNotification launches the system dialog only when a rationale should be
        // shown. This second check covers the other case by asking directly through
        // ActivityCompat. The permission result arrives asynchronously, so the flag read here
        // still reflects only checkSelfPermission.
        if(!permission_post_notification){
            requestPermissionNotification();
            if(!permission_post_notification && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.POST_NOTIFICATIONS},REQ_NOTIFICATION_PERMISSION);
        }


        logoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HexAlertDialog().getBuilder(MainActivity.this).setMessage(Html.fromHtml("Do you want to Logout?"))
                        .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout sets the user ID to "-1" and clears the remember-me and
                                // QR flags, so LoginScreen will not sign in automatically. The API
                                // path and database are kept, so the registration scan is not
                                // forced.
                                UserInformation.setUserID(getApplicationContext(), "-1");
                                UserInformation.setRememberMe(getApplicationContext(), false);
                                UserInformation.setLoginViaQR(getApplicationContext(), false);
                                // Finishing before starting LoginScreen leaves no home screen in
                                // the back stack.
                                finish();
                                Intent in = new Intent(getApplicationContext(), LoginScreen.class);
                                startActivity(in);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        // Swipe-to-refresh reloads the whole page. The spinner is stopped in onMultipleDBResult.
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomeData();
            }
        });

        getHomeData();
    }

    int REQUEST_HOME_DATA = Information.getUniqueID();
    SwipeRefreshLayout refresh;

    /**
     * Sets the flag when the permission is already granted. Otherwise it launches resultLauncher
     * only when the rationale flag is true, and onCreate's direct request handles the remaining
     * case.
     */
    private void requestPermissionNotification(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            permission_post_notification = true;
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission
                    .POST_NOTIFICATIONS)) {
                resultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * "Setting" opens this app's details page through a package: URI built from getPackageName.
     * "Exit" only closes the dialog.
     */
    private void showPermissionDialog() {
        new HexAlertDialog().getBuilder(MainActivity.this)
                .setTitle("Alert for Notification Permission")
                .setPositiveButton("Setting",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("Exit",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }



    /**
     * Turns on the refresh spinner and requests home data for the stored user ID. The reply
     * arrives as named result sets in onMultipleDBResult under REQUEST_HOME_DATA.
     */
    public void getHomeData() {
        refresh.setRefreshing(true);
        String sqlString = SqlString.format("EmsMobile_Proc_HomeScreen_GetData @UserID = '%s'",
                UserInformation.getUserID(getApplicationContext()));
        apiService.getApi().execSql(sqlString, REQUEST_HOME_DATA, "", "");
    }

    /**
     * Holds the current horizontal row of dashboard tiles. A new row starts every size tiles, and
     * later tiles are appended to it.
     */
    LinearLayout lastHoriLL = null;

    /**
     * Only columns whose name contains "!@" become tiles; the header is the name with the marker
     * removed, the body is row 0's value, and both are rendered as HTML. For example, with
     * GridSize 2 and five marked columns, a new row starts at counts 0, 2 and 4, giving rows of 2,
     * 2 and 1 tiles. With no tiles the card is hidden.
     */
    public void populateDashboard() {
        dashboardll.removeAllViews();
        int size = 3;
        try {
            // The exception is swallowed, so a missing or non-numeric GridSize, or a null
            // dashboardData, leaves size at 3.
            size = Integer.parseInt(dashboardData.getColumnValue("GridSize", 0));
        } catch (Exception e) {
        }
        int count = 0;
        for (int i = 0; dashboardData != null && i < dashboardData.getColumnCount(); i++) {
            // Columns are taken by position, following the key-set order of QueryResult.
            ResultColumn rc = dashboardData.getColumn(new ArrayList<>(dashboardData.QueryResult.keySet()).get(i));
            if (rc.getColumnID().contains("!@")) {
                View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.dashboard_grid_tile, null);
                // A width of 0 with weight 1 makes the tiles in one row share the width equally.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                TextView header = v.findViewById(R.id.header);
                TextView value = v.findViewById(R.id.value);
                header.setText(Html.fromHtml(rc.getColumnID().replaceAll("!@", "")));
                value.setText(Html.fromHtml(rc.getValues().get(0)));
                v.setLayoutParams(params);
                if (count % size == 0) {
                    LinearLayout ll = new LinearLayout(MainActivity.this);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lastHoriLL = ll;
                    dashboardll.addView(lastHoriLL);
                }
                lastHoriLL.addView(v);
                count += 1;
            }
        }
        if (count > 0)
            dashboardCard.setVisibility(View.VISIBLE);
        else
            dashboardCard.setVisibility(View.GONE);
    }

    /**
     * A null set hides the card. Otherwise each row adds five spaces, one of two marker characters
     * chosen by whether MarqueeIcon equals "1", and the row's MarqueeText. A longer run of spaces
     * is placed before the first row only.
     */
    public void populateMarqueeTxt(ColumnWiseResultHashMap marqueeTxtData) {
        if (marqueeTxtData == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    marqueeView.setVisibility(View.GONE);
                }
            });

        } else {
            String marquee = "";
            // With zero rows the text is empty, yet the card is still shown.
            for (int i = 0; i < marqueeTxtData.getRowCount(); i++) {
                if (i == 0)
                    marquee += "                       ";

                marquee += "     ";
                if (marqueeTxtData.getColumnValue("MarqueeIcon", i).equalsIgnoreCase("1")) {
                    marquee += "\uD83D\uDFE2 ";
                } else {
                    marquee += "\uD83D\uDD34 ";
                }
                marquee += marqueeTxtData.getColumnValue("MarqueeText", i);
            }
            // Copied into a final local because the anonymous Runnable can capture only
            // effectively final variables, and marquee is reassigned.
            String finalStr = marquee;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    marqueeTxt.setText(finalStr);
                    marqueeView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> resultSets, int requestID, SQLQueryResult call, String ResponseMsg, String Error) {
        // The spinner stops for any outcome of this request. With a nonzero error code the
        // previous content stays on screen.
        if (requestID == REQUEST_HOME_DATA) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh.setRefreshing(false);
                }
            });
            if (call.getErrorCode().get() == 0) {
                // Stored before populateDashboard runs, because that method reads the field. A
                // missing "Dashboard" set leaves it null, so no tiles are built and the card is
                // hidden.
                dashboardData = resultSets.get("Dashboard");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateDashboard();
                        populateGrid(resultSets);
                        ColumnWiseResultHashMap marqueeTxtData = resultSets.get("Marquee");
                        populateMarqueeTxt(marqueeTxtData);
                    }
                });
            }
        }
    }

    /**
     * A tile is added only when its named set exists, with Approvals first and then
     * PendingProduction. The badge is row 0's Count and stays 0 if that value is absent or not an
     * integer. The adapter is replaced entirely, so a refresh that drops a set also removes its
     * tile.
     */
    public void populateGrid(LinkedHashMap<String, ColumnWiseResultHashMap> resultSets) {
        ArrayList<GridItem> gridItemsList = new ArrayList<>();
        if (resultSets.get("Approvals") != null) {
            GridItem gridItem = new GridItem();
            gridItem.setTitle("Approvals");
            gridItem.setIcon(R.drawable.approvals);
            try {
                gridItem.count = Integer.parseInt(resultSets.get("Approvals").getColumnValue("Count", 0));
            } catch (Exception e) {
            }
            gridItem.setIntent(new Intent(MainActivity.this, ApprovalsTypeActivity.class));
            gridItemsList.add(gridItem);
        }
        if (resultSets.get("PendingProduction") != null) {
            GridItem gridItem = new GridItem();
            gridItem.setTitle("Pending Production");
            gridItem.setIcon(R.drawable.production_icon);
            try {
                gridItem.count = Integer.parseInt(resultSets.get("PendingProduction").getColumnValue("Count", 0));
            } catch (Exception e) {
            }
            gridItem.setIntent(new Intent(MainActivity.this, PendingProductionListActivity.class));
            gridItemsList.add(gridItem);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GridAdapter gridAdapter = new GridAdapter(gridItemsList);
                grid.setAdapter(gridAdapter);
            }
        });

    }

    /**
     * Home data arrives only through the multi-result callback, so this one is left empty.
     */
    @Override
    public void OnDBResult(ColumnWiseResultHashMap result, int requestID, SQLQueryResult call, String ResponseMsg, String Error) {

    }
}
