package com.obroro.xiaoyi.model;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * Base of the records kept in the local database by Sugar ORM: one table per subclass, one column
 * per field.
 */
public abstract class Position extends SugarRecord implements Serializable {
}
