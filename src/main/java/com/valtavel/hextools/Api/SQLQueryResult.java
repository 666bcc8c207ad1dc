/*
 * Holds the outcome of one SQL query: the ResultSet, an AtomicInteger error code that the caller
 * supplies and may share, and error details. The query, message and SQL error code start at the
 * values "-1", "-1111" and -100, and setErrMsg treats "-1111" as meaning no message yet.
 */
package com.valtavel.hextools.Api;

import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

public class SQLQueryResult {

    int httpResponseCode = 200;
    String query = "-1";
    String errMsg = "-1111";
    int sqlErrorCode = -100;
    ResultSet rs;
    AtomicInteger errorCode;
    byte[] file = null;
    int requestCode;
    int authCount = 0;
    boolean toast, fireOverride, failsafeMode = false;
    String type, labelName;
    int connectionTimeout, statementTimeout;
    int retries;

    public SQLQueryResult(ResultSet rs, AtomicInteger errorCode) {
        this.rs = rs;
        this.errorCode = errorCode;
    }

    public int getSqlErrorCode() {
        return sqlErrorCode;
    }

    public void setSqlErrorCode(int sqlErrorCode) {
        this.sqlErrorCode = sqlErrorCode;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * The first call replaces "-1111"; later calls append with " || ", e.g. "a" then null gives "a
     * || Null Message". A null first message replaces it with null, so the next append starts with
     * "null".
     */
    public void setErrMsg(String errMsg) {
        if (this.errMsg != null && this.errMsg.equalsIgnoreCase("-1111")) {
            this.errMsg = errMsg;
        } else if (errMsg != null) {
            this.errMsg += " || " + errMsg;
        } else {
            this.errMsg += " || Null Message";
        }

    }

    public ResultSet getRs() {
        return rs;
    }

    public void setRs(ResultSet rs) {
        this.rs = rs;
    }

    public AtomicInteger getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(AtomicInteger errorCode) {
        this.errorCode = errorCode;
    }

}
