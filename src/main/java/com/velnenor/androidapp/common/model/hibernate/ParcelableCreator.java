/*
 * Builds, once per entity class, the ordered list of @Column fields with their adapters, then uses
 * it for every conversion: Parcel, ContentValues, Cursor and the CREATE TABLE column text. @Id
 * fields are moved to the front; a single key gets an inline PRIMARY KEY, while several produce a
 * trailing composite clause. Parcel writing and reading walk the same list, so both sides see
 * fields in the same order.
 */
package com.velnenor.androidapp.common.model.hibernate;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.GeneratedValue;
import com.velnenor.androidapp.common.model.hibernate.annotations.GenerationType;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParcelableCreator<T> implements Parcelable.Creator<T> {

    private final Class<T> mType;

    private final ArrayList<FieldData> mFieldList;

    private final boolean mIsCompositeKey;

    private final GenerationType mGenerationType;

    public ParcelableCreator(Class<T> type) {
        mType = type;
        mFieldList = new ArrayList<>();

        int primaryKeyCount = 0;

        GenerationType generationType = GenerationType.NONE;

        for (Field field : getDeclaredFields(mType)) {
            if (null != field.getAnnotation(Column.class)) {
                // Lets the adapters read and write private fields through reflection.
                field.setAccessible(true);

                String name = getColumnName(field);
                Id key = field.getAnnotation(Id.class);
                FieldData columnData = new FieldData(name, field,
                        FieldAdapter.getAdapter(field), null != key);

                if (null != key) {
                    primaryKeyCount++;
                    mFieldList.add(0, columnData);

                    GeneratedValue gen = field.getAnnotation(GeneratedValue.class);
                    if (null != gen) {
                        generationType = gen.strategy();
                    }
                } else {
                    mFieldList.add(columnData);
                }
            }
        }

        mGenerationType = generationType;
        mIsCompositeKey = primaryKeyCount > 1;
    }

    public Field[] getDeclaredFields(Class clazz) {

        List<Field> fieldList = new ArrayList<>();
        Field[] fields = clazz.getDeclaredFields();
        Class superClazz = clazz.getSuperclass();
        Collections.addAll(fieldList, fields);

        if (superClazz != null) {
            Field[] supClassFields = getDeclaredFields(superClazz);

            if (supClassFields.length > 0) {
                Collections.addAll(fieldList, supClassFields);
            }
        }

        return fieldList.toArray(new Field[fieldList.size()]);
    }

    public String getColumnDeclaration() {
        StringBuilder builder = new StringBuilder();

        for (FieldData field : mFieldList) {

            if (builder.length() > 0) {
                builder.append(", ");
            }

            builder.append(field.adapter.getColumnDeclaration(field.field, field.name));

            if (!mIsCompositeKey && field.isPrimaryKey) {

                builder.append(" PRIMARY KEY");

                switch (mGenerationType) {
                    case AUTO:
                        builder.append(" AUTOINCREMENT");
                        break;

                    default:
                        break;
                }
            }
        }

        if (mIsCompositeKey) {
            builder.append(getCompositeKey());
        }

        return builder.toString();
    }

    public String getColumnDeclaration(String prefix) {
        StringBuilder builder = new StringBuilder();

        for (FieldData field : mFieldList) {

            if (builder.length() > 0) {
                builder.append(", ");
            }

            builder.append(prefix).append(field.name).append(" ").append(field.adapter.getColumnType());
            if (!field.field.getAnnotation(Column.class).nullable() || field.field.getType().isPrimitive()) {
                builder.append(" NOT NULL");
            }

        }

        return builder.toString();
    }

    @Override
    public T createFromParcel(Parcel source) {
        T t = newInstance();

        fromParcel(t, source);

        return t;
    }

    public void fromParcel(Object obj, Parcel parcel) {
        for (FieldData field : mFieldList) {
            field.adapter.fromParcel(obj, field.field, parcel);
        }
    }

    public void fromCursor(Object obj, Cursor cursor, String prefix) {
        for (FieldData field : mFieldList) {
            // prefix + field.name is the full label, so prefix "address__" and field city give
            // address__city.
            field.adapter.fromCursor(obj, field.field, cursor, prefix + field.name);
        }
    }

    public void fromContentValue(Object obj, ContentValues contentValues, String prefix) {
        for (FieldData field : mFieldList) {
            field.adapter.fromContentValue(obj, field.field, contentValues, prefix + field.name);
        }
    }

    public void toContentValue(Object obj, ContentValues contentValues, String prefix) {
        for (FieldData field : mFieldList) {
            // Nested entity fields extend the prefix again, so deeper nesting gives labels like
            // a__b__c.
            field.adapter.toContentValue(obj, field.field, contentValues, prefix + field.name);
        }
    }

    public void toParcel(Object obj, Parcel parcel, int flags) {
        for (FieldData field : mFieldList) {
            field.adapter.toParcel(obj, field.field, parcel, flags);
        }
    }

    private String getCompositeKey() {
        StringBuilder builder = new StringBuilder();

        for (FieldData field : mFieldList) {

            if (field.isPrimaryKey) {

                if (0 == builder.length()) {
                    builder.append(", PRIMARY KEY (");
                } else {
                    builder.append(", ");
                }

                builder.append(field.name);
            }
        }
        if (builder.length() > 0) {
            builder.append(")");
        }

        return builder.toString();
    }

    @Override
    public T[] newArray(int size) {
        // Makes an array of the runtime entity class, so the array type matches T.
        return (T[]) Array.newInstance(mType, size);
    }

    private T newInstance() {
        return newInstance(mType);
    }

    /**
     * getConstructor finds only public constructors; any failure is printed and null is returned.
     */
    public static <T> T newInstance(Class<T> type) {
        T t = null;

        try {
            Constructor<T> ctor = type.getConstructor();
            ctor.setAccessible(true);
            t = ctor.newInstance();
        } catch (IllegalArgumentException | InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }

        return t;
    }

    private String getColumnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        String label = null;
        if (null != column) {
            if (TextUtils.isEmpty(column.name())) {
                label = field.getName();
            } else {
                label = column.name();
            }
        }

        return label;
    }

    /**
     * One mapped column: its label, the reflected field, the adapter chosen for its type, and
     * whether it is part of the key.
     */
    public static class FieldData {
        public final String name;

        public final Field field;

        public final FieldAdapter<?> adapter;

        public final boolean isPrimaryKey;

        FieldData(String name, Field field, FieldAdapter<?> adapter, boolean isPrimaryKey) {
            this.name = name;
            this.field = field;
            this.adapter = adapter;
            this.isPrimaryKey = isPrimaryKey;
        }
    }
}
