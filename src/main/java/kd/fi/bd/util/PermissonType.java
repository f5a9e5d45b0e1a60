package kd.fi.bd.util;

/**
 * Permission kinds checked on an entity.
 */
public enum PermissonType {
    NEW
}
