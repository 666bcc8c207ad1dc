/*
 * Shows the rows of a serialized column table as a searchable list in a title-less activity and
 * returns the choice through setResult. A caller builds the launch intent with
 * getOpenSelectorIntent, and onCreate unpacks it, gives every row a Selected flag and wires the
 * buttons. ListAdapter draws each row and hides rows that do not match the search text. A row tap
 * returns that row in single-select mode or flips its flag in multi-select mode, where OK returns
 * the whole table; insert mode returns the typed text with pos -1.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class HexListSelector extends AppCompatActivity {
    ListAdapter listAdapter;
    ListView listView;
    TextView title;
    ColumnWiseResultHashMap data;
    /**
     * Names the column whose value is shown as each row's text and matched against the search;
     * onCreate replaces it from the intent.
     */
    String columnID = "-1";
    boolean addMode = false;
    boolean multipleSelection = false;
    /**
     * Holds the pending debounced refresh; each text change cancels it before scheduling a new
     * one.
     */
    Timer timer;
    ImageButton addBtn;
    Button okBtn;
    View.OnClickListener okListener;
    SearchView searchView;

    /**
     * Packs the arguments under the extra keys that onCreate reads back; data travels as a
     * Serializable extra, and IdColumn names the column shown and searched.
     */
    public static Intent getOpenSelectorIntent(Context context, String title, ColumnWiseResultHashMap data, boolean allowMultiSelection, String IdColumn, boolean allowInsert) {
        Intent intent = new Intent(context, HexListSelector.class);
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
        // Window features have to be requested before setContentView, which is why both requests
        // come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_selector_dialog);
        // Clearing the window background leaves only what the layout itself draws.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        data = (ColumnWiseResultHashMap) getIntent().getSerializableExtra("data");

        // A missing Selected column is created with "0" for every row, so later lookups of
        // Selected find a value at each index and the multi-select result carries the flags.
        if (data.getColumn("Selected") == null) {
            ResultColumn column = new ResultColumn("Selected");
            for (int i = 0; i < data.getRowCount(); i++)
                column.addValueToArray("0");
            data.addResultColumn(column);
        }

        searchView=findViewById(R.id.searchView);
        addBtn = findViewById(R.id.addBtn);
        okBtn= findViewById(R.id.okbtn);

        multipleSelection = getIntent().getBooleanExtra("AllowMultipleSelection", false);

        if (multipleSelection) {
            okBtn.setVisibility(View.VISIBLE);
            // The listener is kept in okListener so that leaving add mode can put it back on the
            // OK button; it returns the whole table, with Selected set to "1" on chosen rows.
            okBtn.setOnClickListener(okListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent();
                    intent.putExtra("data", data);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        else {
            // Single selection needs no OK button because tapping a row returns at once.
            okBtn.setVisibility(View.GONE);

        }
        // Add mode hides the list and reuses the OK button as "Add". Leaving add mode puts the
        // OK button back, so in multi-select mode the table can still be returned.
        if (getIntent().getBooleanExtra("AllowInsert", false)) {
            addBtn.setVisibility(View.VISIBLE);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addMode = true;
                    listView.setVisibility(View.GONE);
                    okBtn.setVisibility(View.VISIBLE);
                    // Expanding the search view lets the new value be typed into the same field
                    // that otherwise filters the list.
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
                // Each change cancels the pending timer, so the list refreshes once, 400 ms after
                // the last keystroke; typing "abc" quickly gives one refresh, not three. In add
                // mode nothing is scheduled because the list is hidden.
                if (timer != null)
                    timer.cancel();

                if (!addMode) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer tasks run on a background thread, so the adapter refresh is
                            // posted back to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyChange();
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
                // Closing the search view ends add mode: the list returns, and OK is shown again
                // only in multi-select mode, with its text and stored listener restored.
                if (addMode) {
                    addMode = false;
                    listView.setVisibility(View.VISIBLE);
                    okBtn.setVisibility(multipleSelection ? View.VISIBLE : View.GONE);
                    okBtn.setText("OK");
                    okBtn.setOnClickListener(okListener);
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

        // Posting with zero delay builds the adapter after onCreate has returned; until then
        // listAdapter is null, which notifyChange checks for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listAdapter=new ListAdapter();
                listView.setAdapter(listAdapter);
            }
        },0);
    }

    /**
     * Needs non-empty search text. After confirmation it returns the text itself under "data",
     * with pos -1 marking a new value instead of a row index; empty text only shows a toast.
     */
    public void onAddClick() {
            if (searchView.getQuery().toString().length() > 0) {
                AlertDialog dialog = new HexAlertDialog().getBuilder(HexListSelector.this).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.putExtra("pos", -1);
                        intent.putExtra("data", searchView.getQuery().toString());
                        HexListSelector.this.setResult(RESULT_OK, intent);
                        HexListSelector.this.finish();
                    }
                }).setNegativeButton("Cancel", null).create();

                dialog.setMessage(Html.fromHtml("Are you sure you want to add <b>" + searchView.getQuery().toString() + "</b>?"));
                dialog.show();
            } else {
                Toast.makeText(getApplicationContext(), "No value!", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Null-checked because a search refresh can be requested before the adapter is created.
     */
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
     * Every row of data is counted and bound, and filtering hides non-matching rows inside getView
     * rather than dropping them from the count, so position i is always the row's index in data.
     */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.getRowCount();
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
                view = LayoutInflater.from(HexListSelector.this).inflate(R.layout.list_selector_tile, viewGroup, false);
            }

            final TextView text = view.findViewById(R.id.text);
            final CardView bubbleCard = view.findViewById(R.id.bubbleCard);
            final TextView bubbleCount = view.findViewById(R.id.bubbleCount);
            final CheckBox checkBox = view.findViewById(R.id.checkBox);
            // Clearing the listener before setChecked stops a recycled view's previous listener
            // from firing and flipping another row's flag during binding.
            checkBox.setOnCheckedChangeListener(null);

            if (multipleSelection) {
                checkBox.setVisibility(View.VISIBLE);

                final int pos = i;

                if (data.getColumnValue("Selected", i).equalsIgnoreCase("1"))
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The stored flag is flipped rather than copied from the box's state;
                        // because binding stays silent, each user toggle changes the value exactly
                        // once.
                        data.getColumn("Selected").update(pos, data.getColumnValue("Selected", pos).equalsIgnoreCase("1") ? "0" : "1");
                    }
                });
            }
            else {
                checkBox.setVisibility(View.GONE);
                checkBox.setOnCheckedChangeListener(null);
            }


            String id = data.getColumnValue(columnID, i);

            // A row matches, ignoring case, when the query is empty, the id contains the query, or
            // the query contains the id: with id "Tea", both "ea" and "green tea" match, "coffee"
            // does not.
            if (searchView.getQuery().length() == 0 || id.toLowerCase().contains(searchView.getQuery().toString().toLowerCase()) || searchView.getQuery().toString().toLowerCase().contains(id.toLowerCase())) {
                // Views are recycled, so a view hidden for an earlier row is restored to full
                // height here.
                if (view.getVisibility() == View.GONE) {
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    view.setVisibility(View.VISIBLE);
                }

                text.setText(id);

                // A BubbleCount of "-1" or "0" hides the badge; any other value, such as "3", is
                // shown as its text.
                if (data.getColumnValue("BubbleCount", i).equalsIgnoreCase("-1") || data.getColumnValue("BubbleCount", i).equalsIgnoreCase("0"))
                    bubbleCard.setVisibility(View.GONE);
                else {
                    bubbleCard.setVisibility(View.VISIBLE);
                    bubbleCount.setText(data.getColumnValue("BubbleCount", i));
                }

                final int pos = i;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewa) {
                        if (multipleSelection) {
                            // In multi-select mode a tap on the row does the same flip as the
                            // checkbox, and the refresh redraws the box to match.
                            data.getColumn("Selected").update(pos, data.getColumnValue("Selected", pos).equalsIgnoreCase("1") ? "0" : "1");
                            notifyDataSetChanged();
                        }
                        else {
                            // Returns a copy of only the tapped row, its index in data, and the
                            // label extra of the launching intent, which is null when that intent
                            // carries none; the activity finishes 100 ms after the tap.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("data", data.copyRowToBlank(pos));
                                    intent.putExtra("pos", pos);
                                    intent.putExtra("label", getIntent().getStringExtra("label"));
                                    HexListSelector.this.setResult(RESULT_OK, intent);
                                    HexListSelector.this.finish();
                                }
                            }, 100);
                        }
                    }
                });
            }
            else {
                if (view.getVisibility() == View.VISIBLE) {
                    // Non-matching rows stay in the list but shrink to height 1 and are hidden, so
                    // they take no visible space.
                    view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    view.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }
}
