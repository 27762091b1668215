/*
 * Converts one reflected field between a Java object and a SQLite row, ContentValues or a Parcel.
 * Built-in adapters cover numbers, booleans and strings; getAdapter finds them by the field's type
 * name and otherwise builds an enum or nested-entity adapter for that field. The public from and
 * to methods get or set the field through reflection and call the typed get and put hooks, so each
 * subclass only converts values. getColumnDeclaration gives the SQL text for the column in CREATE
 * TABLE.
 */
package com.velnenor.androidapp.common.model.hibernate;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.velnenor.androidapp.common.model.hibernate.annotations.Column;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public abstract class FieldAdapter<T> {

    /**
     * Values are read with getInt and narrowed, so a stored 300 comes back as (byte) 44.
     */
    public static FieldAdapter<Byte> BYTE = new FieldAdapter<Byte>() {
        @Override
        protected Byte get(Cursor cursor, int pos) {
            return null != cursor ? (byte) cursor.getInt(pos) : null;
        }

        @Override
        protected Byte get(ContentValues contentValues, String key) {
            return contentValues.getAsByte(key);
        }

        @Override
        protected void put(Byte value, ContentValues contentValues, String key) {
            contentValues.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };
    /**
     * Narrowed from getInt like BYTE, so 70000 reads back as (short) 4464.
     */
    public static FieldAdapter<Short> SHORT = new FieldAdapter<Short>() {
        @Override
        protected Short get(Cursor cursor, int pos) {
            return null != cursor ? (short) cursor.getInt(pos) : null;
        }

        @Override
        protected Short get(ContentValues contentValues, String key) {
            return contentValues.getAsShort(key);
        }

        @Override
        protected void put(Short value, ContentValues contentValues, String key) {
            contentValues.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };
    public static FieldAdapter<Integer> INTEGER = new FieldAdapter<Integer>() {
        @Override
        protected Integer get(Cursor cursor, int pos) {
            return null != cursor ? cursor.getInt(pos) : null;
        }

        @Override
        protected Integer get(ContentValues contentValues, String key) {
            return contentValues.getAsInteger(key);
        }

        @Override
        protected void put(Integer value, ContentValues contentValues, String key) {
            contentValues.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };
    public static FieldAdapter<Long> LONG = new FieldAdapter<Long>() {
        @Override
        protected Long get(Cursor cursor, int pos) {
            return null != cursor ? cursor.getLong(pos) : null;
        }

        @Override
        protected Long get(ContentValues contentValues, String key) {
            return contentValues.getAsLong(key);
        }

        @Override
        protected void put(Long value, ContentValues contentValues, String key) {
            contentValues.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };
    public static FieldAdapter<Float> FLOAT = new FieldAdapter<Float>() {
        @Override
        protected Float get(Cursor cursor, int pos) {
            return null != cursor ? cursor.getFloat(pos) : null;
        }

        @Override
        protected Float get(ContentValues contentValues, String key) {
            return contentValues.getAsFloat(key);
        }

        @Override
        protected void put(Float value, ContentValues contentValues, String key) {
            contentValues.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_FLOAT;
        }
    };
    public static FieldAdapter<Double> DOUBLE = new FieldAdapter<Double>() {
        @Override
        protected Double get(Cursor cursor, int pos) {
            return null != cursor ? cursor.getDouble(pos) : null;
        }

        @Override
        protected Double get(ContentValues contentValues, String key) {
            return contentValues.getAsDouble(key);
        }

        @Override
        protected void put(Double value, ContentValues contentValues, String key) {
            contentValues.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_FLOAT;
        }
    };
    /**
     * Kept in an INTEGER column; on read any value above zero is true, so 1 gives true and 0 gives
     * false.
     */
    public static FieldAdapter<Boolean> BOOLEAN = new FieldAdapter<Boolean>() {
        @Override
        protected Boolean get(Cursor cursor, int pos) {
            return null != cursor ? cursor.getInt(pos) > 0 : Boolean.FALSE;
        }

        @Override
        protected Boolean get(ContentValues contentValues, String key) {
            return contentValues.getAsBoolean(key);
        }

        @Override
        protected void put(Boolean value, ContentValues contentValues, String key) {
            contentValues.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_INTEGER;
        }
    };

    public static FieldAdapter<String> STRING = new FieldAdapter<String>() {
        @Override
        protected String get(Cursor cursor, int pos) {
            return null != cursor ? cursor.getString(pos) : null;
        }

        @Override
        protected String get(ContentValues contentValues, String key) {
            return contentValues.getAsString(key);
        }

        @Override
        protected void put(String value, ContentValues contentValues, String key) {
            contentValues.put(key, value);
        }

        @Override
        public String getColumnType() {
            return COLUMN_STRING;
        }
    };

    /**
     * Keyed by Class.getName(), which is "int" for int.class and "java.lang.Integer" for
     * Integer.class, so both spellings are registered below.
     */
    private static final Map<String, FieldAdapter<?>> mAdapterMap = new HashMap<>();

    private static final String COLUMN_STRING = "TEXT";
    private static final String COLUMN_FLOAT = "REAL";
    private static final String COLUMN_INTEGER = "INTEGER";

    static {
        // Each primitive and its wrapper map to the same adapter; enum and Entity types are not
        // listed because getAdapter builds those per field.
        mAdapterMap.put(Boolean.class.getName(), BOOLEAN);
        mAdapterMap.put(boolean.class.getName(), BOOLEAN);
        mAdapterMap.put(Byte.class.getName(), BYTE);
        mAdapterMap.put(byte.class.getName(), BYTE);
        mAdapterMap.put(Double.class.getName(), DOUBLE);
        mAdapterMap.put(double.class.getName(), DOUBLE);
        mAdapterMap.put(Float.class.getName(), FLOAT);
        mAdapterMap.put(float.class.getName(), FLOAT);
        mAdapterMap.put(Integer.class.getName(), INTEGER);
        mAdapterMap.put(int.class.getName(), INTEGER);
        mAdapterMap.put(Long.class.getName(), LONG);
        mAdapterMap.put(long.class.getName(), LONG);
        mAdapterMap.put(Short.class.getName(), SHORT);
        mAdapterMap.put(short.class.getName(), SHORT);
        mAdapterMap.put(String.class.getName(), STRING);
    }

    /**
     * Private, so only the classes nested in this file can extend it.
     */
    private FieldAdapter() {
        // Do nothing
    }

    /**
     * Typed hooks: read a non-null column at pos, read a key from ContentValues, or write a value
     * the callers have already checked for null.
     */
    protected abstract T get(Cursor cursor, int pos);

    protected abstract T get(ContentValues contentValues, String key);

    protected abstract void put(T value, ContentValues contentValues, String key);

    public abstract String getColumnType();

    /**
     * A missing column (index -1) or SQL NULL sets the field to null; for a primitive field
     * Field.set rejects null with IllegalArgumentException, which toObject prints, leaving the old
     * value. A null cursor leaves the field untouched.
     */
    public void fromCursor(Object base, Field field, Cursor cursor, String label) {
        if (null != cursor) {
            final int idx = cursor.getColumnIndex(label);

            toObject(idx >= 0 && !cursor.isNull(idx) ? get(cursor, idx) : null, base, field);
        }
    }

    /**
     * An absent key sets the field to null; a present key goes through the typed get, even when it
     * maps to null.
     */
    public void fromContentValue(Object base, Field field, ContentValues value, String label) {
        toObject(value.containsKey(label) ? get(value, label) : null, base, field);
    }

    /**
     * Reads the next value in sequence, so fields must be read in the order toParcel wrote them;
     * ParcelableCreator keeps this by walking one list for both.
     */
    public void fromParcel(Object base, Field field, Parcel parcel) {
        toObject(get(parcel), base, field);
    }

    /**
     * A null value is written as an explicit NULL so the key is still present.
     */
    public void toContentValue(Object base, Field field, ContentValues value, String label) {
        T t = fromObject(base, field);
        if (null == t) {
            value.putNull(label);
        } else {
            put(t, value, label);
        }
    }

    public void toParcel(Object base, Field field, Parcel parcel, int flags) {
        put(fromObject(base, field), parcel, flags);
    }

    public String getColumnDeclaration(Field field, String label) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(label).append(" ").append(getColumnType());
        if (!field.getAnnotation(Column.class).nullable() || field.getType().isPrimitive()) {
            buffer.append(" NOT NULL");
        }
        return buffer.toString();
    }

    /**
     * Returns the field's value, boxed for primitives; reflection errors are printed and give
     * null, which toContentValue stores as NULL.
     */
    protected T fromObject(Object base, Field field) {
        try {
            return (T) field.get(base);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void toObject(Object obj, Object holder, Field field) {
        try {
            field.set(holder, obj);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parcel.readValue and writeValue tag each value with its type, so boxed numbers, booleans,
     * strings and null round-trip.
     */
    protected T get(Parcel parcel) {
        return (T) parcel.readValue(FieldAdapter.class.getClassLoader());
    }

    protected void put(T t, Parcel parcel, int flags) {
        parcel.writeValue(t);
    }

    /**
     * Exact type name first, then a new enum or Entity adapter for the field's class; any other
     * type gets null.
     */
    public static FieldAdapter<?> getAdapter(Field field) {
        FieldAdapter<?> adapter = mAdapterMap.get(field.getType().getName());

        if (null == adapter) {
            if (field.getType().isEnum()) {
                adapter = new EnumFieldAdapter(field.getType());
            } else if (Entity.class.isAssignableFrom(field.getType())) {
                adapter = new EntityFieldAdapter(field.getType());
            }
        }

        return adapter;
    }

    /**
     * Stores an enum as name() in a TEXT column and restores it with Enum.valueOf, so renaming a
     * constant makes rows holding the old name throw IllegalArgumentException on load.
     */
    public static class EnumFieldAdapter<T extends Enum<T>> extends FieldAdapter<T> {

        private final Class<T> mType;

        public EnumFieldAdapter(Class<T> type) {
            mType = type;
        }

        @Override
        protected T get(Cursor cursor, int pos) {
            return null != cursor ? Enum.valueOf(mType, cursor.getString(pos)) : null;
        }

        @Override
        protected T get(ContentValues contentValues, String key) {
            final String name = contentValues.getAsString(key);
            return null != name ? Enum.valueOf(mType, name) : null;
        }

        @Override
        protected void put(T value, ContentValues contentValues, String key) {
            contentValues.put(key, value.name());
        }

        @Override
        public String getColumnType() {
            return COLUMN_STRING;
        }
    }

    /**
     * Flattens a nested Entity into the parent's row: each nested column is named label + "__" +
     * its own name, so a field address with a city column is stored as address__city. In a Parcel
     * the nested object is written whole with writeParcelable.
     */
    public static class EntityFieldAdapter<T extends Entity> extends FieldAdapter<T> {

        private final Class<T> mType;

        public EntityFieldAdapter(Class<T> type) {
            mType = type;
        }

        @Override
        protected T get(Cursor cursor, int pos) {
            return null;
        }

        @Override
        public void fromCursor(Object base, Field field, Cursor cursor, String label) {
            if (null != cursor) {
                Entity entity = ParcelableCreator.newInstance(mType);
                // Nested entity columns are stored with the "__" prefix
                entity.readFromCursor(cursor, label + "__");
                toObject(entity, base, field);
            }
        }

        @Override
        public String getColumnDeclaration(Field field, String label) {
            return ((T) ParcelableCreator.newInstance(mType)).getCreator()
                    .getColumnDeclaration(label + "__");
        }

        @Override
        protected T get(ContentValues contentValues, String key) {
            T entity = (T) ParcelableCreator.newInstance(mType);
            entity.readFromContentValue(contentValues, key + "__");
            return entity;
        }

        @Override
        public void fromContentValue(Object base, Field field, ContentValues value, String label) {
            // Nested entity columns are stored with the "__" prefix, so the plain label is absent.
            toObject(get(value, label), base, field);
        }

        @Override
        protected T get(Parcel parcel) {
            return (T) parcel.readParcelable(mType.getClassLoader());
        }

        @Override
        public void toContentValue(Object base, Field field, ContentValues value, String label) {
            T t = (T) fromObject(base, field);
            if (null != t) {
                put(t, value, label);
            }
        }

        @Override
        protected void put(T t, ContentValues contentValues, String key) {
            t.writeToContentValue(contentValues, key + "__");
        }

        @Override
        protected void put(T t, Parcel parcel, int flags) {
            parcel.writeParcelable(t, flags);
        }

        @Override
        public String getColumnType() {
            return null;
        }
    }
}
