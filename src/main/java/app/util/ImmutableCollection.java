/*
 * Base for read-only collections: every mutator throws UnsupportedOperationException, and
 * subclasses supply iteration, size, contains and copyInto. toArray builds its result either by
 * copying a slice of a subclass's backing array or by sizing an array and letting copyInto fill
 * it.
 */
package app.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Spliterator;
import java.util.Spliterators;

public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
  private static final Object[] EMPTY_ARRAY = new Object[0];

  ImmutableCollection() {
  }

  @Override
  public final boolean add(Object obj) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean addAll(Collection collection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void clear() {
    throw new UnsupportedOperationException();
  }

  /**
   * A subclass that returns a non-null backing array must override this and getStart, because
   * toArray then calls both.
   */
  int getEnd() {
    throw new UnsupportedOperationException();
  }

  int getStart() {
    throw new UnsupportedOperationException();
  }

  Object[] getBackingArray() {
    return null;
  }

  @Override
  public final boolean remove(Object obj) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean removeAll(Collection collection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean retainAll(Collection collection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Spliterator spliterator() {
    return Spliterators.spliterator(this, 1296);
  }

  @Override
  public final Object[] toArray() {
    return toArray(EMPTY_ARRAY);
  }

  @Override
  public final Object[] toArray(Object[] array) {
    Object[] backingArray;
    // A null array throws NullPointerException here, before any work.
    array.getClass();
    int size = size();
    int length = array.length;
    // Too small: copy the backing slice into an array typed like the given one; otherwise make a
    // new array of the same component type with exactly size slots for copyInto to fill.
    if (length < size) {
      backingArray = getBackingArray();
      if (backingArray != null) {
        return Arrays.copyOfRange(backingArray, getStart(), getEnd(), array.getClass());
      }
      if (length != 0) {
        array = Arrays.copyOf(array, 0);
      }
      array = Arrays.copyOf(array, size);
    } else if (length > size) {
      array[size] = null;
    }
    copyInto(array, 0);

    return array;
  }

  @Override
  public abstract boolean contains(Object obj);

  abstract int copyInto(Object[] array, int offset);
}
