/*
 * Abstract attribute exposing a callback, kind, code and value; both static factories build a
 * DefaultAttribute with Kind.DEFAULT, leaving the callback null unless one is passed.
 */
package app.model;

public abstract class Attribute {

  public abstract Callback getCallback();

  public abstract Kind getKind();

  public abstract Integer getCode();

  public abstract Object getValue();


  public static Attribute create(Object value) {
    Callback callback = null;
    return new DefaultAttribute(null, value, Kind.DEFAULT, callback);
  }

  public static Attribute createWithCallback(Object value, Callback callback) {
    return new DefaultAttribute(null, value, Kind.DEFAULT, callback);
  }
}
