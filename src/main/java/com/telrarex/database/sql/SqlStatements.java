/*
 * Turns a Table description into SQLite DDL text by plain concatenation of table names, column
 * names, types and constraints.
 */
package com.telrarex.database.sql;

import com.telrarex.database.Column;
import com.telrarex.database.Table;

import java.util.List;

public class SqlStatements {

    /**
     * Emits columns in list order, separated by commas. A default table "t" with a TEXT column
     * "NAME" gives "CREATE TABLE IF NOT EXISTS t (ID INTEGER PRIMARY KEY UNIQUE, NAME TEXT)".
     */
    public static String buildCreateTable(Table table) {

        List<Column> columns = table.getColumns();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(table.getTableName()).append(" (");


        for (int i = 0; i < columns.size(); i++) {
            if (i > 0)
                sql.append(", ");

            Column column = columns.get(i);

            sql.append(column.getName()).append(" ").append(column.getType());

            String constraints = column.getConstraints();
            if (constraints != null && !constraints.isEmpty()) {
                sql.append(" ").append(constraints);
            }
        }
        sql.append(")");
        return sql.toString();
    }

    /**
     * Emits one CREATE INDEX per indexed column, named after the column, each ending in ";\n",
     * which Table.create splits on. If no column is indexed, the result is an empty string.
     */
    public static String buildCreateIndexes(Table table) {
        StringBuilder sql = new StringBuilder();

        for (Column column : table.getColumns()) {
            if (column.isIndexed()) {
                sql.append("CREATE INDEX IF NOT EXISTS ").append(column.getName())
                        .append(" ON ").append(table.getTableName())
                        .append(" (").append(column.getName()).append(");\n");
            }
        }

        return sql.toString();
    }

    public static String buildDropTable(Table table) {
        return String.format("DROP TABLE %s", table.getTableName());
    }
}
