package app.model;

/**
 * The optional callback an Attribute carries.
 */
public interface Callback {
}
