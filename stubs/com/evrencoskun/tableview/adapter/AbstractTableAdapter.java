// Stand-in for the TableView library (com.evrencoskun.tableview), which no registry serves: holds
// the column headers, row headers and cell rows, makes their views through the subclass's
// create/bind methods, and has the attached TableView lay them out whenever items are set.
package com.evrencoskun.tableview.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {
    private TableView tableView;
    private List<CH> columnHeaders;
    private List<RH> rowHeaders;
    private List<List<C>> cells;

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindCellViewHolder(AbstractViewHolder holder, C cell, int column, int row);
    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, CH header, int column);
    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);
    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, RH header, int row);
    public abstract View onCreateCornerView(ViewGroup parent);
    public abstract int getColumnHeaderItemViewType(int column);
    public abstract int getRowHeaderItemViewType(int row);
    public abstract int getCellItemViewType(int column);

    /** Called by TableView.setAdapter; lays out at once if items are already set. */
    public void setTableView(TableView tableView) {
        this.tableView = tableView;
        if (cells != null) tableView.show(this, columnHeaders, rowHeaders, cells);
    }

    public void setAllItems(List<CH> columnHeaders, List<RH> rowHeaders, List<List<C>> cells) {
        this.columnHeaders = columnHeaders;
        this.rowHeaders = rowHeaders;
        this.cells = cells;
        if (tableView != null) tableView.show(this, columnHeaders, rowHeaders, cells);
    }
}
