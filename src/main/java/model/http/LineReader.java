/*
 * BufferedReader subclass that adds nothing beyond its constructor, giving line reading over any
 * Reader under this name.
 */
package model.http;

import java.io.BufferedReader;
import java.io.Reader;

public class LineReader extends BufferedReader {
    public LineReader(Reader reader) {
        super(reader);
    }
}
