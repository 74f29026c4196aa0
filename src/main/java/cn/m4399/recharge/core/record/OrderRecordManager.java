/*
 * Lazily built singleton over an SQLite table. load posts state, device and game key to the order
 * list URL and upserts each returned order. Whether or not that request succeeded, it then reads
 * the current uid's rows into records, which getRecords returns until the next load. add and
 * setState write only to the table and leave records as they are, so readers see those changes
 * after the next load. porder is the primary key, so an order written locally and again from the
 * platform stays one row, and the last write wins.
 */
package cn.m4399.recharge.core.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.data.ApiUrls;
import cn.m4399.operate.data.OperateContext;
import cn.m4399.recharge.control.request.ApiRequest;
import cn.m4399.recharge.model.HistoryOrder;
import cn.m4399.recharge.support.AsyncOperation;
import cn.m4399.recharge.utils.common.Logger;

/**
 * The account's orders kept on the device (an SQLite table, one row per order id) and refreshed
 * from the platform's order list ({@link ApiUrls#orderListUrl}). Pays add the orders they create
 * and change their state when the result is known.
 */
public class OrderRecordManager {

    private static final String DATABASE = "m4399_rec_orders.db";
    private static final String TABLE = "order_record";
    /**
     * Names in the table's column order: fromJson reads the JSON fields under the first eleven
     * names, and read takes cursor columns by these positions, with the twelfth (state) read as an
     * int.
     */
    private static final String[] COLUMNS = {"uid", "uname", "gname", "gunion", "server", "ctype",
            "mark", "money", "subject", "ptime", "porder", "state"};

    private static OrderRecordManager instance;

    private final SQLiteOpenHelper helper;
    /**
     * Starts empty, so getRecords before any load returns a zero-length array, not null.
     */
    private HistoryOrder[] records = new HistoryOrder[0];

    private OrderRecordManager(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT, uname TEXT, gname TEXT, gunion TEXT,"
                        + " server TEXT, ctype TEXT, mark TEXT, money TEXT, subject TEXT, ptime TEXT,"
                        + " porder TEXT PRIMARY KEY, state INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized OrderRecordManager getInstance() {
        if (instance == null) {
            // Built on the application context so the singleton holds no activity; synchronized so
            // two first callers share one helper.
            instance = new OrderRecordManager(OperateContext.getInstance().getContext().getApplicationContext());
        }
        return instance;
    }

    /**
     * Refreshes the records from the platform, then reads the current account's records back.
     * The listener hears the start, and the end with the count of records held.
     */
    public void load(final OrderRecordListener listener) {
        // Heard synchronously, before the request is sent.
        listener.onLoadStart();

        RequestParams params = new RequestParams();
        params.put("state", OperateContext.getInstance().getUser().getState());
        params.put("device", OperateContext.getInstance().getDevice().toString());
        params.put("game_key", OperateContext.getInstance().getGame().getGameKey());
        new ApiRequest(ApiUrls.orderListUrl, params).run(new AsyncOperation.Callback<JSONObject>() {
            @Override
            public void onResult(boolean succeed, int statusCode, String reason, JSONObject data) {
                if (succeed) {
                    JSONArray orders = data.optJSONArray("orders");
                    // The null check in the loop condition makes an answer without "orders" add
                    // nothing.
                    for (int i = 0; orders != null && i < orders.length(); i++) {
                        add(fromJson(orders.optJSONObject(i)));
                    }
                } else {
                    // On failure the table is left as it is and still read back, so the listener
                    // gets the records kept on the device.
                    Logger.w("Order list not refreshed: %d, %s", statusCode, reason);
                }
                // The uid is taken when the answer arrives, so records belong to the account
                // logged in at that moment.
                records = read(OperateContext.getInstance().getUser().getUid());
                listener.onLoadFinished(records.length);
            }
        });
    }

    public HistoryOrder[] getRecords() {
        return records;
    }

    /** Keeps a new order (or replaces the one with its order id). */
    public void add(HistoryOrder order) {
        // A second add with the same porder replaces the whole row, state included.
        // order.toArray() must give twelve values in the table's column order.
        helper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + TABLE
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", order.toArray());
    }

    /** Changes the state of the kept order with this id. */
    public void setState(String porder, int state) {
        // If no row has this porder, nothing is updated and no error is raised.
        helper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET state = ? WHERE porder = ?",
                new Object[]{state, porder});
    }

    /** The account's records, newest first. */
    private HistoryOrder[] read(String uid) {
        // ptime is stored as TEXT, so it is cast for a numeric sort: "10" comes before "9" here,
        // whereas a text sort would put "9" first.
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE
                + " WHERE uid = ? ORDER BY CAST(ptime AS INTEGER) DESC", new String[]{uid});
        List<HistoryOrder> list = new ArrayList<HistoryOrder>();
        try {
            while (cursor.moveToNext()) {
                list.add(new HistoryOrder(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10),
                        cursor.getInt(11)));
            }
        } finally {
            // Closed in finally, so a failed row read still releases the cursor.
            cursor.close();
        }
        return list.toArray(new HistoryOrder[list.size()]);
    }

    private static HistoryOrder fromJson(JSONObject o) {
        // COLUMNS.length - 1 = 11 strings, uid through porder, with missing fields read as "".
        // state is left out because it is read as an int with a default of 0.
        String[] v = new String[COLUMNS.length - 1];
        for (int i = 0; i < v.length; i++) {
            v[i] = o.optString(COLUMNS[i], "");
        }
        return new HistoryOrder(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
                o.optInt("state", 0));
    }
}
