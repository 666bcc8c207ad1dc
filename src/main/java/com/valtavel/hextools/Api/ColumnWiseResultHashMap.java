package com.valtavel.hextools.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A result set held column by column. Keys keep the column names as received, in order;
 * lookups by name ignore case.
 */
public class ColumnWiseResultHashMap implements Serializable {

    public LinkedHashMap<String, ResultColumn> QueryResult = new LinkedHashMap<>();

    // The stored key matching name in any case, or null.
    String findKey(String name) {
        if (name == null || QueryResult.containsKey(name))
            return name;
        for (String key : QueryResult.keySet()) {
            if (key.equalsIgnoreCase(name))
                return key;
        }
        return null;
    }

    // A column whose name is already held (in any case) replaces the old one in its place.
    public void addResultColumn(ResultColumn column) {
        String key = findKey(column.getColumnID());
        QueryResult.put(key != null ? key : column.getColumnID(), column);
    }

    public void addResultColumn(String columnID) {
        addResultColumn(new ResultColumn(columnID));
    }

    public ResultColumn getColumn(String columnID) {
        String key = findKey(columnID);
        return key == null ? null : QueryResult.get(key);
    }

    // null when the column is absent or has no such row.
    public String getColumnValue(String columnID, int row) {
        ResultColumn column = getColumn(columnID);
        if (column == null || row < 0 || row >= column.getValues().size())
            return null;
        return column.getValues().get(row);
    }

    public int getRowCount() {
        if (QueryResult.isEmpty())
            return 0;
        return QueryResult.values().iterator().next().getValues().size();
    }

    public int getColumnCount() {
        return QueryResult.size();
    }

    // The columns themselves, in order.
    public ArrayList<ResultColumn> getValues() {
        return new ArrayList<>(QueryResult.values());
    }

    // Same columns, no rows.
    public ColumnWiseResultHashMap getBlankCopy() {
        ColumnWiseResultHashMap copy = new ColumnWiseResultHashMap();
        for (String key : QueryResult.keySet())
            copy.QueryResult.put(key, new ResultColumn(QueryResult.get(key).getColumnID()));
        return copy;
    }

    // Same columns holding only the given row.
    public ColumnWiseResultHashMap copyRowToBlank(int row) {
        ColumnWiseResultHashMap copy = getBlankCopy();
        for (String key : QueryResult.keySet())
            copy.QueryResult.get(key).addValueToArray(getColumnValue(key, row));
        return copy;
    }

    // Procedures answer with a "Command" column, 1 meaning success, and a "Msg" column.
    public boolean getCommand() {
        return "1".equals(getColumnValue("Command", 0));
    }

    public String getMsg(String fallback) {
        String msg = getColumnValue("Msg", 0);
        return msg == null ? fallback : msg;
    }
}
