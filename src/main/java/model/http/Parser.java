/*
 * Turns a ResponseData into a result object and may throw IOException while reading it.
 */
package model.http;

import java.io.IOException;

public interface Parser {
    Object parse(ResponseData data) throws IOException;
}
