package com.telrevio.dao;

import java.util.List;

/**
 * Common operations of the table DAOs handed out by DaoFactory; T is the annotated model, PK the
 * type of its @Id column.
 */
public interface IBaseDAO<T, PK> {

	/**
	 * Returns the new row id, or -1 when the row was not written.
	 */
	long insert(T entity);

	/**
	 * Returns the number of rows changed.
	 */
	int update(T entity);

	int delete(PK id);

	T query(PK id);

	List<T> query(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit);

	List<T> queryByField(String field, Object value, String orderBy);

	List<T> queryAll(String orderBy);
}
