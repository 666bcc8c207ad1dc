/*
 * A full-screen picker that shows a serialized column-wise result set as a scrollable table and
 * returns the row the user taps. onCreate reads the caption, the label and the data from the
 * launching Intent, turns the columns into header models and transposes the column values into
 * per-row cell lists, then hands all three lists to the adapter. Tapping a cell in any column
 * calls onRowSelected, which echoes the label back, attaches that row's data, sets RESULT_OK and
 * closes the screen. Tapping a row header only highlights the row, and the back button leaves
 * through onBackPressed, which closes without setting a result.
 */
package com.valtavel.ems.Widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.valtavel.ems.R;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.ResultColumn;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class GridListSelector extends AppCompatActivity {


    /**
     * One entry per data row, each with empty text.
     */
    private List<RowHeader> mRowHeaderList;

    /**
     * One header per column, in the order data.getValues() returns the columns.
     */
    private List<ColumnHeader> mColumnHeaderList;

    /**
     * Row-major cells: the outer list is rows and each inner list holds one cell per column.
     */
    private List<List<Cell>> mCellList;

    ImageButton backbtn;
    TextView title;
    /**
     * Kept after onCreate because onRowSelected copies the chosen row out of it.
     */
    ColumnWiseResultHashMap data;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_grid_list_selector);
        tableView = findViewById(R.id.content_container);
        title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("caption"));
        backbtn = findViewById(R.id.backbtn);
        backbtn.setOnClickListener(view -> onBackPressed());
        // The Intent must carry a "data" extra of this type; without it the loop below throws.
        data = (ColumnWiseResultHashMap) getIntent().getSerializableExtra("data");
        mRowHeaderList = new ArrayList<>();
        mColumnHeaderList = new ArrayList<>();
        mCellList = new ArrayList<>();
        // The column id becomes the header text, which the column-header binder casts to
        // CharSequence.
        for (ResultColumn column : data.getValues()) {
            ColumnHeader header = new ColumnHeader(column.getColumnID());
            mColumnHeaderList.add(header);
        }


        // Transposes columns into rows: for columns A [x, y] and B [p, q] with a row count of 2
        // this builds rows [x, p] and [y, q], so every column needs at least getRowCount() values.
        for (int i = 0; i < data.getRowCount(); i++) {
            RowHeader header = new RowHeader("");
            mRowHeaderList.add(header);
            List<Cell> list = new ArrayList<>();
            for (ResultColumn column : data.getValues()) {
                Cell cell = new Cell(column.getValues().get(i));
                list.add(cell);
            }
            mCellList.add(list);
        }

        // The listener and the adapter are attached before setAllItems loads the lists into the
        // table.
        MyTableViewAdapter adapter = new MyTableViewAdapter();


        //noinspection SpellCheckingInspection
        tableView.setTableViewListener(new ITableViewListener() {
            // The column is ignored, so a tap on any cell picks that cell's whole row.
            @Override
            public void onCellClicked(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {
                onRowSelected(row);
            }

            @Override
            public void onCellDoubleClicked(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {

            }

            @Override
            public void onCellLongPressed(@NonNull RecyclerView.ViewHolder cellView, int column, int row) {

            }

            @Override
            public void onColumnHeaderClicked(@NonNull RecyclerView.ViewHolder
                                                      columnHeaderView, int column) {
            }

            @Override
            public void onColumnHeaderDoubleClicked(@NonNull RecyclerView
                                                            .ViewHolder columnHeaderView, int column) {

            }

            @Override
            public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder
                                                          columnHeaderView, int column) {

            }

            @Override
            public void onRowHeaderClicked(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {
                // Only highlights the row; the result is returned only from a cell tap.
                tableView.setSelectedRow(row);
            }

            @Override
            public void onRowHeaderDoubleClicked(@NonNull RecyclerView.ViewHolder
                                                         rowHeaderView, int row) {

            }

            @Override
            public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {

            }
        });
        // Set this adapter to the our TableView
        tableView.setAdapter(adapter);

        // Let's set datas of the TableView on the Adapter
        adapter.setAllItems(mColumnHeaderList, mRowHeaderList, mCellList);

    }

    /**
     * Assigned in onCreate and read by onRowSelected and the row-header listener.
     */
    TableView tableView;

    /**
     * Builds the result Intent with the row index under "pos", the caller's "label" extra passed
     * back unchanged, and the copied row under "data", then finishes so the caller receives
     * RESULT_OK.
     */
    public void onRowSelected(int row) {
        tableView.setSelectedRow(row);

        Intent intent = new Intent();
        intent.putExtra("pos", row);
        intent.putExtra("label", getIntent().getStringExtra("label"));
        intent.putExtra("data", data.copyRowToBlank(row));
        setResult(RESULT_OK, intent);
        GridListSelector.this.finish();

    }

    /**
     * Binds each model's data as text; every view type is 0, so one holder class per area is
     * enough.
     */
    public class MyTableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

        @NonNull
        @Override
        public AbstractViewHolder onCreateCellViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Get cell xml layout
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .table_view_cell_layout, parent, false);

            // Create a cell view holder
            return new MyCellViewHolder(layout);
        }

        /**
         * The cast holds because onCreateCellViewHolder creates only MyCellViewHolder.
         */
        @Override
        public void onBindCellViewHolder(@NonNull AbstractViewHolder holder, @Nullable Cell cellItemModel, int columnPosition, int rowPosition) {
            MyCellViewHolder viewHolder = (MyCellViewHolder) holder;
            // Bind cell data
            viewHolder.cell_textview.setText(((CharSequence) cellItemModel.getData()));

            // Cell width is wrap_content
            ViewGroup.LayoutParams layoutParams = viewHolder.cell_container.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            // Changing the width in place on the existing LayoutParams takes effect only on a
            // later layout pass, which this requests.
            viewHolder.cell_textview.requestLayout();
        }

        /**
         * Caches the container and text views so binding avoids repeated lookups.
         */
        class MyCellViewHolder extends AbstractViewHolder {
            final LinearLayout cell_container;
            final TextView cell_textview;

            public MyCellViewHolder(View itemView) {
                super(itemView);
                cell_container = itemView.findViewById(R.id.cell_container);
                cell_textview = itemView.findViewById(R.id.cell_data);
            }
        }

        @NonNull
        @Override
        public AbstractViewHolder onCreateColumnHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Get Column Header xml Layout
            View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.table_view_column_header_layout, parent, false);

            // Create a ColumnHeader ViewHolder
            return new MyColumnHeaderViewHolder(layout);
        }

        @Override
        public void onBindColumnHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable ColumnHeader columnHeaderItemModel, int columnPosition) {
            // The cast holds because onCreateColumnHeaderViewHolder creates only
            // MyColumnHeaderViewHolder.
            MyColumnHeaderViewHolder columnHeaderViewHolder = (MyColumnHeaderViewHolder) holder;

            // Bind Column Header data
            columnHeaderViewHolder.cell_textview.setText(((CharSequence) columnHeaderItemModel.getData()));

            // Column header width is wrap_content
            ViewGroup.LayoutParams layoutParams = columnHeaderViewHolder.column_header_container
                    .getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            columnHeaderViewHolder.cell_textview.requestLayout();
        }

        @NonNull
        @Override
        public AbstractViewHolder onCreateRowHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Get Row Header xml Layout
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .table_view_row_header_layout, parent, false);

            // Create a Row Header ViewHolder
            return new MyRowHeaderViewHolder(layout);
        }

        @Override
        public void onBindRowHeaderViewHolder(@NonNull AbstractViewHolder holder, @Nullable RowHeader rowHeaderItemModel, int rowPosition) {
            // Row headers are built with empty text in onCreate, so this binds an empty string.
            MyRowHeaderViewHolder rowHeaderViewHolder = (MyRowHeaderViewHolder) holder;

            // Bind Row Header data
            rowHeaderViewHolder.cell_textview.setText(((CharSequence) rowHeaderItemModel.getData()));
        }

        class MyColumnHeaderViewHolder extends AbstractViewHolder {
            final LinearLayout column_header_container;
            final TextView cell_textview;

            public MyColumnHeaderViewHolder(View itemView) {
                super(itemView);
                column_header_container = itemView.findViewById(R.id.column_header_container);
                cell_textview = itemView.findViewById(R.id.column_header_textView);
            }
        }

        class MyRowHeaderViewHolder extends AbstractViewHolder {
            final TextView cell_textview;

            public MyRowHeaderViewHolder(View itemView) {
                super(itemView);
                cell_textview = itemView.findViewById(R.id.row_header_textview);
            }
        }

        @NonNull
        @Override
        public View onCreateCornerView(@NonNull ViewGroup parent) {
            // Get Corner xml layout
            return LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .table_view_corner_layout, parent, false);
        }

        @Override
        public int getColumnHeaderItemViewType(int position) {
            // Same single view type as the row headers and cells.
            return 0;
        }

        @Override
        public int getRowHeaderItemViewType(int position) {

            // Single view type, return 0 always
            return 0;
        }

        @Override
        public int getCellItemViewType(int position) {

            // Single view type, return 0 always
            return 0;
        }

    }

    /**
     * Table cell model
     */
    public class Cell {
        /**
         * Stored as Object, but each binder casts it to CharSequence before setting text.
         */
        private Object mData;

        public Cell(Object data) {
            mData = data;
        }

        public Object getData() {
            return mData;
        }
    }


    /**
     * Kept as its own type so the adapter's generic parameters separate row headers from cells.
     */
    public class RowHeader extends Cell {
        public RowHeader(Object data) {
            super(data);
        }
    }

    /**
     * Wraps a column id from the result data and is bound as header text.
     */
    public class ColumnHeader extends Cell {
        public ColumnHeader(Object data) {
            super(data);
        }
    }


}
