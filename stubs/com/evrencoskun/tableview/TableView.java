// Stand-in for the TableView library (com.evrencoskun.tableview), which no registry serves: a table
// that scrolls both ways; its first row is the adapter's corner view and column headers, then each
// row is a row header and that row's cells, columns aligned (a TableLayout). Taps on cells, column
// headers and row headers go to the listener; setSelectedRow highlights one row.
package com.evrencoskun.tableview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;

import java.util.ArrayList;
import java.util.List;

public class TableView extends ScrollView {
    private static final int HIGHLIGHT = 0xFFCCE5FF;
    private final TableLayout table;
    private final List<Drawable> saved = new ArrayList<>();
    private ITableViewListener listener;
    private int selected = -1;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        table = new TableLayout(context);
        horizontal.addView(table, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(horizontal, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTableViewListener(ITableViewListener listener) { this.listener = listener; }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> adapter) { adapter.setTableView(this); }

    /** Rebuilds the table from the adapter's items; called by the adapter. */
    public <CH, RH, C> void show(AbstractTableAdapter<CH, RH, C> adapter, List<CH> columnHeaders,
                                 List<RH> rowHeaders, List<List<C>> cells) {
        table.removeAllViews();
        saved.clear();
        selected = -1;
        TableRow top = new TableRow(getContext());
        top.addView(adapter.onCreateCornerView(top));
        for (int c = 0; c < columnHeaders.size(); c++) {
            AbstractViewHolder h = adapter.onCreateColumnHeaderViewHolder(top, adapter.getColumnHeaderItemViewType(c));
            adapter.onBindColumnHeaderViewHolder(h, columnHeaders.get(c), c);
            final int column = c;
            add(top, h, () -> listener.onColumnHeaderClicked(h, column));
        }
        table.addView(top);
        for (int r = 0; r < cells.size(); r++) {
            final int row = r;
            TableRow line = new TableRow(getContext());
            AbstractViewHolder rh = adapter.onCreateRowHeaderViewHolder(line, adapter.getRowHeaderItemViewType(r));
            adapter.onBindRowHeaderViewHolder(rh, r < rowHeaders.size() ? rowHeaders.get(r) : null, r);
            add(line, rh, () -> listener.onRowHeaderClicked(rh, row));
            List<C> items = cells.get(r);
            for (int c = 0; c < items.size(); c++) {
                AbstractViewHolder h = adapter.onCreateCellViewHolder(line, adapter.getCellItemViewType(c));
                adapter.onBindCellViewHolder(h, items.get(c), c, r);
                final int column = c;
                add(line, h, () -> listener.onCellClicked(h, column, row));
            }
            table.addView(line);
        }
    }

    private void add(TableRow row, AbstractViewHolder holder, Runnable tap) {
        holder.itemView.setOnClickListener(v -> { if (listener != null) tap.run(); });
        row.addView(holder.itemView);
    }

    /** Highlights the given data row (0 = first row under the headers); a negative row clears it. */
    public void setSelectedRow(int row) {
        mark(selected, false);
        selected = row;
        mark(row, true);
    }

    private void mark(int row, boolean on) {
        if (row < 0 || row + 1 >= table.getChildCount()) return;
        ViewGroup line = (ViewGroup) table.getChildAt(row + 1);
        for (int i = 0; i < line.getChildCount(); i++) {
            View v = line.getChildAt(i);
            if (on) saved.add(v.getBackground());
            v.setBackground(on ? new ColorDrawable(HIGHLIGHT) : saved.get(i));
            v.setSelected(on);
        }
        if (!on) saved.clear();
    }
}
