/*
 * Describes one column for the SQL builders: a name, an SQL type, optional constraint text and an
 * index flag. Each constructor sets either constraints or the index flag, not both. Constraints
 * left unset stay null and are skipped in CREATE TABLE.
 */
package com.telrarex.database;

public class Column {
    private String name;
    private String type;
    private String constraints;
    private boolean indexed;

    public Column(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public Column(String name, String type, String constraints) {
        this(name, type);
        this.constraints = constraints;
    }

    public Column(String name, String type, boolean indexed) {
        this(name, type);
        this.indexed = indexed;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getConstraints() {
        return constraints;
    }

    public boolean isIndexed() {
        return indexed;
    }
}
