/*
 * Creates or widens a form's value table so that it has a column for every value element in the
 * form JSON. updateSchemaWithOldForm derives a column map from the new form through getColumns and
 * addColumns. It returns early when the old form gives the same map and the table exists. It
 * creates the table when the table is missing, and otherwise reads the table's current column
 * names and adds only the missing ones. The instance holds the database until release, after which
 * an update throws.
 */
package com.belvofen.fulcrum.model.javascript;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.RecordValues;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Keeps a form's value table (RecordValues) in step with its elements: one column per value
 * element, named by the element key, found through sections. Repeatable children are not
 * columns, as they belong to repeatable items. Columns are only ever added, so an element removed
 * from the form keeps its column and the values stored in it.
 */
public class FormSchema {
    /**
     * Matching is whole-string, so a key with a space, dash or quote never becomes a column, and
     * every key that is used fits inside the quoted identifiers built below.
     */
    private static final Pattern SAFE_KEY = Pattern.compile("[A-Za-z0-9_]+");

    /**
     * Null after release; updateSchemaWithOldForm checks this before touching the database.
     */
    private SQLiteDatabase mDatabase;

    public FormSchema(Context context, SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * oldForm is the form's JSON before the update, or null for a new form. Nothing changes when
     * the columns of both versions match and the table exists.
     */
    public void updateSchemaWithOldForm(Map oldForm, Map newForm, long formRowID, Account account) {
        if (mDatabase == null) {
            throw new IllegalStateException("FormSchema used after release");
        }

        String tableName = RecordValues.getTableName(formRowID);
        Map<String, String> columns = getColumns(newForm);
        boolean exists = RecordValues.tableExists(mDatabase, tableName);

        // Map.equals compares entries and ignores order, so reordering elements alone causes no
        // work. A change in type (TEXT to REAL) does make the maps differ, but the path below only
        // adds missing names, so an existing column keeps its old type.
        if (exists && oldForm != null && getColumns(oldForm).equals(columns)) {
            return;
        }

        if (!exists) {
            // The table is built in one statement: the record ID as INTEGER PRIMARY KEY, then each
            // column in element order. For example, a numeric text field with key "abc1" adds
            // "fabc1" REAL.
            StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(tableName).append("\" (")
                    .append(RecordValues.COLUMN_RECORD_ID).append(" INTEGER PRIMARY KEY");
            for (Map.Entry<String, String> column : columns.entrySet()) {
                sql.append(", \"").append(column.getKey()).append("\" ").append(column.getValue());
            }
            mDatabase.execSQL(sql.append(")").toString());
            return;
        }

        Set<String> existing = new HashSet<>();
        Cursor cursor = mDatabase.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        while (cursor.moveToNext()) {
            existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
        cursor.close();

        // Example: the map is {fa TEXT, fb REAL} and the table already has the record ID and fa,
        // so only ADD COLUMN "fb" REAL runs.
        for (Map.Entry<String, String> column : columns.entrySet()) {
            if (!existing.contains(column.getKey())) {
                mDatabase.execSQL("ALTER TABLE \"" + tableName + "\" ADD COLUMN \"" + column.getKey() + "\" " + column.getValue());
            }
        }
    }

    public void release() {
        mDatabase = null;
    }

    /**
     * Column name ("f" + key, as the record filter's field picker names it) to SQL type, in element
     * order. Numeric text fields are REAL, other values TEXT. Elements whose key is not a plain
     * identifier are left out.
     */
    private static Map<String, String> getColumns(Map form) {
        Map<String, String> columns = new LinkedHashMap<>();
        addColumns(JSONUtils.getArrayList(form, "elements"), columns);
        return columns;
    }

    private static void addColumns(List elements, Map<String, String> columns) {
        if (elements == null) {
            return;
        }
        for (Object node : elements) {
            Map element = JSONUtils.getHashMap(node);
            if (element == null) {
                continue;
            }
            String type = JSONUtils.getString(element, "type");
            String key = JSONUtils.getString(element, "key");

            // A section is only a container: recursion puts its children into the same map, and
            // the section itself adds no column.
            if ("Section".equals(type)) {
                addColumns(JSONUtils.getArrayList(element, "elements"), columns);
            } else if (!"Label".equals(type) && !"Repeatable".equals(type) && key != null && SAFE_KEY.matcher(key).matches()) {
                boolean numeric = "TextField".equals(type) && JSONUtils.getBoolean(element, "numeric", false);
                // If two elements share a key, put replaces the type but LinkedHashMap keeps the
                // position of the first, so the later element's type wins.
                columns.put("f" + key, numeric ? "REAL" : "TEXT");
            }
        }
    }
}
