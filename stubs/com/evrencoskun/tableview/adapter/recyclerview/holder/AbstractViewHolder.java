// Stand-in for the TableView library (com.evrencoskun.tableview), which no registry serves: the
// holder of one table view (cell, column header or row header).
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {
    public AbstractViewHolder(View itemView) { super(itemView); }
}
