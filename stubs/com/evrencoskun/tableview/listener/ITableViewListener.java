// Stand-in for the TableView library (com.evrencoskun.tableview), which no registry serves: the
// callbacks a TableView reports taps on cells, column headers and row headers to.
package com.evrencoskun.tableview.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ITableViewListener {
    void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row);
    void onCellDoubleClicked(RecyclerView.ViewHolder cellView, int column, int row);
    void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row);
    void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column);
    void onColumnHeaderDoubleClicked(RecyclerView.ViewHolder columnHeaderView, int column);
    void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column);
    void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row);
    void onRowHeaderDoubleClicked(RecyclerView.ViewHolder rowHeaderView, int row);
    void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row);
}
