/*
 * Holder used two ways, chosen by constructor. The (code, reason) constructor builds a Parse error
 * that toString renders as "code: N, error: text". The single-string constructor builds a cursor
 * that nextSegment advances over the string. Only type 0 gets the formatted toString.
 */
package app.api;

/**
 * Type 0 holds a Parse error code and message; type 1 walks the dot-separated
 * parts of a string, with {@code code} as the read position (-1 when done).
 */
public final class ParseErrorCursor {
    public final int type;

    public int code;

    public String reason;

    public ParseErrorCursor(final String reason) {
        type = 1;
        this.reason = reason;
        code = 0;
    }

    public ParseErrorCursor(final int code, final String reason) {
        super();
        type = 0;
        this.code = code;
        this.reason = reason;
    }

    @Override
    public String toString() {
        switch (type) {
            case 0:
                final StringBuilder sb = new StringBuilder();
                sb.append("code: ").append(code).append(", error: ").append(reason);
                return sb.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Returns the text from code up to the next dot and moves code past that dot; the last segment
     * sets code to -1, so later calls return null. For "a.b" the calls give "a", then "b", then
     * null, and "a..b" yields an empty segment between the two dots.
     */
    public final String nextSegment() {
        int start = this.code;
        if (start == -1) {
            return null;
        }
        int dot = reason.indexOf('.', start);
        if (dot == -1) {
            String segment = reason.substring(this.code);
            this.code = -1;
            return segment;
        }
        String segment = reason.substring(this.code, dot);
        dot++;
        this.code = dot;
        return segment;
    }
}
