package com.teltavio.lollipop.apis;

/**
 * An error that the Parse server put in a response body: its code and its message
 * ({"code": 101, "error": "Object not found."}).
 */
public class ResponseError {
    public final int code;
    public final String message;

    public ResponseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ResponseError{code=" + code + ", message=" + message + "}";
    }
}
