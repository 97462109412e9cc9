/*
 * Mutable pair of strings with value equality; it works as a hash key only while its fields are
 * left unchanged.
 */
package model.http;

public final class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StringPair)) return false;
        if (o != this) {
            StringPair sp = (StringPair) o;
            // Fields match when both are null or equal by equals; a null against a non-null fails.
            if (this.first != sp.first && (this.first == null || sp.first == null || !this.first.equals(sp.first))) return false;
            if (this.second != sp.second && (this.second == null || sp.second == null || !this.second.equals(sp.second))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 1, so a pair of two nulls hashes to 1*31+1 = 32.
        int result = first == null ? 1 : first.hashCode();
        return (second == null ? 1 : second.hashCode()) * 31 + result;
    }
}
