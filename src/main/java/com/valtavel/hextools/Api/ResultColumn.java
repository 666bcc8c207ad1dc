package com.valtavel.hextools.Api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One column of a result set: its name and its values, one per row (a value may be null).
 */
public class ResultColumn implements Serializable {

    String columnID;
    ArrayList<String> values = new ArrayList<>();

    public ResultColumn() {
    }

    public ResultColumn(String columnID) {
        this.columnID = columnID;
    }

    public ResultColumn setColumnID(String columnID) {
        this.columnID = columnID;
        return this;
    }

    public String getColumnID() {
        return columnID;
    }

    public void addValueToArray(String value) {
        values.add(value);
    }

    // The list itself, so callers may add or remove rows in place.
    public ArrayList<String> getValues() {
        return values;
    }

    public void update(int row, String value) {
        values.set(row, value);
    }
}
