/*
 * Generic wrapper for one result of type T. The result is set through the constructor or the
 * setter and is null until then.
 */
package com.teltevo.talleralphalite.model.request;

import java.io.Serializable;

public class Response<T> implements Serializable {
    private T result;
    public Response() { }
    public Response(T result) { this.result = result; }
    public T getResult() { return result; }
    public void setResult(T result) { this.result = result; }
}
