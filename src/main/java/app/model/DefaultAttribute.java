/*
 * Immutable Attribute that keeps the four constructor values and returns each from its getter
 * exactly as given.
 */
package app.model;

/**
 * The Attribute that Attribute.create and createWithCallback build.
 */
class DefaultAttribute extends Attribute {

  private final Integer code;
  private final Object value;
  private final Kind kind;
  private final Callback callback;

  /**
   * No argument is checked, so a null callback or value comes straight back from its getter.
   */
  DefaultAttribute(Integer code, Object value, Kind kind, Callback callback) {
    this.code = code;
    this.value = value;
    this.kind = kind;
    this.callback = callback;
  }

  @Override
  public Callback getCallback() {
    return callback;
  }

  @Override
  public Kind getKind() {
    return kind;
  }

  @Override
  public Integer getCode() {
    return code;
  }

  @Override
  public Object getValue() {
    return value;
  }
}
