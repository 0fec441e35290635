/*
 * Keeps a recently viewed products table with one row per product id. Saves and deletes run on a
 * single-thread executor, so they happen one at a time, in the order submitted, off the caller's
 * thread. getProduct reads on the caller's thread. getProduct returns at most 20 products, newest
 * first. Once 50 or more rows are stored, it queues removal of all but the 20 newest, so the table
 * is trimmed when read rather than when saved.
 */
package com.lorretia.storage.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lorretia.entities.RecentViewed;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecentProductTable {
    private final SQLiteDatabase mDatabase;
    private static final String tableName = "RECENT_PRODUCT";
    /**
     * Number of products getProduct returns, and the number of rows kept after trimming.
     */
    public static final int RECENT_PRODUCT_COUNT_CONFIG = 20;
    /**
     * Row count at which getProduct queues deletion of the older rows.
     */
    public static final int RECENT_PRODUCT_MAX_COUNT_CONFIG = 50;
    /**
     * One worker thread per instance; Database creates a single instance, so all saves and deletes
     * go through this thread.
     */
    ExecutorService executorService ;
    private enum tableKeys {
        product_id,product_image_url,time_stamp,product_title,product_mrp,product_sp,product_discount
    }

    public RecentProductTable(SQLiteDatabase database) {
        mDatabase = database;
        executorService  = Executors.newFixedThreadPool(1);
    }

    public static String getCreateTableCommand() {

        // product_id is the primary key, so there is one row per product; time_stamp holds epoch
        // milliseconds and sets the ordering.
        String q = "CREATE TABLE IF NOT EXISTS " + tableName + "(" +
                tableKeys.product_title.name() + " text, " +
                tableKeys.product_id.name() + " text primary key, " +
                tableKeys.product_image_url.name() + " text, " +
                tableKeys.product_mrp.name() + " INTEGER, " +
                tableKeys.product_sp.name() + " INTEGER, " +
                tableKeys.product_discount.name() + " INTEGER, " +
                tableKeys.time_stamp.name() + " INTEGER" + ");";
        return q;
    }


    /**
     * Returns at once and the row is written later on the executor, so a getProduct call right
     * after may not see it yet.
     */
    public void saveRecentlyViewDetails(final String productId,final String imageURL,final String productTitle,final int mrp, final int sellingPrice,final int discount) {

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                ContentValues contentValues = new ContentValues(7);
                contentValues.put(tableKeys.product_title.name(), productTitle);
                contentValues.put(tableKeys.product_id.name(), productId);
                contentValues.put(tableKeys.product_image_url.name(), imageURL);
                contentValues.put(tableKeys.product_mrp.name(), mrp);
                contentValues.put(tableKeys.product_sp.name(), sellingPrice);
                contentValues.put(tableKeys.product_discount.name(), discount);
                contentValues.put(tableKeys.time_stamp.name(), Calendar.getInstance().getTimeInMillis());
                // replace removes any row with the same product_id and inserts the new one, so
                // viewing a product again refreshes its timestamp and makes it the newest.
                mDatabase.replace(tableName, null, contentValues);
            }
        });
    }

    public List<RecentViewed> getProduct() {

        // Ordered by time_stamp ascending, oldest first; the list is reversed before it is
        // returned.
        Cursor cursor = mDatabase.query(tableName,
                new String[]{tableKeys.product_id.name(), tableKeys.product_image_url.name(), tableKeys.product_title.name(),
                        tableKeys.product_mrp.name(), tableKeys.product_sp.name(), tableKeys.product_discount.name()},
                null, null, null, null, tableKeys.time_stamp.name());
        List<RecentViewed> summaryList = new ArrayList<>();


        final Integer TITLE_INDEX = cursor.getColumnIndex(tableKeys.product_title.name());
        final Integer PID_INDEX = cursor.getColumnIndex(tableKeys.product_id.name());
        final Integer IMAGE_INDEX = cursor.getColumnIndex(tableKeys.product_image_url.name());
        final Integer MRP_INDEX = cursor.getColumnIndex(tableKeys.product_mrp.name());
        final Integer SP_INDEX = cursor.getColumnIndex(tableKeys.product_sp.name());
        final Integer DIS_INDEX = cursor.getColumnIndex(tableKeys.product_discount.name());

        if (cursor.moveToFirst()) {
            do {
                summaryList.add(new RecentViewed(cursor.getString(PID_INDEX), cursor.getString(IMAGE_INDEX), cursor.getString(TITLE_INDEX), cursor.getInt(MRP_INDEX), cursor.getInt(SP_INDEX), cursor.getInt(DIS_INDEX)));
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // Example: with 55 rows, 55 >= 50, so the 35 oldest are queued for deletion and the 20
        // newest are returned. With 30 rows nothing is deleted and the 20 newest are returned.
        // With 20 or fewer rows, all are returned newest first.
        if (summaryList.size() > RecentProductTable.RECENT_PRODUCT_COUNT_CONFIG) {

            if (summaryList.size() >= RecentProductTable.RECENT_PRODUCT_MAX_COUNT_CONFIG) {
                // Copied into its own list because the delete runs later on the executor while
                // summaryList is reversed here; positions 0 to size-20 hold the oldest rows.
                List<RecentViewed> removeProduct = new ArrayList<>(summaryList.subList(0, summaryList.size() - RecentProductTable.RECENT_PRODUCT_COUNT_CONFIG));
                delete(removeProduct);
            }

            Collections.reverse(summaryList);
            // subList is a view backed by summaryList, not a separate list.
            return summaryList.subList(0, RecentProductTable.RECENT_PRODUCT_COUNT_CONFIG);
        }
        Collections.reverse(summaryList);
        return summaryList;
    }


    /**
     * Runs on the executor. The statement is compiled once and rebound for each product id, and
     * all deletes share one transaction, so they commit together. If a bind or execute throws, for
     * example bindString on a null id, endTransaction runs without setTransactionSuccessful and
     * the whole batch is rolled back.
     */
    public void delete(final List<RecentViewed> productList) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String al = "DELETE FROM " + tableName + " WHERE " + tableKeys.product_id.name() + "= ?";
                SQLiteStatement statement = mDatabase.compileStatement(al);
                mDatabase.beginTransaction();
                try {
                    for(RecentViewed recentViewed : productList){

                        String productId = recentViewed.getProductId();
                        statement.bindString(1, productId);
                        statement.execute();
                    }
                    mDatabase.setTransactionSuccessful();
                } finally {
                    mDatabase.endTransaction();
                    statement.close();
                }

            }
        });
    }

    public static String getDropTableCommand() {
        String q = "DROP TABLE IF EXISTS " + tableName;
        return q;
    }

}
