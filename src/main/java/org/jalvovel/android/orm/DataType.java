/*
 * Column types that table definitions write out by name.
 */
package org.jalvovel.android.orm;

public enum DataType {

    BLOB,
    CHAR,
    DOUBLE,
    FLOAT,
    INTEGER,
    NVARCHAR,
    TEXT,
    VARCHAR
}
