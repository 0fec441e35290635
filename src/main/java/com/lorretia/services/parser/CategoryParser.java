/*
 * Converts a JSON array string into a list of Category objects using Gson, with no shared state.
 */
package com.lorretia.services.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorretia.entities.Category;

import java.lang.reflect.Type;
import java.util.List;

public class CategoryParser {

    public CategoryParser() {

    }

    /**
     * parses a JSON array of categories
     */
    public List<Category> parseCategoryItemsList(String result) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<Category> element type available to Gson
        // at runtime.
        Type type = new TypeToken<List<Category>>() {
        }.getType();
        List<Category> categories = gson.fromJson(result, type);
        return categories;
    }

}
