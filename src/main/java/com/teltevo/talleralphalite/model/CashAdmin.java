/*
 * Holds an id, a name and a date, and renders itself as JSON wrapped in a Response, with dates
 * written by DateSerializer.
 */
package com.teltevo.talleralphalite.model;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.teltevo.talleralphalite.model.request.Response;
import com.teltevo.talleralphalite.serializer.DateSerializer;
import java.io.Serializable;
import java.util.Date;

public class CashAdmin implements Serializable {
    private int id;
    private String name;
    private Date date;
    public int getId() { return id; }
    public String getName() { return name; }
    public Date getDate() { return date; }
    public void setId(int id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setDate(Date date) { this.date = date; }
    @Override
    public String toString() {
        // A new Gson is built on each call. The TypeToken supplies the full generic type
        // Response<CashAdmin>, so the wrapped object is serialized as a CashAdmin.
        return new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer()).create()
                .toJson(new Response<>(this), new TypeToken<Response<CashAdmin>>() { }.getType());
    }
}
