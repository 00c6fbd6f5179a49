package org.daldaren.db.exception;

/**
 * Stand-in for the database's checked DatabaseException.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }

}
