/*
 * Creates the four tables the first time stockpal.db is opened at DB_VERSION, and wipes and
 * recreates them when the version changes. The tables are linked only by value, with no foreign
 * keys: tb_buy_sell.buy_sell_lsid holds a long_short_id as text and tb_remind.stock_id holds a
 * stock's id as text. Removing a position therefore leaves its trades in place unless the caller
 * deletes them too.
 */
package com.brilazo.stockpal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and holds its schema: stocks in tb_code, reminders in tb_remind,
 * long/short positions in tb_long_short and their buy/sell records in tb_buy_sell.
 */
public class StockDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "stockpal.db";
    /**
     * Raising this makes onUpgrade run on existing installs, and that erases every table.
     */
    private static final int DB_VERSION = 1;

    /**
     * stock_id and stock_sort_id are set by SqliteHelper.addStock. INTEGER affinity stores their
     * text as numbers, so ordering by stock_sort_id puts "10" after "9".
     */
    private static final String CREATE_CODE = "CREATE TABLE IF NOT EXISTS tb_code ("
            + "stock_id INTEGER, "
            + "stock_sort_id INTEGER, "
            + "stock_code TEXT, "
            + "stock_type TEXT, "
            + "stock_name TEXT, "
            + "stock_addtime TEXT)";

    /**
     * remind_id is assigned by the database; stock_id here is TEXT, while tb_code declares its
     * stock_id INTEGER.
     */
    private static final String CREATE_REMIND = "CREATE TABLE IF NOT EXISTS tb_remind ("
            + "remind_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "stock_id TEXT, "
            + "remind_symbol TEXT, "
            + "remind_mode TEXT, "
            + "remind_addtime TEXT, "
            + "remind_clock TEXT, "
            + "remind_begintime TEXT, "
            + "remind_endtime TEXT, "
            + "remind_value TEXT)";

    /**
     * long_short_id is assigned by the database, since addLongShort leaves it out.
     */
    private static final String CREATE_LONG_SHORT = "CREATE TABLE IF NOT EXISTS tb_long_short ("
            + "long_short_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "long_short_title TEXT, "
            + "long_short_code TEXT, "
            + "long_short_date TEXT, "
            + "long_short_action TEXT, "
            + "long_short_num TEXT, "
            + "long_short_price TEXT, "
            + "long_short_rate TEXT)";

    /**
     * buy_sell_id is assigned by the database; buy_sell_lsid holds the owning long_short_id.
     */
    private static final String CREATE_BUY_SELL = "CREATE TABLE IF NOT EXISTS tb_buy_sell ("
            + "buy_sell_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "buy_sell_lsid TEXT, "
            + "buy_sell_date TEXT, "
            + "buy_sell_action TEXT, "
            + "buy_sell_num TEXT, "
            + "buy_sell_price TEXT, "
            + "buy_sell_rate TEXT, "
            + "buy_sell_total TEXT)";

    public StockDbHelper(Context context) {
        // SQLiteOpenHelper opens the file only on the first readable or writable database request,
        // and that is when onCreate or onUpgrade runs.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no database yet. IF NOT EXISTS also lets onUpgrade reuse it
        // right after the drops.
        db.execSQL(CREATE_CODE);
        db.execSQL(CREATE_REMIND);
        db.execSQL(CREATE_LONG_SHORT);
        db.execSQL(CREATE_BUY_SELL);
    }

    /**
     * Drops every table and creates them again, so an upgrade loses the stored data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tb_code");
        db.execSQL("DROP TABLE IF EXISTS tb_remind");
        db.execSQL("DROP TABLE IF EXISTS tb_long_short");
        db.execSQL("DROP TABLE IF EXISTS tb_buy_sell");
        // Leaves the same empty schema as a fresh install.
        onCreate(db);
    }
}
