/*
 * Builds one raw SQL string per load. loadInBackground gathers a list of WHERE fragments and a
 * parallel list of positional arguments, with each helper appending its ? marks and their values
 * in the same order. addFilterOptions adds the filter-option conditions and hands the form's
 * expressions to addFilterExpressions, which checks the value table's columns and turns each
 * expression into SQL through getCondition. The chosen columns, ORDER BY and LIMIT come last; only
 * the limit takes an argument, so column expressions and orderBy must hold no ? marks.
 */
package com.belvofen.fulcrum.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.FilterExpression;
import com.belvofen.fulcrum.model.Form;
import com.belvofen.fulcrum.model.RecordValues;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.textual.calculated.CalculatedElement;
import com.belvofen.fulcrum.model.field.textual.text.TextElement;
import com.belvofen.fulcrum.model.validation.FilterExpressionOperator;
import com.belvofen.fulcrum.util.RecordFilterOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Loads the given columns of FMRecords (the table keeps its name, so orderBy and added column
 * expressions may name it) for a list or map, each condition joined with AND:
 * account and form; when the filter options are on, their projects, statuses, created-by and
 * updated-by members (each any of the selected), draft or unsynced records, and the form's custom
 * filter expressions over its value table (RecordValues); the record predicate; records not among
 * the already selected remote IDs; the search text through the SearchIndex; and the map bounds.
 */
public class RecordCursorLoader extends CursorLoader {

    /**
     * Value-table keys are put into the SQL as quoted identifiers rather than arguments, so only
     * keys made of letters, digits and underscores are used.
     */
    private static final Pattern SAFE_COLUMN = Pattern.compile("[A-Za-z0-9_]+");

    /**
     * The separator as a String, for joining values and wrapping argument values.
     */
    private static final String SEPARATOR = String.valueOf(RecordValues.SEPARATOR);

    private final Account mAccount;
    private final Form mForm;
    private final RecordFilterOptions mFilterOptions;
    private final RecordPredicate mPredicate;
    private final ArrayList<String> mSelectedRecordIDs;
    private final String mSearchQuery;
    private final LatLngBounds mBounds;
    /**
     * Zero or less adds no LIMIT; the orderBy constructor always passes 0.
     */
    private final int mLimit;
    private final String mOrderBy;
    /**
     * An empty list means SELECT *; addColumns may extend it before the load runs.
     */
    private final List<String> mColumns = new ArrayList<>();

    public RecordCursorLoader(Context context, Account account, Form form, RecordFilterOptions filterOptions,
                              RecordPredicate predicate, ArrayList<String> selectedRecordIDs, String searchQuery,
                              LatLngBounds bounds, int limit, String[] columns) {
        // No ordering; a limit above 0 caps the number of rows.
        this(context, account, form, filterOptions, predicate, selectedRecordIDs, searchQuery, bounds, limit, null, columns);
    }

    public RecordCursorLoader(Context context, Account account, Form form, RecordFilterOptions filterOptions,
                              RecordPredicate predicate, ArrayList<String> selectedRecordIDs, String searchQuery,
                              LatLngBounds bounds, String orderBy, String[] columns) {
        this(context, account, form, filterOptions, predicate, selectedRecordIDs, searchQuery, bounds, 0, orderBy, columns);
    }

    private RecordCursorLoader(Context context, Account account, Form form, RecordFilterOptions filterOptions,
                               RecordPredicate predicate, ArrayList<String> selectedRecordIDs, String searchQuery,
                               LatLngBounds bounds, int limit, String orderBy, String[] columns) {
        super(context);
        mAccount = account;
        mForm = form;
        mFilterOptions = filterOptions;
        mPredicate = predicate;
        mSelectedRecordIDs = selectedRecordIDs;
        mSearchQuery = searchQuery;
        mBounds = bounds;
        mLimit = limit;
        mOrderBy = orderBy;
        // A null columns array leaves the list empty, which selects every column.
        if (columns != null) {
            mColumns.addAll(Arrays.asList(columns));
        }
    }

    /**
     * Adds column expressions (e.g. a sub-select with an alias) after the given columns.
     */
    public RecordCursorLoader addColumns(String... columns) {
        mColumns.addAll(Arrays.asList(columns));
        return this;
    }

    /**
     * Loads again on each start rather than handing out the last cursor, which the map screens
     * close once they have read it.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        SQLiteDatabase database = PersistentStore.getInstance(getContext()).getReadableDatabase();

        // where and args must stay in step: each fragment's ? marks get their values appended
        // right after it, and the fragments are joined in list order. Every argument is passed as
        // a string.
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();

        if (mAccount != null) {
            where.add("FMRecords.account_id = ?");
            args.add(String.valueOf(mAccount.getRowID()));
        }
        if (mForm != null) {
            where.add("FMRecords.form_id = ?");
            args.add(String.valueOf(mForm.getRowID()));
        }
        if (mFilterOptions != null && mFilterOptions.isEnabled()) {
            addFilterOptions(database, where, args);
        }
        if (mPredicate != null && !TextUtils.isEmpty(mPredicate.getSelection())) {
            where.add("(" + mPredicate.getSelection() + ")");
            args.addAll(Arrays.asList(mPredicate.getArguments()));
        }
        if (mSelectedRecordIDs != null && !mSelectedRecordIDs.isEmpty()) {
            where.add("(FMRecords.remote_id IS NULL OR FMRecords.remote_id NOT IN (" + placeholders(mSelectedRecordIDs.size()) + "))");
            args.addAll(mSelectedRecordIDs);
        }
        // A null match argument adds no search condition; otherwise the index's record-ID subquery
        // gets it as its argument.
        String match = SearchIndex.getMatchArgument(mSearchQuery);
        if (match != null) {
            where.add("FMRecords._id IN (" + SearchIndex.getInstance(getContext()).getRecordIDsQuery() + ")");
            args.add(match);
        }
        if (mBounds != null) {
            where.add("FMRecords.latitude BETWEEN ? AND ?");
            args.add(String.valueOf(mBounds.southwest.latitude));
            args.add(String.valueOf(mBounds.northeast.latitude));
            // Bounds across the antimeridian have their west edge east of their east edge.
            where.add(mBounds.southwest.longitude <= mBounds.northeast.longitude
                    ? "FMRecords.longitude BETWEEN ? AND ?"
                    : "(FMRecords.longitude >= ? OR FMRecords.longitude <= ?)");
            // E.g. west 170 and east -170 give longitude >= 170 OR <= -170; both forms take the
            // west value and then the east value as arguments.
            args.add(String.valueOf(mBounds.southwest.longitude));
            args.add(String.valueOf(mBounds.northeast.longitude));
        }

        StringBuilder sql = new StringBuilder("SELECT ")
                .append(mColumns.isEmpty() ? "*" : TextUtils.join(", ", mColumns))
                .append(" FROM FMRecords");
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(TextUtils.join(" AND ", where));
        }
        if (!TextUtils.isEmpty(mOrderBy)) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        // LIMIT is bound as an argument and added last, to match its ? at the end of the SQL.
        if (mLimit > 0) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(mLimit));
        }

        Cursor cursor = database.rawQuery(sql.toString(), args.toArray(new String[0]));
        // Fills the cursor window here, off the main thread.
        cursor.getCount();
        return cursor;
    }

    /**
     * Each selection is copied to a List<Object> for addAnyOf; an empty one adds no condition, so
     * selecting nothing means no restriction.
     */
    private void addFilterOptions(SQLiteDatabase database, List<String> where, List<String> args) {
        addAnyOf("FMRecords.project_id", new ArrayList<Object>(mFilterOptions.getSelectedProjects()), where, args);
        addAnyOf("FMRecords.status", new ArrayList<Object>(mFilterOptions.getSelectedStatusOptions()), where, args);
        addAnyOf("FMRecords.created_by_remote_id", new ArrayList<Object>(mFilterOptions.getSelectedCreatedByMemberships()), where, args);
        addAnyOf("FMRecords.updated_by_remote_id", new ArrayList<Object>(mFilterOptions.getSelectedUpdatedByMembers()), where, args);

        // Drafts are never uploaded, so an unsynced record is one waiting for upload; with both
        // switches on, either kind shows.
        String draft = "FMRecords.is_draft = 1";
        String unsynced = "(FMRecords.is_synchronized = 0 AND FMRecords.is_draft = 0)";
        if (mFilterOptions.isDraftFilter() && mFilterOptions.isUnsyncedFilter()) {
            where.add("(" + draft + " OR " + unsynced + ")");
        } else if (mFilterOptions.isDraftFilter()) {
            where.add(draft);
        } else if (mFilterOptions.isUnsyncedFilter()) {
            where.add(unsynced);
        }

        // Form expressions apply only with a form whose expressions are both enabled and present,
        // and only while the filter options are on.
        if (mForm != null && mForm.isFilterExpressionsEnabled() && mForm.hasFilterExpressions()) {
            addFilterExpressions(database, where, args);
        }
    }

    /**
     * Values are stringified with String.valueOf; e.g. projects [7, 9] give project_id IN (?, ?)
     * with the arguments 7 and 9.
     */
    private static void addAnyOf(String column, List<Object> values, List<String> where, List<String> args) {
        if (values.isEmpty()) {
            return;
        }
        where.add(column + " IN (" + placeholders(values.size()) + ")");
        for (Object value : values) {
            args.add(String.valueOf(value));
        }
    }

    /**
     * Every expression must hold for a record: its row of the form's value table must match.
     * An expression on a column the table lacks (or on a form without a table) is left out.
     */
    private void addFilterExpressions(SQLiteDatabase database, List<String> where, List<String> args) {
        // Without the form's value table there is nothing to query, so no expression restricts the
        // records.
        String table = RecordValues.getTableName(mForm.getRowID());
        if (!RecordValues.tableExists(database, table)) {
            return;
        }
        Set<String> columns = new HashSet<>();
        // Gathers the table's real column names, so an expression on a field the table lacks is
        // skipped instead of failing the query.
        Cursor cursor = database.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        } finally {
            cursor.close();
        }

        List<String> conditions = new ArrayList<>();
        for (FilterExpression expression : mForm.getFilterExpressions()) {
            String key = expression.getKey();
            // The key is quoted as an identifier below, so it must pass both the pattern and the
            // column check.
            if (key == null || !SAFE_COLUMN.matcher(key).matches() || !columns.contains(key)) {
                continue;
            }
            // getCondition appends its arguments as it builds, and it returns null only before
            // adding any, so args stay aligned with the conditions kept.
            String condition = getCondition("\"" + key + "\"", expression, isNumeric(key), args);
            if (condition != null) {
                conditions.add(condition);
            }
        }
        // All kept conditions must hold on the same value-table row; when none are kept, the
        // records are not restricted.
        if (!conditions.isEmpty()) {
            where.add("FMRecords._id IN (SELECT " + RecordValues.COLUMN_RECORD_ID + " FROM \"" + table
                    + "\" WHERE " + TextUtils.join(" AND ", conditions) + ")");
        }
    }

    /**
     * Key "f" + element key; numeric text fields and calculated numbers compare as numbers.
     */
    private boolean isNumeric(String key) {
        // Drops the first character, the f prefix of column keys, to find the element; an element
        // of neither type below, or no element, compares as text.
        Element element = mForm.getElement(key.substring(1));
        if (element instanceof TextElement) {
            return ((TextElement) element).isNumeric();
        }
        if (element instanceof CalculatedElement && ((CalculatedElement) element).getDisplay() != null) {
            return ((CalculatedElement) element).getDisplay().isNumber() || ((CalculatedElement) element).getDisplay().isCurrency();
        }
        return false;
    }

    /**
     * The SQL condition of one expression on a value column, adding its arguments, or null for an
     * operator it does not know or one that lacks its value. A list value is stored as its parts,
     * each closed by RecordValues.SEPARATOR, so "text" is the value with the outer separators
     * trimmed and "parts" the value with one separator on each side.
     */
    static String getCondition(String column, FilterExpression expression, boolean numeric, List<String> args) {
        String operator = expression.getOperator();
        List<String> values = expression.getValue();
        if (operator == null) {
            return null;
        }
        // Writing | for the separator, a stored a|b| gives text a|b and parts |a|b|, so a whole
        // part is found by searching for |b| without also matching |bc|.
        String text = "trim(" + column + ", char(31))";
        // In SQLite, CAST of empty text gives 0.0 and CAST of NULL stays NULL, so a null value
        // fails every numeric comparison.
        String number = "CAST(" + text + " AS REAL)";
        String parts = "(char(31) || " + text + " || char(31))";
        // The negated forms are wrapped in this, so that null or empty values count as not
        // matching; NOT applied to a comparison with NULL yields NULL, which would otherwise drop
        // those rows.
        String orEmpty = "(" + column + " IS NULL OR " + text + " = '' OR NOT ";

        if (FilterExpressionOperator.IS_EMPTY.equals(operator)) {
            return "(" + column + " IS NULL OR " + text + " = '')";
        }
        if (FilterExpressionOperator.IS_NOT_EMPTY.equals(operator)) {
            return "(" + column + " IS NOT NULL AND " + text + " <> '')";
        }
        // Every remaining operator needs a value; an empty list returns null before any argument
        // is added.
        if (values == null || values.isEmpty()) {
            return null;
        }
        String first = values.get(0);

        switch (operator) {
            case FilterExpressionOperator.EQUAL:
            case FilterExpressionOperator.NOT_EQUAL: {
                String equal;
                // Numeric equality uses only the first value. Text equality joins all the values,
                // e.g. [a, b] becomes a|b and matches a stored a|b|.
                if (numeric) {
                    equal = number + " = CAST(? AS REAL)";
                    args.add(first);
                } else {
                    equal = text + " = ?";
                    args.add(TextUtils.join(SEPARATOR, values));
                }
                return FilterExpressionOperator.EQUAL.equals(operator) ? equal : orEmpty + equal + ")";
            }
            // Ordering comparisons always cast both sides to REAL, whether or not the field is
            // numeric.
            case FilterExpressionOperator.GREATER_THAN:
                args.add(first);
                return number + " > CAST(? AS REAL)";
            case FilterExpressionOperator.GREAT_THAN_OR_EQUAL:
                args.add(first);
                return number + " >= CAST(? AS REAL)";
            case FilterExpressionOperator.LESS_THAN:
                args.add(first);
                return number + " < CAST(? AS REAL)";
            case FilterExpressionOperator.LESS_THAN_OR_EQUAL:
                args.add(first);
                return number + " <= CAST(? AS REAL)";
            case FilterExpressionOperator.TEXT_CONTAIN:
                args.add(first);
                // instr finds the value anywhere in the text, and lowering both sides makes the
                // match ignore case.
                return "instr(lower(" + text + "), lower(?)) > 0";
            case FilterExpressionOperator.TEXT_NOT_CONTAIN:
                args.add(first);
                return orEmpty + "instr(lower(" + text + "), lower(?)) > 0)";
            case FilterExpressionOperator.IN:
            case FilterExpressionOperator.NOT_IN:
            case FilterExpressionOperator.ARRAY_ANY_OF:
            case FilterExpressionOperator.ARRAY_NONE_OF: {
                // Any one value is enough: numbers compare by value, while text looks for the
                // value as a whole part, e.g. b is found in a|b| but not in a|bc|.
                List<String> any = new ArrayList<>();
                for (String value : values) {
                    if (numeric) {
                        any.add(number + " = CAST(? AS REAL)");
                        args.add(value);
                    } else {
                        any.add("instr(" + parts + ", ?) > 0");
                        args.add(SEPARATOR + value + SEPARATOR);
                    }
                }
                String anyOf = "(" + TextUtils.join(" OR ", any) + ")";
                boolean none = FilterExpressionOperator.NOT_IN.equals(operator) || FilterExpressionOperator.ARRAY_NONE_OF.equals(operator);
                // NOT_IN and ARRAY_NONE_OF negate the OR group and also keep the empty rows.
                return none ? orEmpty + anyOf + ")" : anyOf;
            }
            case FilterExpressionOperator.ARRAY_ALL_OF:
            case FilterExpressionOperator.ARRAY_EQUAL: {
                List<String> all = new ArrayList<>();
                // Every value must be present as a whole part.
                for (String value : values) {
                    all.add("instr(" + parts + ", ?) > 0");
                    args.add(SEPARATOR + value + SEPARATOR);
                }
                if (FilterExpressionOperator.ARRAY_EQUAL.equals(operator)) {
                    // Holding every value and being as long as all of them leaves no other value.
                    all.add("length(" + text + ") = length(?)");
                    // E.g. for the values [a, b], a stored a|b|c| holds both parts, but its
                    // trimmed length of 5 differs from the length 3 of a|b, so it fails.
                    args.add(TextUtils.join(SEPARATOR, values));
                }
                return "(" + TextUtils.join(" AND ", all) + ")";
            }
            // Dates are compared as trimmed text, so their order follows the string order of the
            // stored form and the given form.
            case FilterExpressionOperator.DATE_EQUAL:
                args.add(first);
                return text + " = ?";
            case FilterExpressionOperator.DATE_NOT_EQUAL:
                args.add(first);
                return orEmpty + text + " = ?)";
            case FilterExpressionOperator.DATE_AFTER:
                args.add(first);
                return text + " > ?";
            case FilterExpressionOperator.DATE_ON_OR_AFTER:
                args.add(first);
                return text + " >= ?";
            case FilterExpressionOperator.DATE_BEFORE:
                args.add(first);
                return text + " < ?";
            case FilterExpressionOperator.DATE_ON_OR_BEFORE:
                args.add(first);
                return text + " <= ?";
            // An unknown operator adds no argument, so args stay in step.
            default:
                return null;
        }
    }

    /**
     * E.g. 3 gives ?, ?, ?.
     */
    private static String placeholders(int count) {
        return TextUtils.join(", ", Collections.nCopies(count, "?"));
    }
}
