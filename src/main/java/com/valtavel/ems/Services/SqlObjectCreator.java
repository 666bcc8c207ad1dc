/*
 * Builds the text of a CREATE PROCEDURE stub with one nvarchar(100) parameter per comma-separated
 * name and a body that selects command 0 with a placeholder message.
 */
package com.valtavel.ems.Services;

public class SqlObjectCreator {

    public static String getCreateProcQuery(String procName, String fieldsCommaSeperated) {
        String[] fields = fieldsCommaSeperated.split(",");
        String sql = "CREATE PROCEDURE " + procName;
        // A blank field list gives a procedure with no parameters. "A,B" gives @A and @B,
        // separated by a comma.
        if (!fieldsCommaSeperated.trim().equalsIgnoreCase("")) {
            for (int i = 0; i < fields.length; i++) {
                if (i != 0) {
                    sql = sql + ",";
                }
                sql = sql + " \n" +
                        "\t\t\t\t\t@" + fields[i] + " nvarchar(100)";
            }
        }
        sql = sql + "\nAs\nBEGIN\n Select 0 as command,'Write logic in " + procName + "' as Msg\nEND";
        return sql;
    }

}
