/*
 * LazyField whose equals, hashCode and toString all delegate to the MessageLite returned by
 * getValue(null), so a null value makes them throw NullPointerException. LazyIterator wraps a
 * map's entry iterator and returns a LazyEntry for any entry whose value is a LazyFieldHolder.
 * Callers reading through it therefore see the message and never the holder, and setValue on such
 * an entry swaps the message inside the holder.
 */
package util.immutable;

import java.util.Iterator;
import java.util.Map;

public final class LazyFieldHolder extends LazyField {
    @Override
    public boolean equals(Object obj) {
        MessageLite value = getValue(null);
        return value.equals(obj);
    }
    @Override
    public int hashCode() {
        MessageLite value = getValue(null);
        return value.hashCode();
    }

    @Override
    public String toString() {
        MessageLite value = getValue(null);
        return value.toString();
    }

    @SuppressWarnings("unchecked")
    public static final class LazyEntry<K> implements Map.Entry<K, Object> {

        public Map.Entry<K, LazyFieldHolder> entry;

        public LazyEntry(Map.Entry<K, LazyFieldHolder> entry) {
            this.entry = entry;
        }

        @Override
        public K getKey() {
            return entry.getKey();
        }

        /**
         * A null holder gives null; otherwise the message from getValue(null) is returned.
         */
        @Override
        public Object getValue() {
            LazyField field = entry.getValue();
            if (field == null) {
                return null;
            }
            return field.getValue(null);
        }

        /**
         * Only MessageLite values are accepted: the holder's delayed field is cleared and its
         * value replaced, and the previous value is returned. The map entry keeps the same holder
         * object.
         */
        @Override
        public Object setValue(Object value) {
            if (value instanceof MessageLite) {
                LazyField field = entry.getValue();
                MessageLite origin = ((MessageLite) value);

                MessageLite originalValue = field.value;
                field.delayed = null;
                field.value = origin;
                return originalValue;
            }
            throw new IllegalArgumentException(
                    "LazyField now only used for MessageSet, "
                            + "and the value of MessageSet must be an instance of MessageLite");
        }
    }

    public static final class LazyIterator<K> implements Iterator<Map.Entry<K, Object>> {

        public Iterator<Map.Entry<K, Object>> iterator;

        public LazyIterator(Iterator<Map.Entry<K, Object>> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Map.Entry<K, Object> next() {
            Map.Entry<K, Object> entry = iterator.next();
            // Entries whose value is not a holder pass through unchanged; holder entries are cast
            // to Map.Entry<K, LazyFieldHolder> for LazyEntry.
            if (entry.getValue() instanceof LazyFieldHolder) {
                return new LazyEntry(entry);
            }
            return entry;
        }

        @Override
        public void remove() {
            // remove goes straight to the wrapped iterator, so it removes the entry from the
            // underlying map's view.
            iterator.remove();
        }
    }
}
