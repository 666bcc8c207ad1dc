/*
 * Presents a table of rows as a searchable single-choice list and returns the tapped row, or a
 * newly typed value, through setResult. onCreate copies the incoming data into finalData with an
 * extra Position column holding each row's original index, and searchedData holds the rows
 * currently shown. Debounced text changes run onSearchCalled on a worker thread, which builds a
 * filtered copy and swaps it in on the UI thread. ListAdapter draws only searchedData, so returned
 * positions come from Position rather than the list index; insert mode returns the search text
 * with pos -1.
 */
package com.valtavel.hextools.Widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.ResultColumn;
import com.valtavel.hextools.R;

import java.util.Timer;
import java.util.TimerTask;

public class HexLongListSelector extends AppCompatActivity {
    ListAdapter listAdapter;
    ListView listView;
    TextView title;
    ColumnWiseResultHashMap data;
    /**
     * What the adapter shows; it starts as finalData itself and is replaced, not edited, by each
     * search.
     */
    ColumnWiseResultHashMap searchedData;
    /**
     * data plus Position, built once in onCreate and read by every search.
     */
    ColumnWiseResultHashMap finalData;
    String columnID = "-1";
    boolean addMode = false;
    Timer timer;
    ImageButton addBtn;
    Button okBtn;
    SearchView searchView;

    /**
     * Packs the same extras as the simpler selector; onCreate reads all of them except
     * AllowMultipleSelection, so selection here is single.
     */
    public static Intent getOpenSelectorIntent(Context context, String title, ColumnWiseResultHashMap data, boolean allowMultiSelection, String IdColumn, boolean allowInsert) {
        Intent intent = new Intent(context, HexLongListSelector.class);
        intent.putExtra("data", data);
        intent.putExtra("AllowInsert", allowInsert);
        intent.putExtra("AllowMultipleSelection", allowMultiSelection);
        intent.putExtra("ColumnID", IdColumn);
        intent.putExtra("Title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_selector_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        data = (ColumnWiseResultHashMap) getIntent().getSerializableExtra("data");

        // finalData receives each column of data plus Position, filled row by row in data's order,
        // so row i of finalData is row i of data with Position "i"; for three rows Position holds
        // "0", "1", "2".
        finalData = data.getBlankCopy();
        finalData.addResultColumn("Position");
        for (int i = 0; i < data.getRowCount(); i++) {
            for(ResultColumn column : data.getValues())
                finalData.getColumn(column.getColumnID()).addValueToArray(column.getValues().get(i));
            finalData.getColumn("Position").addValueToArray(i + "");
        }
        // Before any search runs, all rows are shown.
        searchedData = finalData;

        // Selected is added to data only after finalData is built, so finalData and the search
        // results carry no Selected column.
        if (data.getColumn("Selected") == null) {
            ResultColumn column = new ResultColumn("Selected");
            for (int i = 0; i < data.getRowCount(); i++)
                column.addValueToArray("0");
            data.addResultColumn(column);
        }

        searchView=findViewById(R.id.searchView);
        addBtn = findViewById(R.id.addBtn);
        okBtn= findViewById(R.id.okbtn);

        // OK is hidden because a tap on a row returns at once; it appears only as the Add button
        // in insert mode.
        okBtn.setVisibility(View.GONE);

        if (getIntent().getBooleanExtra("AllowInsert", false)) {
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addMode = true;
                    listView.setVisibility(View.GONE);
                    okBtn.setVisibility(View.VISIBLE);
                    searchView.setIconified(false);
                    okBtn.setText("Add");
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAddClick();
                        }
                    });
                }
            });
        } else {
            addBtn.setVisibility(View.GONE);

        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change cancels the pending timer, so the search runs once, 400 ms after the
                // last keystroke, and not at all in add mode, where the list is hidden.
                if (timer != null)
                    timer.cancel();

                if (!addMode) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer thread hops to the UI thread only to start a new thread,
                            // so the search itself runs off the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onSearchCalled();
                                        }
                                    }).start();
                                }
                            });
                        }
                    }, 400);
                }
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Leaving add mode shows the list again and hides OK, whose only use on this
                // screen is Add.
                if (addMode) {
                    addMode = false;
                    listView.setVisibility(View.VISIBLE);
                    okBtn.setVisibility(View.GONE);
                }
                return false;
            }
        });

        columnID = getIntent().getStringExtra("ColumnID");

        listView= findViewById(R.id.list);
        title = findViewById(R.id.title);

        if (getIntent().getStringExtra("Title") != null) {
            title.setText(getIntent().getStringExtra("Title"));
        }

        // Posting with zero delay builds the adapter after onCreate returns; notifyChange skips
        // the refresh while listAdapter is still null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listAdapter=new ListAdapter();
                listView.setAdapter(listAdapter);
            }
        },0);

    }

    /**
     * With an empty query every row is copied; otherwise a row is kept, ignoring case, when its id
     * contains the query or the query contains the id. Reading the id from data at index i works
     * because finalData rows follow data rows in the same order. Kept rows carry every column,
     * Position included.
     */
    public void onSearchCalled() {
        // The result is filled in apart and handed to the adapter on the UI thread, together with
        // the refresh, so a redraw never sees a partial result or a count it was not told of.
        ColumnWiseResultHashMap result = finalData.getBlankCopy();
        for (int i = 0; i < finalData.getRowCount(); i++) {
            String id = data.getColumnValue(columnID, i);
            if (searchView.getQuery().length() == 0 || id.toLowerCase().contains(searchView.getQuery().toString().toLowerCase()) || searchView.getQuery().toString().toLowerCase().contains(id.toLowerCase())) {
                for (ResultColumn column : finalData.getValues()) {
                    result.getColumn(column.getColumnID()).addValueToArray(column.getValues().get(i));
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchedData = result;
                notifyChange();
            }
        });
    }

    /**
     * Returns the non-empty search text under "data" with pos -1, which tells the caller a new
     * value was typed rather than a row picked; empty text only shows a toast.
     */
    public void onAddClick() {
            if (searchView.getQuery().toString().length() > 0) {
                AlertDialog dialog = new HexAlertDialog().getBuilder(HexLongListSelector.this).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.putExtra("pos", -1);
                        intent.putExtra("data", searchView.getQuery().toString());
                        HexLongListSelector.this.setResult(RESULT_OK, intent);
                        HexLongListSelector.this.finish();
                    }
                }).setNegativeButton("Cancel", null).create();

                dialog.setMessage(Html.fromHtml("Are you sure you want to add <b>" + searchView.getQuery().toString() + "</b>?"));
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "No value!", Toast.LENGTH_SHORT).show();
            }
    }

    public void notifyChange() {
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // In add mode Back collapses the search view instead of closing the screen.
        if (addMode)
            searchView.setIconified(true);
        else
            super.onBackPressed();
    }

    /**
     * Counts and binds only searchedData, so list position i indexes the filtered rows, not data.
     */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return searchedData.getRowCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(HexLongListSelector.this).inflate(R.layout.list_selector_tile, viewGroup, false);
            }

            final TextView text = view.findViewById(R.id.text);
            final CardView bubbleCard = view.findViewById(R.id.bubbleCard);
            final TextView bubbleCount = view.findViewById(R.id.bubbleCount);
            final CheckBox checkBox = view.findViewById(R.id.checkBox);
            checkBox.setOnCheckedChangeListener(null);

            // The checkbox stays hidden because this screen offers a single choice only.
            checkBox.setVisibility(View.GONE);
            checkBox.setOnCheckedChangeListener(null);

            text.setText(searchedData.getColumnValue(columnID, i));

            // A BubbleCount of "-1" or "0" hides the badge; any other value is shown as its text.
            if (searchedData.getColumnValue("BubbleCount", i).equalsIgnoreCase("-1") || searchedData.getColumnValue("BubbleCount", i).equalsIgnoreCase("0"))
                bubbleCard.setVisibility(View.GONE);
            else {
                bubbleCard.setVisibility(View.VISIBLE);
                bubbleCount.setText(searchedData.getColumnValue("BubbleCount", i));
            }

            final int pos = i;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View viewa) {
                    // Returns a one-row copy of the tapped result row and, as pos, its Position
                    // value: if the query "an" leaves only the row that was index 1 in data,
                    // tapping list row 0 returns pos 1. The launching intent's label extra is
                    // passed on, null if absent, and the activity finishes 100 ms after the tap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("data", searchedData.copyRowToBlank(pos));
                            intent.putExtra("pos", Integer.parseInt(searchedData.getColumnValue("Position", pos)));
                            intent.putExtra("label", getIntent().getStringExtra("label"));
                            HexLongListSelector.this.setResult(RESULT_OK, intent);
                            HexLongListSelector.this.finish();
                        }
                    }, 100);
                }
            });

            return view;
        }
    }
}
