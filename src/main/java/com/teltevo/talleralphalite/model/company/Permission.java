/*
 * Wraps one slug string. toString renders the whole object as JSON through Gson, so printing it
 * shows the slug field instead of the default class-and-hash text.
 */
package com.teltevo.talleralphalite.model.company;

import com.google.gson.Gson;
import java.io.Serializable;

public class Permission implements Serializable {
    private String slug;
    public Permission() { }
    public Permission(String slug) { this.slug = slug; }
    public String getSlug() { return slug; }
    @Override
    public String toString() { return new Gson().toJson(this); }
}
