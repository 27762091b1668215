package com.velnenor.androidapp.audiorecorder.model;

import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.activity.resources.Timeline;

/**
 * Builder class to create a plain SQLite query string for Timeline representation.
 * It uses the SQLite CASE function to create a text representation of each timeline title.
 * As merit unique values in the category field, all the headers and items are generate in a single
 * SQL query.
 */
public class TimelineQueryBuilder {
    //region Constants

    private static final String COLUMN_TODAY = " today ";
    private static final String COLUMN_YESTERDAY =" yesterday ";
    private static final String COLUMN_THIS_WEEK = " this_week";
    private static final String COLUMN_LAST_WEEK = " last_week ";
    private static final String COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR = " penultimate_week_of_last_year ";
    private static final String COLUMN_LAST_WEEK_OF_LAST_YEAR = " last_week_of_last_year ";
    private static final String COLUMN_THIS_MONTH = " this_month ";
    private static final String COLUMN_LAST_MONTH = " last_month ";
    private static final String COLUMN_LAST_YEAR = " last_year ";
    private static final String COLUMN_THIS_YEAR = " this_year ";

    /**
     * One-row subquery of the current UTC date parts that every row picks up through the LEFT JOIN
     * without ON. Yesterday is day-of-year minus one, so it is 0 on January 1. Last week is %W
     * minus one, so it is -1 or 0 in the first weeks of a year, which is why the CASE tests these
     * columns for 0 before using them.
     */
    private static final String CURRENT_DATE_INFO = "(SELECT\r\n" +
            "\tCAST ( strftime('%j', 'now') AS INTEGER) AS " + COLUMN_TODAY + ",\r\n" +
            "\tCAST ( strftime('%j', 'now') -1 AS INTEGER) AS " + COLUMN_YESTERDAY + ",\r\n" +
            "\tCAST ( strftime('%W', 'now') AS INTEGER) AS " + COLUMN_THIS_WEEK + ",\r\n" +
            "\tCAST ( strftime('%W', 'now') -1 AS INTEGER) AS " + COLUMN_LAST_WEEK + ",\r\n" +
            "\tCAST ( strftime('%m', 'now') AS INTEGER) AS " + COLUMN_THIS_MONTH + ",\r\n" +
            "\tCAST ( strftime('%m', 'now') -1 AS INTEGER) AS " + COLUMN_LAST_MONTH + ",\r\n" +
            "\tCAST ( strftime('%Y', 'now') AS INTEGER) AS " + COLUMN_THIS_YEAR + ",\r\n" +
            "\tCAST ( strftime('%Y', 'now') -1 AS INTEGER) AS " + COLUMN_LAST_YEAR + ",\r\n" +
            "\tCAST ( strftime('%W', 'now', 'start of year', '-8 days')  - strftime('%W', 'now', 'start of year', '-1 day') AS INTEGER) AS " + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + ",\r\n" +
            "\tCAST ( strftime('%W', 'now', 'start of year', '-1 day') AS INTEGER) AS " + COLUMN_LAST_WEEK_OF_LAST_YEAR + ") AS currentDateInfo\r\n";

    /**
     * Type values written into each row: items get 1 and headers -1, so sorting type ascending
     * puts a header before items with the same timestamp.
     */
    public static final String ITEM_DEFAULT_VALUE = "1";
    public static final String TIMELINE_HEADER_DEFAULT_VALUE = "-1";

    private static final String DEFAULT_TYPE_FIELD_NAME = "type";
    private static final String DEFAULT_CLASSIFICATION_FIELD_NAME = "classification";

    /**
     * Each '?' is replaced by "model.timestamp" before use, not bound. The timestamp is divided by
     * 1000 because it is in milliseconds and 'unixepoch' expects seconds. These return zero-padded
     * text, for example '07' for July.
     */
    public static final String FUNCTION_WEEK = " strftime('%W', ? / 1000, 'unixepoch') " ;
    public static final String FUNCTION_YEAR = " strftime('%Y', ? / 1000, 'unixepoch') ";
    public static final String FUNCTION_MONTH = " strftime('%m', ? / 1000, 'unixepoch') " ;
    public static final String FUNCTION_DAY_OF_YEAR =" strftime('%j', ?  / 1000, 'unixepoch') ";

    private static final String _EQUALS = " = ";
    private static final String _AND = " AND\r\n";
    private static final String _IS_NULL = " IS NULL\r\n";
    private static final String _WHEN = "\tWHEN\r\n";
    private static final String _THEN = "\t\tTHEN ";
    private static final String _NEW_LINE = "\r\n";
    private static final String _TAB = "\t\t ";
    /**
     *
     * Use the timestamp value to determine what is the header will be displayed on the list.
     */
    private static final String FUNCTION_CLASSIFICATION = "CAST(\r\n" +
        "\tCASE\r\n" +
            "\tWHEN\r\n" +
            "\t\t ? IS NULL\r\n" +
            "\t\tTHEN "+ Timeline.NO_DATE +_NEW_LINE +
            _WHEN +
            _TAB + FUNCTION_YEAR + _IS_NULL +
            _THEN + Timeline.NO_DATE + _NEW_LINE +
            _WHEN +
            _TAB + FUNCTION_MONTH + _IS_NULL +
            _THEN + Timeline.NO_DATE + _NEW_LINE +
            _WHEN +
            _TAB + FUNCTION_WEEK + _IS_NULL +
            _THEN + Timeline.NO_DATE + _NEW_LINE +
            _WHEN +
            _TAB + FUNCTION_DAY_OF_YEAR + _IS_NULL +
            _THEN + Timeline.NO_DATE + _NEW_LINE +
            _WHEN +
            _TAB + FUNCTION_DAY_OF_YEAR + _EQUALS + COLUMN_TODAY + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.TODAY + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_YESTERDAY + " > 0 AND\r\n" +
            _TAB + FUNCTION_DAY_OF_YEAR + _EQUALS + COLUMN_YESTERDAY + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.YESTERDAY + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_YESTERDAY + " = 0 AND\r\n" +
            _TAB + FUNCTION_DAY_OF_YEAR + " = strftime('%j', 'now', 'start of year', '-1 day') AND\r\n" +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_LAST_YEAR + _NEW_LINE +
            _THEN + Timeline.YESTERDAY + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " > 0 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_THIS_WEEK + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.THIS_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " = 0 AND\r\n" +
            _TAB + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + " = -1 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_THIS_WEEK + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.THIS_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " = 0 AND\r\n" +
            _TAB + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + " = -1 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_LAST_WEEK_OF_LAST_YEAR + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_LAST_YEAR + _NEW_LINE +
            _THEN + Timeline.THIS_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " = 0 AND\r\n" +
            _TAB + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + " = -2 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_THIS_WEEK + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.THIS_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " > 1 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_LAST_WEEK + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.LAST_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " = 1 AND\r\n" +
            _TAB + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + " = -1 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_LAST_WEEK + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.LAST_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " = 1 AND\r\n" +
            _TAB + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + " = -1 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_LAST_WEEK_OF_LAST_YEAR + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_LAST_YEAR + _NEW_LINE +
            _THEN + Timeline.LAST_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " = 0 AND\r\n" +
            _TAB + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + " = -2 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_LAST_WEEK + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.LAST_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " = 0 AND\r\n" +
            _TAB + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + " = -2 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_LAST_WEEK_OF_LAST_YEAR + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_LAST_YEAR + _NEW_LINE +
            _THEN + Timeline.LAST_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_THIS_WEEK + " = 0 AND\r\n" +
            _TAB + COLUMN_PENULTIMATE_WEEK_OF_LAST_YEAR + " = -1 AND\r\n" +
            _TAB + FUNCTION_WEEK + _EQUALS + COLUMN_LAST_WEEK_OF_LAST_YEAR + " -1 AND\r\n" +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_LAST_YEAR + _NEW_LINE +
            _THEN + Timeline.LAST_WEEK + _NEW_LINE +
            _WHEN +
            _TAB + FUNCTION_MONTH + _EQUALS + COLUMN_THIS_MONTH + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.THIS_MONTH + _NEW_LINE +
            _WHEN +
            _TAB + COLUMN_LAST_MONTH + " > 0 AND\r\n" +
            _TAB + FUNCTION_MONTH + _EQUALS + COLUMN_LAST_MONTH + _AND +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.LAST_MONTH + _NEW_LINE +
            _WHEN +
            _TAB+ COLUMN_LAST_MONTH + " = 0 AND\r\n" +
            _TAB+ FUNCTION_MONTH + " = '12' AND\r\n" +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_LAST_YEAR + _NEW_LINE +
            _THEN + Timeline.LAST_MONTH + _NEW_LINE +
            _WHEN +
            _TAB + FUNCTION_YEAR + _EQUALS + COLUMN_THIS_YEAR + _NEW_LINE +
            _THEN + Timeline.THIS_YEAR + _NEW_LINE +
            "\tELSE\r\n" +
            _TAB + FUNCTION_YEAR +
            " END AS TEXT) ";

    //endregion

    //region Members

    private String[] mProjection;

    /**
     * Both the model name and the timestamp field are required by checkRequiredFields; the other
     * names fall back to defaults when empty.
     */
    private String mTimestampField;
    private String mModelName;
    private String mEntryTypeFieldName;
    private String mEntryItemValue;
    private String mTimelineHeaderValue;
    private boolean mIsHeaderIncluded;
    private boolean mIsValuesIncluded;
    private String mTimelineClassification;
    //endregion

    //region Public API

    /**
     * Build the final String query using the provided parameters.
     * @return the final query related with the builder.
     */
    public String build() {
        // Fails fast with IllegalArgumentException before any SQL is assembled.
        checkRequiredFields();

        StringBuilder builder = new StringBuilder();
        if (mIsHeaderIncluded) {
            // Header rows are one row per classification, typed with the header value.
            builder.append(createCategoryQuery());
        }
        if (mIsHeaderIncluded && mIsValuesIncluded) {
            // UNION drops rows that are exact duplicates across both selects; headers and items
            // never collide because their type column differs.
            builder.append(" UNION ");
        }
        if (mIsValuesIncluded) {
            builder.append(createClassifiedRowsQuery());
        }

        // Newest first. Sorting by type as a second key only matters when both parts are present,
        // so that a header comes before an item with an equal timestamp.
        builder.append(" ORDER BY ");
        builder.append(mTimestampField);
        builder.append(" DESC ");

        if (mIsHeaderIncluded && mIsValuesIncluded) {
            builder.append(", ");
            builder.append(getValue(mEntryTypeFieldName, DEFAULT_TYPE_FIELD_NAME));
            builder.append(" ASC ");
        }
        return builder.toString();
    }

    /**
     * Set the name of the data model.
     * @param modelName name of the DataModel related with de timeline.
     * @return instance of the builder.
     */
    public TimelineQueryBuilder setModelName(String modelName) {
        this.mModelName = modelName;
        return this;
    }

    /**
     * Set the data projection in the final query. If no projection is settled a the '*' will be
     * used on the query creation.
     * @param projection the array with data included on the query. If this field is not set, '*'
     *                   will be applied by default.
     * @return instance of the builder.
     */
    public TimelineQueryBuilder setProjection(String[] projection) {
        this.mProjection = projection;
        return this;
    }

    /**
     * Set the timestamp field name.
     * @param timestampField the name of the field with the date information.
     * @return instance of the builder.
     */
    public TimelineQueryBuilder setTimestampField(String timestampField) {
        this.mTimestampField = timestampField;
        return this;
    }

    /**
     * Set the classification field name. If no classification name is settled, the
     * 'classification' will be set by default
     * @param timelineClassification the name of the field with the classification information.
     * @return instance of the builder.
     */
    public TimelineQueryBuilder setTimelineClassificationFieldName(String timelineClassification) {
        this.mTimelineClassification = timelineClassification;
        return this;
    }

    /**
     * Set the field name which contains the timeline type. If no field name will be set, the
     * 'type' value will be considered by default.
     * @param entryTypeFieldName the name of the field with the type information.
     * @return instance of the builder.
     */
    public TimelineQueryBuilder setEntryTypeFieldName(String entryTypeFieldName) {
        this.mEntryTypeFieldName = entryTypeFieldName;
        return this;
    }

    /**
     * Set the integer representation value for the field represented as item of the timeline. If
     * no integer value is set. The {@link #ITEM_DEFAULT_VALUE} is applied instead.
     * @param item the integer representation of the field as item (from 0 to Max integer).
     * @return instance of the builder.
     */
    public TimelineQueryBuilder setEntryItemValue (String item) {
        this.mEntryItemValue = item;
        return this;
    }

    /**
     * Set the integer representation value for the field represented as Timeline {@literal header}
     * . If no integer value is set. The {@link #TIMELINE_HEADER_DEFAULT_VALUE} is applied instead.
     * @param timelineHeader the integer representation of the field as item (from 0 to Max integer)
     * @return the instance of the builder.
     */
    public TimelineQueryBuilder setTimelineHeaderValue (String timelineHeader) {
        this.mTimelineHeaderValue = timelineHeader;
        return this;
    }

    /**
     * Settings allowing to include the timeline headers on the query. If both: header and values
     * are not included, the builder will throw {@link IllegalArgumentException}.
     * @param isIncluded a boolean value indicating if the headers have to be included on the query
     *                   or not.
     * @return instance of the builder.
     */
    public TimelineQueryBuilder setIsHeaderIncluded(boolean isIncluded) {
        this.mIsHeaderIncluded = isIncluded;
        return this;
    }

    /**
     * Settings allowing to include the timeline item values on the query. If both: header and
     * values are not included, the builder will throw {@link IllegalArgumentException}.
     * @param isIncluded a boolean value indicating if the values has to be included on the query
     *                   or not.
     * @return instance of the builder.
     */
    public TimelineQueryBuilder setIsValuesIncluded(boolean isIncluded) {
        this.mIsValuesIncluded = isIncluded;
        return this;
    }

    //endregion

    //region Private API

    private void checkRequiredFields() {
        // TextUtils.isEmpty treats null and "" alike, so either value is rejected.
        if(TextUtils.isEmpty(this.mModelName)) {
            throw new IllegalArgumentException("Model name must be not empty!");
        }
        if (TextUtils.isEmpty(this.mTimestampField)) {
            throw new IllegalArgumentException("Timestamp field name must be not empty!");
        }
        // Without either part the query would start directly with ORDER BY and be invalid SQL.
        if (!mIsHeaderIncluded && !mIsValuesIncluded) {
            throw new IllegalArgumentException("You must include the header or the values!");
        }
    }

    /**
     * Always ends in a comma because the classification column is appended right after; for
     * example, {"a","b"} gives "a,b,". A null or empty array selects every column.
     */
    private String getQueryProjection() {
        StringBuilder builder = new StringBuilder();
        if (mProjection == null || mProjection.length == 0) {
            builder.append(" *, ");
        } else {
            for (String projection : mProjection) {
                builder.append(projection);
                builder.append(",");
            }
        }
        return builder.toString();
    }

    private String getClassificationField() {
        // Plain text substitution replaces every '?' in the CASE, including those inside the
        // FUNCTION_ constants.
        String source  = FUNCTION_CLASSIFICATION.replace("?", mModelName + "." + mTimestampField);
        String alias = getValue(mTimelineClassification, DEFAULT_CLASSIFICATION_FIELD_NAME);
        return source + " AS " + alias;
    }

    private String getTypeField(String typeValue) {
        String alias = getValue(mEntryTypeFieldName, DEFAULT_TYPE_FIELD_NAME);
        return typeValue + " AS " + alias;
    }

    /**
     * Empty or null falls back to the default, so an empty string can never become a column alias.
     */
    private String getValue(String value, String defaultValue) {
        return (TextUtils.isEmpty(value)) ? defaultValue : value;
    }

    /**
     * Shape: SELECT projection, classification AS alias, typeValue AS typeAlias FROM model LEFT
     * JOIN (date info). The type is a literal, so every row of one select carries the same type.
     */
    private String createQuery(String typeValue) {
        StringBuilder builder = new StringBuilder();
        builder.append(" SELECT ");
        builder.append(getQueryProjection());
        builder.append(getClassificationField());
        builder.append(", ");
        builder.append(getTypeField(typeValue));
        builder.append(" FROM ");
        builder.append(mModelName);
        builder.append(" LEFT JOIN ");
        builder.append(CURRENT_DATE_INFO);

        return builder.toString();
    }

    /**
     * The inner select is ordered by timestamp ascending before the GROUP BY collapses it to one
     * row per classification. The group is keyed on the classification alias, defaulted when the
     * setter is not called.
     */
    private String createCategoryQuery() {
        String typeValue = getValue(mTimelineHeaderValue, TIMELINE_HEADER_DEFAULT_VALUE);
        StringBuilder builder = new StringBuilder();
        if (mIsHeaderIncluded) {
            builder.append(" SELECT * FROM (");
            builder.append(createQuery(typeValue));
            builder.append(" ORDER BY ");
            builder.append(mTimestampField);
            builder.append(" ASC) ");
            builder.append(" GROUP BY ");
            builder.append(getValue(mTimelineClassification, DEFAULT_CLASSIFICATION_FIELD_NAME));
        }
        return builder.toString();
    }

    /**
     * Item rows: every row of the model, tagged with the item type value.
     */
    private String createClassifiedRowsQuery() {
        String typeValue = getValue(mEntryItemValue, ITEM_DEFAULT_VALUE);
        return createQuery(typeValue);
    }

    //endregion
}
