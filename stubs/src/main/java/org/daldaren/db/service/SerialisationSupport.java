package org.daldaren.db.service;

import org.daldaren.db.Resource;
import org.daldaren.db.exception.DatabaseException;

/**
 * Stand-in for the database's SerialisationSupport service: resources and their int transient ids.
 */
public interface SerialisationSupport {

    int getTransientId(Resource resource) throws DatabaseException;

    Resource getResource(int transientId) throws DatabaseException;

}
