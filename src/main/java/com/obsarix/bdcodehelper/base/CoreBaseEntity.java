package com.obsarix.bdcodehelper.base;

/**
 * Root of the server entities: carries the object id that entity equality is based on.
 */
public class CoreBaseEntity {

    protected String objectId;
}
