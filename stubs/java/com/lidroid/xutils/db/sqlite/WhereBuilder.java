// Stand-in for xUtils' where clause: one "column op ?" condition with its bound value.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    final String clause;
    final Object value;

    private WhereBuilder(String column, String op, Object value) {
        this.clause = column + " " + op + " ?";
        this.value = value;
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder(column, op, value);
    }

    public String[] args() {
        return new String[]{String.valueOf(value)};
    }

    @Override
    public String toString() {
        return clause;
    }
}
