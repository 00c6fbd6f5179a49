package org.daldaren.db.service;

import org.daldaren.db.Resource;

/**
 * Stand-in for the database's XSupport service: told of statements an import dropped.
 */
public interface XSupport {

    void importedInverseDropped(Resource subject, Resource predicate, Resource object);

}
