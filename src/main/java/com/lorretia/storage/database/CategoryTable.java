/*
 * Keeps the category table and an in-memory map of its rows, keyed by category id. The constructor
 * loads every row into the map. After that, the list, lookup and home-page reads come from the
 * map, while sub-category reads query the database each time. saveCategory writes a row and puts
 * it in the map only when the insert succeeds, so the map holds the rows loaded at construction
 * plus the ones this instance inserted. Flags are stored as the text "true" or "false" and parsed
 * back with Boolean.valueOf, so any other text reads as false.
 */
package com.lorretia.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CategoryTable {

    /**
     * Table name shared by the create, drop and query statements below.
     */
    private final static String mTableName = "HS18_CATEGORY";
    private final SQLiteDatabase mDatabase;
    /**
     * Filled once by populateAllCategories and then only grown by saveCategory; nothing in this
     * class removes entries.
     */
    private ConcurrentHashMap<String, CategoryDao> mCategoryListMapCache = null;

    /**
     * The constant names double as column names in every statement, so renaming a constant renames
     * the column and needs a matching schema change.
     */
    private enum fields {
        category_id, category_name, level, root_category_id, timestamp,is_present_home_page,category_img_url,is_locked,display_order,total_product_count
    }


    public CategoryTable(SQLiteDatabase mDatabase) {
        this.mDatabase = mDatabase;
        mCategoryListMapCache = new ConcurrentHashMap<String, CategoryDao>();

        populateAllCategories();

    }

    /**
     * Returns a new list, so callers can change it without touching the cache; the order follows
     * the map's iteration and is not sorted by display_order.
     */
    public List<CategoryDao> getAllCategories() {
        return new ArrayList<CategoryDao>(mCategoryListMapCache.values());
    }

    /**
     * Column positions are looked up by name once, before the loop, and then read by position for
     * each row.
     */
    private void populateAllCategories() {

        final String columns[] = {fields.category_id.toString(), fields.category_name.toString(), fields.level.toString(), fields.root_category_id.toString(), fields.timestamp.toString(), fields.is_present_home_page.toString(), fields.category_img_url.toString(), fields.is_locked.toString(), fields.display_order.toString(), fields.total_product_count.toString()};
        // No selection and no order clause, so this reads every row in no defined order.
        Cursor cursor = mDatabase.query(mTableName, columns, null, null, null, null, null);

        final int categoryIdIndex = cursor.getColumnIndex(fields.category_id.toString());
        final int categoryNameIndex = cursor.getColumnIndex(fields.category_name.toString());
        final int levelIndex = cursor.getColumnIndex(fields.level.toString());
        final int rootCategoryIdIndex = cursor.getColumnIndex(fields.root_category_id.toString());
        final int timeStampIndex = cursor.getColumnIndex(fields.timestamp.toString());
        final int isPresentOnHomepageIndex = cursor.getColumnIndex(fields.is_present_home_page.toString());
        final int categoryImageUrlIndex = cursor.getColumnIndex(fields.category_img_url.toString());
        final int isLockedIndex = cursor.getColumnIndex(fields.is_locked.toString());
        final int displayOrderIndex = cursor.getColumnIndex(fields.display_order.toString());
        final int totalProductCountIndex = cursor.getColumnIndex(fields.total_product_count.toString());

        final int indexes[] = new int[]{categoryIdIndex, categoryNameIndex, levelIndex, rootCategoryIdIndex, timeStampIndex, isPresentOnHomepageIndex, categoryImageUrlIndex, isLockedIndex, displayOrderIndex, totalProductCountIndex};

        // An empty table skips the loop and leaves the map empty.
        if (cursor.getCount() > 0) {
            CategoryDao categoryDao;
            while (cursor.moveToNext()) {
                // Arguments follow the indexes array in order: id, name, level, root id,
                // timestamp, home-page flag, image url, locked flag, display order and product
                // count.
                categoryDao = new CategoryDao(cursor.getString(indexes[0]), cursor.getString(indexes[1]),
                        cursor.getInt(indexes[2]), cursor.getString(indexes[3]),
                        cursor.getInt(indexes[4]),Boolean.valueOf(cursor.getString(indexes[5])),
                        cursor.getString(indexes[6]), Boolean.valueOf(cursor.getString(indexes[7])), cursor.getInt(indexes[8]), cursor.getInt(indexes[9]));
                // Keyed by category_id, which is the primary key, so each row gets its own entry.
                mCategoryListMapCache.put(cursor.getString(indexes[0]), categoryDao);
            }
        }
        cursor.close();
    }

    /**
     * Returns null for an id that was neither loaded at construction nor saved since.
     */
    public CategoryDao getCategoryData(String categoryId){
        return mCategoryListMapCache.get(categoryId);
    }
    /**
     * category_id is the primary key; level, display_order and total_product_count are integer
     * columns, and the rest are text, including both flags.
     */
    public static String getCreateTableCommand() {

        return String.format("CREATE TABLE IF NOT EXISTS %s (%s text not null primary key, %s text ,%s integer ,%s text,%s text,%s text,%s text,%s text,%s integer,%s integer)", mTableName, fields.category_id, fields.category_name, fields.level,
                fields.root_category_id, fields.timestamp,fields.is_present_home_page,fields.category_img_url,fields.is_locked,fields.display_order,fields.total_product_count);
    }


    /**
     * Returns without writing when the cache already holds an equal object for the id, with
     * equality defined by CategoryDao.equals. Otherwise it inserts with CONFLICT_IGNORE. If a row
     * with that id already exists, the insert returns -1, the stored row stays as it was and the
     * cache keeps its old entry, so only a new id reaches both the table and the cache.
     */
    public void saveCategory(CategoryDao category) {

        if(!mCategoryListMapCache.isEmpty() && mCategoryListMapCache.containsKey(category.getCategoryId()) && mCategoryListMapCache.get(category.getCategoryId()).equals(category))
            return;
        ContentValues values = new ContentValues();
        values.put(fields.category_id.toString(), category.getCategoryId());
        values.put(fields.category_name.toString(), category.getCategoryName());
        values.put(fields.level.toString(), category.getLevel());
        values.put(fields.root_category_id.toString(), category.getParentCategoryId());
        values.put(fields.timestamp.toString(), category.getTimeStamp());

        // Written as "true"/"false" text to match the Boolean.valueOf parse in both read paths.
        values.put(fields.is_present_home_page.toString(), String.valueOf(category.isPresentOnHomePage()));
        values.put(fields.category_img_url.toString(), category.getCategoryImageUrl());
        values.put(fields.is_locked.toString(), String.valueOf(category.isLocked()));
        values.put(fields.display_order.toString(), category.getDisplayOrder());
        values.put(fields.total_product_count.toString(), String.valueOf(category.getTotalProductCount()));
        long x = mDatabase.insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if(x != -1)
            mCategoryListMapCache.put(category.getCategoryId(),category);
    }

    /**
     * Filters the cached rows without a query, so it reflects the rows loaded at construction plus
     * those saved through this instance.
     */
    public List<CategoryDao> getAllHomeCategoriesList(){
        List<CategoryDao> categories = new ArrayList<CategoryDao>();
        for(CategoryDao cat : mCategoryListMapCache.values()){
            if(cat.isPresentOnHomePage()){
                categories.add(cat);
            }
        }
        return categories;
    }
    /**
     * Queries the database on every call for rows whose root_category_id equals categoryId,
     * without reading or filling the cache; an id with no children gives an empty list.
     */
    public List<CategoryDao> getSubCategoryList(String categoryId) {
        List<CategoryDao> categoryList = new ArrayList<CategoryDao>();

        final String columns[] = {fields.category_id.toString(), fields.category_name.toString(), fields.level.toString(), fields.root_category_id.toString(), fields.timestamp.toString(), fields.is_present_home_page.toString(), fields.category_img_url.toString(), fields.is_locked.toString(), fields.display_order.toString(), fields.total_product_count.toString()};
        final String whereClause = fields.root_category_id + "=?";

        Cursor cursor = mDatabase.query(mTableName, columns, whereClause, new String[]{categoryId}, null, null, null);

        final int categoryIdIndex = cursor.getColumnIndex(fields.category_id.toString());
        final int categoryNameIndex = cursor.getColumnIndex(fields.category_name.toString());
        final int levelIndex = cursor.getColumnIndex(fields.level.toString());
        final int rootCategoryIdIndex = cursor.getColumnIndex(fields.root_category_id.toString());
        final int timeStampIndex = cursor.getColumnIndex(fields.timestamp.toString());
        final int isPresentOnHomepageIndex = cursor.getColumnIndex(fields.is_present_home_page.toString());
        final int categoryImageUrlIndex = cursor.getColumnIndex(fields.category_img_url.toString());
        final int isLockedIndex = cursor.getColumnIndex(fields.is_locked.toString());
        final int displayOrderIndex = cursor.getColumnIndex(fields.display_order.toString());
        final int totalProductCountIndex = cursor.getColumnIndex(fields.total_product_count.toString());

        final int indexes[] = new int[]{categoryIdIndex, categoryNameIndex, levelIndex, rootCategoryIdIndex, timeStampIndex, isPresentOnHomepageIndex, categoryImageUrlIndex, isLockedIndex, displayOrderIndex, totalProductCountIndex};
       if (cursor.getCount() > 0) {
            CategoryDao category;
            while (cursor.moveToNext()) {
                category = new CategoryDao(cursor.getString(indexes[0]), cursor.getString(indexes[1]), cursor.getInt(indexes[2]),
                        cursor.getString(indexes[3]), cursor.getInt(indexes[4]), Boolean.valueOf(cursor.getString(indexes[5])),
                        cursor.getString(indexes[6]), Boolean.valueOf(cursor.getString(indexes[7])), cursor.getInt(indexes[8]), cursor.getInt(indexes[9]));
                categoryList.add(category);

            }
        }
        cursor.close();
        return categoryList;
    }

    /**
     * IF EXISTS lets the statement run even when the table is absent.
     */
    public static String getDropTableCommand() {
        String q = "DROP TABLE IF EXISTS " + mTableName;
        return q;

    }
}
