/*
 * Defines a SQLite table as a name and an ordered column list that starts with an implicit "ID"
 * integer primary key unless disabled. It creates or drops the table through SqlStatements, and
 * onUpgrade does nothing unless overridden.
 */
package com.telrarex.database;

import android.database.sqlite.SQLiteDatabase;

import com.telrarex.database.sql.SqlStatements;

import java.util.LinkedList;
import java.util.List;

public class Table {

    private String tableName;
    private List<Column> columns;
    private boolean noIdColumn;

    public Table(String tableName) {
        this.tableName = tableName;
        resetColumns();
    }

    public Table(String tableName, boolean noIdColumn) {
        this(tableName);
        this.noIdColumn = noIdColumn;
        // Columns are rebuilt here because the delegated constructor ran resetColumns while
        // noIdColumn was still false, which would leave the ID column in place.
        resetColumns();
    }

    private void resetColumns() {
        columns = new LinkedList<Column>();
        if (!noIdColumn) {
            columns.add(new Column("ID", "INTEGER", "PRIMARY KEY UNIQUE"));
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void create(SQLiteDatabase database) {
        database.execSQL(SqlStatements.buildCreateTable(this));
        String indexSql = SqlStatements.buildCreateIndexes(this);
        // execSQL runs one statement, so the ";\n"-terminated index string is split. With no
        // indexed columns the string is empty and yields one empty piece, which is skipped.
        for (String statement : indexSql.split(";\n")) {
            if (!statement.isEmpty()) database.execSQL(statement);
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Do nothing at default
    }

    /**
     * Replaces the columns rather than appending: the list is reset to just the ID column (when
     * enabled), and the given columns follow it.
     */
    public void setColumns(List<Column> columns) {
        resetColumns();
        this.columns.addAll(columns);
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void drop(SQLiteDatabase database) {
        database.execSQL(SqlStatements.buildDropTable(this));
    }
}
