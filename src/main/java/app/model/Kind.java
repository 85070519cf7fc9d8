/*
 * Lists the kinds an Attribute can have; DEFAULT is the only one.
 */
package app.model;

/**
 * The kind of an Attribute.
 */
public enum Kind {
  DEFAULT
}
