/*
 * Generic table access by reflection: a subclass fixes T through its generic superclass, and the
 * constructor reads T's @Table name, its @Column fields and its @Id field once. Writes turn an
 * entity into ContentValues through createContentValues. Every read goes through the
 * seven-argument query, which builds a fresh T from each cursor row with toEntity. Lookups,
 * updates and deletes by key match the @Id column against the key's String.valueOf text.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.SQLiteHelper;
import com.telrevio.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps the model T to the table named by its @Table, one column per @Column field, by
 * reflection. The key is the @Id field; an @Id with a generator is filled in by SQLite.
 */
public class BaseDAO<T, PK> implements IBaseDAO<T, PK> {

	protected SQLiteOpenHelper sqliteOpenHelper;
	protected String tableName;
	protected Class<T> clazz;
	private List<Field> columnFields;
	private Field idField;
	private String idColumn;

	@SuppressWarnings("unchecked")
	public BaseDAO(SQLiteOpenHelper sqliteOpenHelper) {
		this.sqliteOpenHelper = sqliteOpenHelper;
		// Works only when the DAO is a subclass that names T concretely, as SoftPushDAO does; a
		// plain new BaseDAO has a superclass that is not a ParameterizedType, and the cast throws.
		clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		// T must carry @Table, or getAnnotation returns null and the constructor throws.
		tableName = clazz.getAnnotation(Table.class).name();
		columnFields = SQLiteHelper.getColumnFields(clazz);
		// If several fields carry @Id, the last one wins; with none, idField and idColumn stay
		// null.
		for (Field field : columnFields) {
			if (field.isAnnotationPresent(Id.class)) {
				idField = field;
				idColumn = field.getAnnotation(Column.class).name();
			}
		}
	}

	protected SQLiteDatabase getDatabase(boolean writable) {
		return writable ? sqliteOpenHelper.getWritableDatabase() : sqliteOpenHelper
				.getReadableDatabase();
	}

	/**
	 * The values of every column of entity. type 0 is for an insert, where a key that SQLite
	 * generates is left out; any other type is for an update, where the key is never rewritten.
	 */
	protected ContentValues createContentValues(T entity, int type)
			throws IllegalAccessException, SQLException {
		ContentValues values = new ContentValues();
		for (Field field : columnFields) {
			// Example: on insert (type 0), a key marked @Id(generator = "AUTOINCREMENT") is
			// skipped so SQLite assigns it, while a key with an empty generator is written; on
			// update (type 1) the key is skipped either way.
			if (field == idField
					&& (type != 0 || field.getAnnotation(Id.class).generator().length() > 0)) {
				continue;
			}
			String name = field.getAnnotation(Column.class).name();
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Number) {
				// Float and Double go in as double and every other Number as long, so Short and
				// Byte values keep their value.
				if (value instanceof Float || value instanceof Double) {
					values.put(name, ((Number) value).doubleValue());
				} else {
					values.put(name, ((Number) value).longValue());
				}
			} else if (value instanceof byte[]) {
				values.put(name, (byte[]) value);
			} else {
				values.put(name, value.toString());
			}
		}
		return values;
	}

	@Override
	public long insert(T entity) {
		try {
			// Returns the new row id, or -1 when SQLite rejects the row; reflection errors map to
			// -1 too.
			return getDatabase(true).insert(tableName, null, createContentValues(entity, 0));
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int update(T entity) {
		try {
			// Example: an entity whose key field holds 42 updates the rows whose key column
			// matches the text "42"; returns the count of changed rows, 0 on any exception.
			return getDatabase(true).update(tableName, createContentValues(entity, 1),
					idColumn + " = ?", new String[] { String.valueOf(idField.get(entity)) });
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public int delete(PK id) {
		return getDatabase(true).delete(tableName, idColumn + " = ?",
				new String[] { String.valueOf(id) });
	}

	@Override
	public T query(PK id) {
		List<T> list = query(null, idColumn + " = ?", new String[] { String.valueOf(id) }, null,
				null, null, null);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<T> query(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = getDatabase(false).query(tableName, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				list.add(toEntity(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	@Override
	public List<T> queryByField(String field, Object value, String orderBy) {
		// field is a column name placed straight into the clause; only the value is bound as an
		// argument.
		return query(null, field + " = ?", new String[] { String.valueOf(value) }, null, null,
				orderBy, null);
	}

	@Override
	public List<T> queryAll(String orderBy) {
		return query(null, null, null, null, null, orderBy, null);
	}

	/** One row as a model; columns the cursor does not hold keep the model's defaults. */
	private T toEntity(Cursor cursor) {
		try {
			// T needs an accessible no-argument constructor; otherwise the failure is rethrown
			// unchecked.
			T entity = clazz.newInstance();
			for (Field field : columnFields) {
				int index = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
				if (index < 0) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (type == float.class || type == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else if (type == short.class || type == Short.class) {
					field.set(entity, cursor.getShort(index));
				} else if (type == byte.class || type == Byte.class) {
					// The value is read as an int and narrowed, so values outside -128..127 wrap.
					field.set(entity, (byte) cursor.getInt(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				} else if (type == byte[].class) {
					field.set(entity, cursor.getBlob(index));
				} else {
					// Any other field type is filled from a String, so the field must accept a
					// String or field.set throws.
					field.set(entity, cursor.getString(index));
				}
			}
			return entity;
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
