/*
 * Array-backed list of objects that grows by about half when full and checks ensureMutable, from
 * AbstractMutableList, before every change. size counts the live elements at the front of array,
 * and slots beyond it are spare capacity. Each mutation increments modCount, which
 * AbstractMutableList can use to detect concurrent modification. EMPTY is one shared instance
 * marked not mutable.
 */
package util.immutable;

import java.util.Arrays;
import java.util.RandomAccess;

public final class ImmutableObjectList<E> extends AbstractMutableList<E> implements RandomAccess{

    /**
     * The static block marks EMPTY as not mutable before it can be handed out, so the shared empty
     * list refuses changes.
     */
    public static final ImmutableObjectList<Object> EMPTY = new ImmutableObjectList<Object>(new Object[0], 0);
    static {
        EMPTY.isMutable = false;
    }

    public E[] array;
    public int size;



    /**
     * The given array is used as is, and size must not exceed its length.
     */
    public ImmutableObjectList(E[] array, int size) {
        this.array = array;
        this.size = size;
    }

    public final void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }
    }

    public final String outOfBoundsMessage(int index) {
        return "Index:" + index + ", Size:" + size;
    }

    @Override
    public Internal.ImmutableList<E> mutableCopyWithCapacity(int capacity) {
        // A capacity below size would drop elements, so it throws; the copy keeps the same size
        // and pads the extra slots with nulls.
        if (capacity < size) {
            throw new IllegalArgumentException();
        }

        E[] array = Arrays.copyOf(this.array, capacity);
        return new ImmutableObjectList<E>(array, size);
    }

    @Override
    public E get(int index) {
        checkIndex(index);
        return array[index];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean add(E e) {
        ensureMutable();

        if (size == array.length) {
            // Growth is size*3/2+1: a full array of 10 becomes 16, and a full zero-length array
            // becomes 1.
            array = Arrays.copyOf(array, size * 3 / 2 + 1);
        }

        array[size++] = e;
        modCount++;
        return true;
    }

    @Override
    public E remove(int index) {
        ensureMutable();
        checkIndex(index);

        E val = array[index];

        // numMoved counts the elements after index; e.g. removing index 1 of 4 shifts 2 elements
        // left by one.
        int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(array, index+1, array, index, numMoved);
        }
        size--;
        modCount++;

        return val;
    }

    @Override
    public E set(int index, E element) {
        ensureMutable();
        checkIndex(index);

        E oldValue = array[index];
        array[index] = element;
        modCount++;
        return oldValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void add(int index, E element) {
        ensureMutable();

        // index may equal size, which appends at the end.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }

        // With room, the tail shifts right by one in place; otherwise a larger array is filled in
        // two pieces around a gap at index, using the same 3/2+1 growth.
        if (size < array.length) {
            System.arraycopy(array, index, array, index + 1, size - index);
        } else {
            E[] newArray;

            int newCapacity = size * 3 / 2 + 1;
            newArray = (E[]) new Object[newCapacity];

            System.arraycopy(array, 0, newArray, 0, index);
            System.arraycopy(array, index, newArray, index + 1, size - index);
            array = newArray;
        }

        array[index] = element;
        size++;
        modCount++;
    }

}
