package org.daldaren.db.exception;

/**
 * Stand-in for the database's RuntimeDatabaseException: a DatabaseException rethrown unchecked.
 */
public class RuntimeDatabaseException extends RuntimeException {

    public RuntimeDatabaseException(DatabaseException cause) {
        super(cause);
    }

}
