/*
 * Wraps an outcome as a type code, an optional message and optional data, all fixed at
 * construction. The factories pick the code: ofObject gives 0, ofList 1, ofBitmap and success 2,
 * ofError and ofMessage 3, and ofRaw and pending 4, while done and both error overloads only
 * forward to other factories. Callers branch on getType or the is checks, which compare against
 * the same literal codes.
 */
package com.elnoren.reader.pdz.bean;

public class Result2<T> {
    /**
     * Shares the value 2 with ResultType.TYPE_BITMAP, so success and done results answer true to
     * isBitmap.
     */
    public static final int RESULT_BITMAP = 2;
    private final T data;
    private final String message;
    private final int type;

    public static class ResultType {
        public static final int TYPE_BITMAP = 2;
        public static final int TYPE_ERROR = 3;
        public static final int TYPE_LIST = 1;
        public static final int TYPE_OBJECT = 0;
        public static final int TYPE_RAW = 4;
    }

    public Result2(int type, String message, T data) {
        this.type = type;
        this.message = message;
        this.data = data;
    }

    public static <T> Result2<T> ofObject(T object) {
        return new Result2<>(ResultType.TYPE_OBJECT, null, object);
    }

    public static <T> Result2<T> ofList(T list) {
        return new Result2<>(ResultType.TYPE_LIST, null, list);
    }

    public static <T> Result2<T> ofBitmap(T bitmap) {
        return new Result2<>(2, null, bitmap);
    }

    public static <T> Result2<T> ofError(T errorData) {
        return new Result2<>(ResultType.TYPE_ERROR, null, errorData);
    }

    /**
     * Among the factories, only this one (and error(String) through it) fills message, so
     * getMessage is null for results from the others.
     */
    public static <T> Result2<T> ofMessage(String message) {
        return new Result2<>(ResultType.TYPE_ERROR, message, null);
    }

    public static <T> Result2<T> ofRaw(T raw) {
        return new Result2<>(4, null, raw);
    }

    /** A successful result carrying its data (type 2, which the view models read as success). */
    public static <T> Result2<T> success(T data) {
        return new Result2<>(RESULT_BITMAP, null, data);
    }

    /** A loaded book; the same as success. */
    public static <T> Result2<T> done(T data) {
        return success(data);
    }

    /**
     * Overloads resolve by static type: error("x") takes this form and carries a message with no
     * data, while an argument of any other static type, even an Object holding a String, goes to
     * ofError as data.
     */
    public static <T> Result2<T> error(String message) {
        return ofMessage(message);
    }

    public static <T> Result2<T> error(T errorData) {
        return ofError(errorData);
    }

    /** A result that waits on the user (log in or bind the book first); it carries why. */
    public static <T> Result2<T> pending(Object reason) {
        // The reason is cast to T without a check, so a caller reading getData as another type
        // fails with a ClassCastException only at that read.
        return new Result2<>(ResultType.TYPE_RAW, null, (T) reason);
    }

    public int getType() {
        return this.type;
    }

    public boolean isObject() {
        return this.type == 0;
    }

    public boolean isList() {
        return this.type == 1;
    }

    public boolean isBitmap() {
        return this.type == 2;
    }

    public boolean isError() {
        return this.type == 3;
    }

    public boolean isRaw() {
        return this.type == 4;
    }

    public String getMessage() {
        return this.message;
    }

    public T getData() {
        return this.data;
    }
}
