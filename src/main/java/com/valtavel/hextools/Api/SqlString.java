/*
 * Builds SQL with String.format after doubling single quotes in text arguments and rewriting each
 * '%s' as N'%s', so quoted values become Unicode string literals.
 */
package com.valtavel.hextools.Api;

import android.text.Editable;

public class SqlString {

    public static String format(String sql, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String
                    || args[i] instanceof Editable
                    || args[i] instanceof CharSequence) {
                String string_value = args[i].toString();
                args[i] = string_value.replaceAll("'", "''");
            }
        }
        sql = sql.replace("'%s'", "N'%s'");
        return String.format(sql, args);
    }
}
