/*
 * Assembles a SQL create table statement through a fluent builder. The primary key must be set
 * before toString runs, or it throws. Columns appear in the order they were added. For example,
 * new TableBuilder("t").setPrimaryKey("_id").addTextColumn("name") renders as create table t(_id
 * integer primary key autoincrement, name text null);
 */
package ru.rennorio.pikabuclient.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Builds "create table" statements.
 */
public class SqlSchema {

    public static class TableBuilder {

        private final String tableName;

        /**
         * Required by toString. It is always rendered first as an autoincrementing integer key.
         */
        private String primaryKey;
        /**
         * Fragments such as name text null, joined by commas in toString.
         */
        private final ArrayList<String> columns = new ArrayList<>();

        public TableBuilder(String tableName) {
            if (TextUtils.isEmpty(tableName)) {
                throw new IllegalArgumentException("Table must contains name");
            }
            this.tableName = tableName;
        }

        public TableBuilder setPrimaryKey(String key) {
            this.primaryKey = key;
            return this;
        }

        public TableBuilder addTextColumn(String name) {
            return addColumn(name, "text", true);
        }


        public TableBuilder addColumn(String name, String type) {
            return addColumn(name, type, true);
        }

        public TableBuilder addColumn(String name, String type, boolean nullable) {
            if (TextUtils.isEmpty(name)) {
                throw new IllegalStateException("Column name must not be null");
            }
            // Name and type are inserted unquoted. A false nullable gives "not null".
            columns.add(name + " " + type + " " + (nullable ? "null" : "not null"));
            return this;
        }

        @Override
        public String toString() {
            if (TextUtils.isEmpty(primaryKey)) {
                throw new IllegalStateException("You need to add primary key");
            }
            StringBuilder builder = new StringBuilder();
            builder.append("create table ").append(tableName).append("(");
            builder.append(primaryKey).append(" integer primary key autoincrement, ");
            for (int i = 0; i < columns.size(); i++) {
                if (i != 0) {
                    builder.append(", ");
                }
                builder.append(columns.get(i));
            }
            builder.append(");");
            return builder.toString();
        }
    }

}
