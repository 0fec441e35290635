/*
 * Stores product rows for categories in one SQLite table, where product_id is the key, and keeps
 * an in-memory cache in front of it. A read first looks in the map. On a miss it queries by
 * category_id or root_category_id, builds CategoryProductDao objects from the cursor and caches
 * that list under the queried id. saveProductList writes every product in one transaction under
 * the given root id and then resets the cache. The static methods return the create and drop
 * statements.
 */
package com.lorretia.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Product list corresponding to a category.
 * 
 */
public class CategoryProdTable {

	private static final String mTableName = "HS18_Category_Prod";
	/**
	 * A single map is keyed by category ids and root category ids alike, so an id used in both
	 * roles shares one entry. Callers get the cached list itself. saveProductList clears all
	 * entries, then caches its list under the root id.
	 */
	private ConcurrentHashMap<String, List<CategoryProductDao>> mCategoryProdMapListCache = null;
	/**
	 * Owned by the caller; this class never opens or closes the database.
	 */
	private final SQLiteDatabase mDatabase;

	public CategoryProdTable(SQLiteDatabase database) {
		mDatabase = database;
		mCategoryProdMapListCache = new ConcurrentHashMap<String, List<CategoryProductDao>>();
	}

	/**
	 * The constant names double as column names, so renaming one changes the schema and the keys
	 * used by every query, read and insert.
	 */
	private enum fields {
		category_id, product_id, product_title, prod_img_url, discount, original_price, selling_price, delivery_interval, mobile_img_present, mobile_video_present, is_product_stock, timestamp, root_category_id, freebie;

	}

	/**
	 * Projection for both queries. Its order does not matter, because getProductList looks up each
	 * column by name.
	 */
	private String[] columns = { fields.category_id.toString(),
			fields.product_id.toString(), fields.product_title.toString(),
			fields.prod_img_url.toString(), fields.discount.toString(),
			fields.original_price.toString(), fields.selling_price.toString(),
			fields.delivery_interval.toString(),
			fields.mobile_img_present.toString(),
			fields.mobile_video_present.toString(),
			fields.is_product_stock.toString(),
			fields.timestamp.toString(),
			fields.root_category_id.toString(),
			fields.freebie.toString()};

	/**
	 * product_id is the primary key, so a product has one row at most. Saving it again under
	 * another category or root id overwrites that row. timestamp and the three flag columns are
	 * declared text, so getProductList reads the flags with getInt and parses the timestamp from
	 * text.
	 */
	public static String getCreateTableCommand() {
		return String
				.format("CREATE TABLE IF NOT EXISTS %s (%s text not null primary key, %s text ,%s text ,%s text,%s integer,%s integer,%s integer,%s text,%s text,%s text,%s text,%s text,%s text,%s text)",
						mTableName, fields.product_id, fields.category_id,
						fields.product_title, fields.prod_img_url,
						fields.discount, fields.original_price,
						fields.selling_price, fields.delivery_interval,
						fields.mobile_img_present,
						fields.mobile_video_present,
						fields.is_product_stock, fields.timestamp,
						fields.root_category_id,
						fields.freebie);
	}

	public List<CategoryProductDao> getProductListByCategoryId(
			String categoryId) {
		List<CategoryProductDao> categoryProdPrepList = mCategoryProdMapListCache
				.get(categoryId);
		// An empty cached list still counts as a hit. A category with no rows is queried once, and
		// not again until the cache is cleared.
		if (categoryProdPrepList != null) {
			return categoryProdPrepList;
		} else {
			Cursor cursor = mDatabase.query(mTableName, columns,
					fields.category_id + "=?", new String[] { categoryId },
					null, null, null);
			categoryProdPrepList = getProductList(cursor);
			mCategoryProdMapListCache.put(categoryId, categoryProdPrepList);
		}
		return categoryProdPrepList;
	}

	public List<CategoryProductDao> getProductListByRootCategoryId(
			String rootCategoryId) {
		List<CategoryProductDao> categoryProdPrepList = mCategoryProdMapListCache
				.get(rootCategoryId);
		if (categoryProdPrepList != null) {
			return categoryProdPrepList;
		} else {
			Cursor cursor = mDatabase.query(mTableName, columns,
					fields.root_category_id + "=?",
					new String[] { rootCategoryId }, null, null, null);
			categoryProdPrepList = getProductList(cursor);
			mCategoryProdMapListCache.put(rootCategoryId, categoryProdPrepList);
		}
		return categoryProdPrepList;
	}

	private List<CategoryProductDao> getProductList(Cursor cursor) {
		List<CategoryProductDao> productList = new ArrayList<CategoryProductDao>();

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				// A flag is true when its stored value is non-zero. Long.valueOf throws
				// NumberFormatException if the timestamp column holds null or text that is not a
				// number.
				productList.add(new CategoryProductDao(
						cursor.getString(cursor
								.getColumnIndex(fields.category_id.toString())),
						cursor.getString(cursor
								.getColumnIndex(fields.product_id.toString())),
						cursor.getString(cursor
								.getColumnIndex(fields.product_title.toString())),
						cursor.getString(cursor
								.getColumnIndex(fields.prod_img_url.toString())),
						cursor.getInt(cursor
								.getColumnIndex(fields.discount.toString())),
						cursor.getInt(cursor
								.getColumnIndex(fields.original_price
										.toString())),
						cursor.getInt(cursor
								.getColumnIndex(fields.selling_price.toString())),
						cursor.getString(cursor
								.getColumnIndex(fields.delivery_interval
										.toString())),
						cursor.getInt(cursor
								.getColumnIndex(fields.mobile_img_present
										.toString())) != 0,
						cursor.getInt(cursor
								.getColumnIndex(fields.mobile_video_present
										.toString())) != 0,
						cursor.getInt(cursor
								.getColumnIndex(fields.is_product_stock
										.toString())) != 0,
						Long.valueOf(
								cursor.getString(cursor
										.getColumnIndex(fields.timestamp.toString())))
								.longValue(),
						cursor.getString(cursor
								.getColumnIndex(fields.root_category_id
										.toString())),
						cursor.getString(cursor
								.getColumnIndex(fields.freebie
										.toString()))));

			}
		}
		cursor.close();
		return productList;
	}

	public void saveProductList(List<CategoryProductDao> productList,
			String rootCategoryId) {

		// One ContentValues object is reused for every row. All 14 columns are put for each
		// product, so no value carries over from the product before.
		ContentValues contentValues = new ContentValues();
		mDatabase.beginTransaction();
		try {
			for (CategoryProductDao product : productList) {
				contentValues.put(fields.category_id.toString(),
						product.getCategoryId());
				contentValues.put(fields.product_id.toString(),
						product.getProductId());
				contentValues.put(fields.product_title.toString(),
						product.getProductTitle());
				contentValues.put(fields.prod_img_url.toString(),
						product.getImgUrl());
				contentValues.put(fields.discount.toString(),
						product.getDiscount());
				contentValues.put(fields.original_price.toString(),
						product.getMrp());
				contentValues.put(fields.selling_price.toString(),
						product.getSellingPrice());
				contentValues.put(fields.delivery_interval.toString(),
						product.getShippingInterval());
				contentValues.put(fields.mobile_img_present.toString(),
						product.isMobileImgAvailable());
				contentValues.put(fields.mobile_video_present.toString(),
						product.isMobileVideoAvailable());
				contentValues.put(fields.is_product_stock.toString(),
						product.isProductInStock());
				contentValues.put(fields.timestamp.toString(),
						product.getTimeStamp());
				// Every row takes the method's rootCategoryId, whatever the product's own
				// getRootCategoryId returns.
				contentValues.put(fields.root_category_id.toString(),
						rootCategoryId);
				contentValues.put(fields.freebie.toString(),
						product.getFreeBie());
				// CONFLICT_REPLACE removes any row with the same product_id and inserts this one,
				// so a save acts as an upsert.
				mDatabase.insertWithOnConflict(mTableName, null, contentValues,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			// Without this call, endTransaction rolls back. An exception from any insert skips
			// this call, so no row from the batch is kept.
			mDatabase.setTransactionSuccessful();
		} finally {
			mDatabase.endTransaction();
		}
		// Reached only if the transaction block threw nothing. The cached list is the caller's own
		// object, so a later lookup by this root id returns it without a query, and shows any
		// changes the caller makes to it.
		mCategoryProdMapListCache.clear();
		mCategoryProdMapListCache.put(rootCategoryId, productList);
	}

	public static String getDropTableCommand() {
		return String.format("DROP TABLE IF EXISTS %s", mTableName);
	}
}
