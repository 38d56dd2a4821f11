/*
 * Generates and runs SQLite CREATE TABLE statements from annotations: createTablesByClasses
 * executes one statement per class in array order, getCreateTableSql builds it from the fields
 * getColumnFields collects, and getColumnType picks each column's SQL type. IF NOT EXISTS leaves
 * an existing table as it is.
 */
package com.telrevio.sqlite;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tables of the annotated models: one table per @Table class, one column per @Column
 * field, the @Id field as primary key (AUTOINCREMENT when its generator says so).
 */
public class SQLiteHelper {

	public static void createTablesByClasses(SQLiteDatabase db, Class<?>[] clazzs) {
		for (Class<?> clazz : clazzs) {
			db.execSQL(getCreateTableSql(clazz));
		}
	}

	public static String getCreateTableSql(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		// A class without @Table makes getAnnotation return null, which throws
		// NullPointerException here.
		sql.append(clazz.getAnnotation(Table.class).name()).append(" (");
		boolean first = true;
		for (Field field : getColumnFields(clazz)) {
			Column column = field.getAnnotation(Column.class);
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(column.name()).append(' ').append(getColumnType(field, column));
			// A positive length goes after the type, e.g. a String field with column name "nick"
			// and length 20 gives "nick TEXT(20)".
			if (column.length() > 0) {
				sql.append('(').append(column.length()).append(')');
			}
			Id id = field.getAnnotation(Id.class);
			if (id != null) {
				sql.append(" PRIMARY KEY");
				// The generator is compared ignoring case, so "autoincrement" counts too.
				if ("AUTOINCREMENT".equalsIgnoreCase(id.generator())) {
					sql.append(" AUTOINCREMENT");
				}
			}
		}
		return sql.append(')').toString();
	}

	/** The @Column fields of clazz and its superclasses, static ones left out. */
	public static List<Field> getColumnFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Subclass fields come before superclass fields, and the walk stops before Object.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)
						&& !Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String getColumnType(Field field, Column column) {
		// An explicit type in @Column wins over the field's Java type.
		if (column.type().length() > 0) {
			return column.type();
		}
		Class<?> type = field.getType();
		if (type == int.class || type == Integer.class || type == long.class
				|| type == Long.class || type == short.class || type == byte.class
				|| type == boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class
				|| type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		return "TEXT";
	}
}
