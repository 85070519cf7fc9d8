/*
 * List iterator over positions 0 to size that reads elements through the subclass's elementAt and
 * never changes the list. index is a cursor between elements: next reads and then advances,
 * previous steps back and then reads.
 */
package app.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.NoSuchElementException;

abstract class IndexedListIterator extends UnmodifiableListIterator {
  private final int size;
  private int index;

  protected IndexedListIterator(int size, int index) {
    // index must lie between 0 and size inclusive, or IndexOutOfBoundsException is thrown; index
    // equal to size puts the cursor at the end.
    Preconditions.checkPositionIndex(index, size, "index");
    this.size = size;
    this.index = index;
  }

  @Override
  public final boolean hasNext() {
    return index < size;
  }

  @Override
  public final boolean hasPrevious() {
    return index > 0;
  }

  @Override
  public final Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }

    return elementAt(index++);
  }

  @Override
  public final int nextIndex() {
    return index;
  }

  @Override
  public final Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return elementAt(--index);
  }

  @Override
  public final int previousIndex() {
    return index - 1;
  }

  protected abstract Object elementAt(int i);
}
