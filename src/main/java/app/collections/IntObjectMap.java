/*
 * A sorted map from int keys to object values, stored as two parallel arrays where keys[0..size)
 * stay ascending so lookups can use binary search. put and append insert in sorted position and
 * grow both arrays together. Entries equal to DELETED act as tombstones: put and append reuse or
 * compact them when space runs out. The index-based readers (keyAt, valueAt, indexOfValue, size)
 * compact first whenever needsCompaction is set, so indexes count live entries only.
 */
package app.collections;

import androidx.collection.internal.ContainerHelpersKt;

public final class IntObjectMap<E> implements Cloneable {
   /**
    * Tombstone marker compared by identity; a slot holding it counts as absent in getOrDefault and
    * is dropped by compact.
    */
   public static final Object DELETED = new Object();
   /**
    * When true, the arrays may still contain DELETED slots, and every index-based reader compacts
    * before it reads.
    */
   public boolean needsCompaction = false;
   /**
    * Only the first size entries are meaningful and kept ascending; the array can be longer than
    * size.
    */
   public int[] keys;
   public int size;
   public Object[] values;

   public IntObjectMap() {
      // Both arrays start at the same capacity and are always replaced together, so equal lengths
      // is an invariant the growth code relies on.
      int capacity = ContainerHelpersKt.idealIntArraySize(10);
      this.keys = new int[capacity];
      this.values = new Object[capacity];
   }

   /**
    * Stable two-pointer pass: live entries slide left in their original order, so keys stay
    * sorted. Example: values [a, DELETED, b] with size 3 becomes [a, b, null] with size 2.
    */
   public void compact() {
      int size = this.size;
      int[] keys = this.keys;
      Object[] values = this.values;
      int target = 0;

      for(int source = 0; source < size; ++source) {
         Object value = values[source];
         if (value != DELETED) {
            if (source != target) {
               keys[target] = keys[source];
               values[target] = value;
               // The vacated slot is nulled so the array no longer holds a reference past the new
               // size.
               values[source] = null;
            }

            ++target;
         }
      }

      this.needsCompaction = false;
      this.size = target;
   }

   public void append(int key, E value) {
      int size = this.size;
      // Fast path only when the key is strictly greater than the last key; an equal or smaller key
      // goes through put to keep the order and replace duplicates.
      if (size != 0 && key <= this.keys[size - 1]) {
         this.put(key, value);
      } else {
         if (this.needsCompaction && this.size >= this.keys.length) {
            this.compact();
         }

         int index = this.size;
         if (index >= this.keys.length) {
            int capacity = ContainerHelpersKt.idealIntArraySize(index + 1);
            int[] newKeys = new int[capacity];
            Object[] newValues = new Object[capacity];
            int[] oldKeys = this.keys;
            // The whole old array is copied, not just size entries, because both arrays have the
            // same length.
            System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
            Object[] oldValues = this.values;
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            this.keys = newKeys;
            this.values = newValues;
         }

         this.keys[index] = key;
         this.values[index] = value;
         this.size = index + 1;
      }

   }

   @Override
   public IntObjectMap<E> clone() {
      IntObjectMap copy;
      try {
         copy = (IntObjectMap)super.clone();
      } catch (CloneNotSupportedException e) {
         throw new AssertionError(e);
      }

      // The arrays are cloned so the copy can be changed independently, but the value objects
      // themselves are shared with the original.
      copy.keys = (int[])this.keys.clone();
      copy.values = (Object[])this.values.clone();
      return copy;
   }

   public E getOrDefault(int key, E defaultValue) {
      // No compaction here; the search runs over the raw arrays, tombstones included, and a hit on
      // DELETED falls back to defaultValue.
      int index = ContainerHelpersKt.binarySearch(this.keys, this.size, key);
      if (index >= 0 && this.values[index] != DELETED) {
         defaultValue = (E)this.values[index];
      }

      return defaultValue;
   }

   public int indexOfValue(E value) {
      if (this.needsCompaction) {
         this.compact();
      }

      // Matches by reference (==), not equals, so an equal but distinct object returns -1.
      for(int i = 0; i < this.size; ++i) {
         if (this.values[i] == value) {
            return i;
         }
      }

      return -1;
   }

   public int keyAt(int index) {
      if (this.needsCompaction) {
         this.compact();
      }

      // The index must be below size(); keys past size are leftovers or zero and are not rejected.
      return this.keys[index];
   }

   public void put(int key, E value) {
      int index = ContainerHelpersKt.binarySearch(this.keys, this.size, key);
      // An exact hit overwrites the value, which also revives a slot whose value was DELETED.
      if (index >= 0) {
         this.values[index] = value;
      } else {
         index = ~index;
         // If the insertion point lands on a tombstone, the key can go there without shifting,
         // because it still sorts between its neighbours.
         if (index < this.size && this.values[index] == DELETED) {
            this.keys[index] = key;
            this.values[index] = value;
         } else {
            if (this.needsCompaction && this.size >= this.keys.length) {
               this.compact();
               // Compaction moves entries, so the insertion point found before it is stale and
               // must be searched again.
               index = ~ContainerHelpersKt.binarySearch(this.keys, this.size, key);
            }

            if (this.size >= this.keys.length) {
               int capacity = ContainerHelpersKt.idealIntArraySize(this.size + 1);
               int[] newKeys = new int[capacity];
               Object[] newValues = new Object[capacity];
               int[] oldKeys = this.keys;
               System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
               Object[] oldValues = this.values;
               System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
               this.keys = newKeys;
               this.values = newValues;
            }

            // Example: keys [1, 5, 9] with size 3 and put(6) gives index 2, so 9 shifts to slot 3,
            // 6 is written at 2 and size becomes 4.
            if (this.size - index != 0) {
               int[] keys = this.keys;
               System.arraycopy(keys, index, keys, index + 1, this.size - index);
               Object[] values = this.values;
               System.arraycopy(values, index, values, index + 1, this.size - index);
            }

            this.keys[index] = key;
            this.values[index] = value;
            ++this.size;
         }
      }

   }

   public int size() {
      if (this.needsCompaction) {
         this.compact();
      }

      return this.size;
   }

   public E valueAt(int index) {
      if (this.needsCompaction) {
         this.compact();
      }

      return (E)this.values[index];
   }

   @Override
   public String toString() {
      // size() runs compaction first, so the loop below and the capacity estimate see live entries
      // only.
      if (this.size() <= 0) {
         return "{}";
      } else {
         StringBuilder builder = new StringBuilder(this.size * 28);
         builder.append('{');

         for(int i = 0; i < this.size; ++i) {
            if (i > 0) {
               builder.append(", ");
            }

            builder.append(this.keyAt(i));
            builder.append('=');
            Object value = this.valueAt(i);
            // A map that contains itself prints a placeholder instead of calling its own toString,
            // which would recurse without end.
            if (value != this) {
               builder.append(value);
            } else {
               builder.append("(this Map)");
            }
         }

         builder.append('}');
         return builder.toString();
      }
   }
}
