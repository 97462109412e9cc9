/*
 * Holds a named response together with its item list and raw bytes.
 */
package model.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResponseData {
    public String name;
    public List items;
    public byte[] data;

    public static final List EMPTY_LIST = Collections.unmodifiableList(new ArrayList());

    public ResponseData(String name, List list, byte[] data) {
        this.name = name;
        // items is an unmodifiable view of the caller's list, so later changes to that list still
        // show through, and a null list throws.
        this.items = Collections.unmodifiableList(list);
        this.data = data;
    }
}
