package com.raltatia.sdk.framework;

/**
 * The kinds of database failure the SDK tells apart for its repair.
 */
enum TUDBError {
    NOT_DB_ERROR, DB_DISK_FULL, DB_DISK_IO_ERROR, DB_DISK_MALFORMED, DB_CANTOPEN, DB_READ_ONLY, DB_LOCKED,
    DB_SQL_CONSTRAINT_EXCEPTION, DB_SQL_EXCEPTION
}
