/*
 * Provides every SQLite read and write for stocks, reminders, long/short positions and their
 * buy/sell records, as one shared helper over the tables tb_code, tb_remind, tb_long_short and
 * tb_buy_sell. Each public operation takes the static lock, gets the writable database from
 * dbHelper, and runs either a query that maps cursor rows into model objects or a statement that
 * changes rows. Read methods close their cursor in finally, and multi-row writes share one
 * transaction that is committed only if every step succeeds. Failures are caught and logged, and
 * the caller sees them only through a null, zero, false or -1 return.
 */
package com.brilazo.stockpal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.brilazo.stockpal.model.BuySell;
import com.brilazo.stockpal.model.LongShort;
import com.brilazo.stockpal.model.Remind;
import com.brilazo.stockpal.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作数据库的帮助类
 */
public class SqliteHelper {
	/**
	 * Log tag used by every error and info message in this class.
	 */
	private final String	tag	= "SqliteHelper";

	/**
	 * 数据库帮助类
	 */
	private StockDbHelper	dbHelper;

	/**
	 * Private so that callers go through getInstance; the helper is built from whatever Context
	 * the first caller passes.
	 */
	private SqliteHelper(Context context) {
		dbHelper = new StockDbHelper(context);
	}

	/**
	 * Shared helper returned by getInstance; close sets it back to null so the next getInstance
	 * builds a new one.
	 */
	private static SqliteHelper	instance;
	/**
	 * Static monitor that serialises all database work in this class, across any instances created
	 * over time; an empty array serves only as an object to lock on.
	 */
	private static byte[]		lock	= new byte[0];

	/**
	 * 获取操作数据库的帮助类实例,只有一份
	 */
	public static SqliteHelper getInstance(Context context) {
		// Builds the helper on the first call and returns the same object on later calls; the
		// context argument is ignored once an instance exists.
		if (instance == null) {
			instance = new SqliteHelper(context);
		}
		return instance;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Closes the underlying helper first, then drops the cached instance, so any later
		// getInstance call creates a fresh SqliteHelper with a new StockDbHelper.
		this.dbHelper.close();
		instance = null;
	}

	/**
	 * 返回所有股票
	 * 
	 * @return 所有的股票
	 */
	public List<Stock> getAllStockList() {
		// Maps every tb_code row to a Stock, with every column read as a string; returns an empty
		// list when the table has no rows and null if an exception happens before the list is
		// created.
		synchronized (lock) {
			List<Stock> stockList = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// No ORDER BY is given, so the row order is whatever SQLite returns; addStock
				// treats the last element of this list as the newest stock.
				cursor = db.query("tb_code", null, null, null, null, null,
						null);
				if (cursor != null) {
					stockList = new ArrayList<Stock>();
					while (cursor.moveToNext()) {
						Stock add = new Stock();
						add.id = cursor.getString(cursor
								.getColumnIndex("stock_id"));
						add.sortId = cursor.getString(cursor
								.getColumnIndex("stock_sort_id"));
						add.stockCode = cursor.getString(cursor
								.getColumnIndex("stock_code"));
						add.type = cursor.getString(cursor
								.getColumnIndex("stock_type"));
						add.stockName = cursor.getString(cursor
								.getColumnIndex("stock_name"));
						add.addTime = cursor.getString(cursor
								.getColumnIndex("stock_addtime"));
						stockList.add(add);
					}
				}
			} catch (Exception e) {
				// Errors are only logged; if rows were already read, the partly filled list is
				// still returned.
				Log.e(tag, "getAllStockList err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return stockList;
		}
	}

	/**
	 * 返回按排序号排列的所有股票
	 */
	public List<Stock> getAllStockListBySort() {
		synchronized (lock) {
			List<Stock> stockList = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Same mapping as getAllStockList, but the rows are ordered by stock_sort_id,
				// which updateStockSort changes when the user reorders stocks.
				cursor = db.query("tb_code", null, null, null, null, null,
						"stock_sort_id");
				if (cursor != null) {
					stockList = new ArrayList<Stock>();
					while (cursor.moveToNext()) {
						Stock add = new Stock();
						add.id = cursor.getString(cursor
								.getColumnIndex("stock_id"));
						add.sortId = cursor.getString(cursor
								.getColumnIndex("stock_sort_id"));
						add.stockCode = cursor.getString(cursor
								.getColumnIndex("stock_code"));
						add.type = cursor.getString(cursor
								.getColumnIndex("stock_type"));
						add.stockName = cursor.getString(cursor
								.getColumnIndex("stock_name"));
						add.addTime = cursor.getString(cursor
								.getColumnIndex("stock_addtime"));
						stockList.add(add);
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getAllStockList err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return stockList;
		}
	}

	/**
	 * 返回指定股票的提醒
	 * 
	 * @return 该股票的所有提醒
	 */
	public List<Remind> getRemindListByStock(String stockID) {
		synchronized (lock) {
			List<Remind> remindList = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Returns the reminders whose stock_id equals stockID; a null stockID makes the
				// query throw, which is logged and leads to a null return.
				cursor = db.query("tb_remind", null, "stock_id = ?",
						new String[] { stockID }, null, null, null);
				if (cursor != null) {
					remindList = new ArrayList<Remind>();
					while (cursor.moveToNext()) {
						Remind add = new Remind();
						add.stockId = cursor.getString(cursor
								.getColumnIndex("stock_id"));
						add.id = cursor.getString(cursor
								.getColumnIndex("remind_id"));
						add.symbol = cursor.getString(cursor
								.getColumnIndex("remind_symbol"));
						add.mode = cursor.getString(cursor
								.getColumnIndex("remind_mode"));
						add.addTime = cursor.getString(cursor
								.getColumnIndex("remind_addtime"));
						add.clock = cursor.getString(cursor
								.getColumnIndex("remind_clock"));
						add.beginTime = cursor.getString(cursor
								.getColumnIndex("remind_begintime"));
						add.endTime = cursor.getString(cursor
								.getColumnIndex("remind_endtime"));
						add.value = cursor.getString(cursor
								.getColumnIndex("remind_value"));
						remindList.add(add);
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getAllRemindListByStock err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return remindList;
		}
	}

	/**
	 * 返回做多的数量
	 * 
	 * @return 所有做多的数量
	 */
	public int sumLongNum(String stockName, String stockCode) {
		synchronized (lock) {
			int result = 0;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Only the title and code are bound as arguments, while the action text is fixed
				// in the SQL, so only rows marked as going long are added up.
				cursor = db.query("tb_long_short", null,"long_short_title = ? AND "
						+ "long_short_code = ?"+" AND long_short_action ="+"'"+"做多"+"'",
						new String[] { String.valueOf(stockName), String.valueOf(stockCode) },
						null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String tempnum = cursor.getString(cursor
								.getColumnIndex("long_short_num"));
						// Each long_short_num is parsed as an int; a non-numeric or null value
						// throws, stopping the loop, and the sum gathered so far is returned, so
						// rows "100" then "abc" give 100.
						result = result + Integer.valueOf(tempnum);
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getAllLongShortCount err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Returns 0 when no row matches or when the first row fails to parse.
			return result;
		}
	}

	/**
	 * 返回做空的数量
	 */
	public int sumShortNum(String stockName, String stockCode) {
		synchronized (lock) {
			int result = 0;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Works like sumLongNum but adds up only rows whose action is the fixed short
				// text.
				cursor = db.query("tb_long_short", null,"long_short_title = ? AND "
						+ "long_short_code = ?"+" AND long_short_action ="+"'"+"做空"+"'",
						new String[] { String.valueOf(stockName), String.valueOf(stockCode) },
						null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String tempnum = cursor.getString(cursor
								.getColumnIndex("long_short_num"));
						result = result + Integer.valueOf(tempnum);
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getAllLongShortCount err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}

	/**
	 * 返回指定股票的做多做空记录
	 * 
	 * @return 按日期倒序排列的记录
	 */
	public List<LongShort> getLongShortList(String stockName, String stockCode) {
		synchronized (lock) {
			List<LongShort> longshortList = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// String.valueOf turns a null name or code into the text "null", so such a call
				// matches only rows stored with that literal text; results come newest first by
				// long_short_date.
				cursor = db
						.query("tb_long_short", null,
								"long_short_title = ? AND "
										+ "long_short_code = ?",
								new String[] { String.valueOf(stockName), String.valueOf(stockCode) },
								null, null, "long_short_date DESC");
				if (cursor != null) {
					longshortList = new ArrayList<LongShort>();
					while (cursor.moveToNext()) {
						LongShort add = new LongShort();
						add.id = cursor.getString(cursor
								.getColumnIndex("long_short_id"));
						add.title = cursor.getString(cursor
								.getColumnIndex("long_short_title"));
						add.code = cursor.getString(cursor
								.getColumnIndex("long_short_code"));
						add.date = cursor.getString(cursor
								.getColumnIndex("long_short_date"));
						add.action = cursor.getString(cursor
								.getColumnIndex("long_short_action"));
						add.num = cursor.getString(cursor
								.getColumnIndex("long_short_num"));
						add.price = cursor.getString(cursor
								.getColumnIndex("long_short_price"));
						add.rate = cursor.getString(cursor
								.getColumnIndex("long_short_rate"));
						longshortList.add(add);
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getAllLongShortList err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return longshortList;
		}
	}

	/**
	 * 返回指定做多做空记录下的买卖记录
	 * 
	 * @return 按日期倒序排列的记录
	 */
	public List<BuySell> getBuySellList(String lsID) {
		synchronized (lock) {
			List<BuySell> buysellList = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Lists the buy/sell rows linked to one long/short record through buy_sell_lsid,
				// ordered by buy_sell_date descending.
				cursor = db.query("tb_buy_sell", null,"buy_sell_lsid = ?",
						new String[] { String.valueOf(lsID) }, null, null, "buy_sell_date DESC");
				if (cursor != null) {
					buysellList = new ArrayList<BuySell>();
					while (cursor.moveToNext()) {
						BuySell add = new BuySell();
						add.id = cursor.getString(cursor
								.getColumnIndex("buy_sell_id"));
						add.lsId = cursor.getString(cursor
								.getColumnIndex("buy_sell_lsid"));
						add.date = cursor.getString(cursor
								.getColumnIndex("buy_sell_date"));
						add.action = cursor.getString(cursor
								.getColumnIndex("buy_sell_action"));
						add.num = cursor.getString(cursor
								.getColumnIndex("buy_sell_num"));
						add.price = cursor.getString(cursor
								.getColumnIndex("buy_sell_price"));
						add.rate = cursor.getString(cursor
								.getColumnIndex("buy_sell_rate"));
						add.total = cursor.getString(cursor
								.getColumnIndex("buy_sell_total"));
						buysellList.add(add);
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getAllBuySellList err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return buysellList;
		}
	}

	/**
	 * 根据ID获取做多做空记录
	 * 
	 * @param lsID
	 * @return 做多做空记录
	 */
	public LongShort getLongShortById(String lsID) {
		synchronized (lock) {
			LongShort lsStock = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				cursor = db.query("tb_long_short", null, "long_short_id = ?",
						new String[] { lsID }, null, null, null);
				if (cursor != null) {
					// The object is created before any row is read, so an unknown ID returns a
					// LongShort with every field unset rather than null; null comes back only if
					// the query throws first.
					lsStock = new LongShort();
					// If several rows shared the ID, each pass overwrites the fields, so the last
					// row read wins.
					while (cursor.moveToNext()) {
						lsStock.id = cursor.getString(cursor
								.getColumnIndex("long_short_id"));
						lsStock.title = cursor.getString(cursor
								.getColumnIndex("long_short_title"));
						lsStock.code = cursor.getString(cursor
								.getColumnIndex("long_short_code"));
						lsStock.date = cursor.getString(cursor
								.getColumnIndex("long_short_date"));
						lsStock.action = cursor.getString(cursor
								.getColumnIndex("long_short_action"));
						lsStock.num = cursor.getString(cursor
								.getColumnIndex("long_short_num"));
						lsStock.price = cursor.getString(cursor
								.getColumnIndex("long_short_price"));
						lsStock.rate = cursor.getString(cursor
								.getColumnIndex("long_short_rate"));
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getLongShortByID err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return lsStock;
		}
	}

	/**
	 * 返回买入卖出的数量
	 */
	public int sumBuySellNum(String lsID) {
		synchronized (lock) {
			int result = 0;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Adds up buy_sell_num across every record under lsID, using the same
				// parse-and-stop rule as sumLongNum.
				cursor = db.query("tb_buy_sell", null,"buy_sell_lsid = ?"
						, new String[] { String.valueOf(lsID) }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String tempnum = cursor.getString(cursor
								.getColumnIndex("buy_sell_num"));
						result = result + Integer.valueOf(tempnum);
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getAllBuySellNumCount err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}

	/**
	 * 返回买入卖出的总金额
	 */
	public Double sumBuySellTotal(String lsID) {
		synchronized (lock) {
			Double result = 0.0;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				cursor = db.query("tb_buy_sell", null,"buy_sell_lsid = ?", new String[] { String.valueOf(lsID) }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String tempnum = cursor.getString(cursor
								.getColumnIndex("buy_sell_total"));
						// Parses each buy_sell_total as a double, so totals "12.5" and "7.5" give
						// 20.0; a bad value stops the sum at what has been added so far.
						result = result + Double.valueOf(tempnum);
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getBuySellTotalCount err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}

	/**
	 * 根据ID获取买卖记录
	 * 
	 * @param bsID
	 * @return 买卖记录
	 */
	public BuySell getBuySellById(String bsID) {
		synchronized (lock) {
			BuySell buysellStock = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				cursor = db.query("tb_buy_sell", null, "buy_sell_id = ?",
						new String[] { bsID }, null, null, null);
				if (cursor != null) {
					// Like getLongShortById, a missing ID yields an empty BuySell object, and with
					// several matches the last row's values are kept.
					buysellStock = new BuySell();
					while (cursor.moveToNext()) {
						buysellStock.id = cursor.getString(cursor
								.getColumnIndex("buy_sell_id"));
						buysellStock.lsId = cursor.getString(cursor
								.getColumnIndex("buy_sell_lsid"));
						buysellStock.date = cursor.getString(cursor
								.getColumnIndex("buy_sell_date"));
						buysellStock.action = cursor.getString(cursor
								.getColumnIndex("buy_sell_action"));
						buysellStock.num = cursor.getString(cursor
								.getColumnIndex("buy_sell_num"));
						buysellStock.price = cursor.getString(cursor
								.getColumnIndex("buy_sell_price"));
						buysellStock.rate = cursor.getString(cursor
								.getColumnIndex("buy_sell_rate"));
						buysellStock.total = cursor.getString(cursor
								.getColumnIndex("buy_sell_total"));
					}
				}
			} catch (Exception e) {

				Log.e(tag, "getLongShortByID err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return buysellStock;
		}
	}

	/**
	 * 返回股票数量
	 */
	public int countAllStock() {
		synchronized (lock) {
			int result = 0;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Counts rows by walking the whole cursor, so the cost grows with the number of
				// stocks.
				cursor = db.query("tb_code", null, null, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						++result;
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getAllStockCount err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return result;
		}
	}

	/**
	 * 取指定股票数量(通过类型、名称)
	 * 
	 * @param stockName 股票名称
	 * @param stockType 股票类型
	 * @return count
	 */
	public int countStockByNameAndType(String stockName, String stockType) {
		synchronized (lock) {
			int count = 0;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				// Counts stocks matching both name and type, for example to see whether a stock
				// was already added; a null argument makes the query throw and the method return
				// 0.
				cursor = db.query("tb_code", null, "stock_name = ? and stock_type = ?", new String[] {stockName, stockType}, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						++count;
					}
				}
			} catch (Exception e) {
				Log.e(tag, "getIsAddStockCount err:" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return count;
		}
	}

	/**
	 * 添加股票到数据库
	 * 
	 * @param stock
	 */
	public int addStock(Stock stock) {
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				String id;
				String sort_id;
				ContentValues contentValues = new ContentValues();
				// Calls getAllStockList while already holding the lock; Java monitors are
				// re-entrant, so the nested synchronized block does not block this thread.
				List<Stock> temp =getAllStockList();
				// If getAllStockList returned null after an error, calling size throws; this is
				// caught below, logged, and nothing is inserted.
				if(temp.size() > 0){
					Stock lastStock = temp.get(temp.size() -1);
					// The new ID is the last listed stock's ID plus one, and the sort ID starts
					// equal to it, so a last ID of "4" gives stock_id and stock_sort_id "5"; a
					// non-numeric ID throws and skips the insert.
					long max = Long.parseLong(lastStock.id) + 1;
					id = max + "";
					sort_id = max + "";
					contentValues.put("stock_id", id);
					contentValues.put("stock_sort_id", sort_id);
				}
				else{
					// The first stock in an empty table gets ID and sort ID "0".
					contentValues.put("stock_id", 0 + "");
					contentValues.put("stock_sort_id", 0 + "");
				}
				
				contentValues.put("stock_code", stock.stockCode);
				contentValues.put("stock_type", stock.type);
				contentValues.put("stock_name", stock.stockName);
				contentValues.put("stock_addtime", stock.addTime);
				// Insert failures reported by insert as -1 are not checked, so this method cannot
				// tell the caller whether the row was added.
				db.insert("tb_code", null, contentValues);
			} catch (Exception e) {
				Log.e(tag, "addStock err:" + e.getMessage());
			}
			// Always returns 0, whether or not the insert took place.
			return 0;
		}
	}

	/**
	 * 添加买卖记录到数据库
	 * 
	 * @param buysell
	 */
	public int addBuySell(BuySell buysell) {
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put("buy_sell_lsid", buysell.lsId);
				contentValues.put("buy_sell_date", buysell.date);
				contentValues.put("buy_sell_action", buysell.action);
				contentValues.put("buy_sell_num", buysell.num);
				contentValues.put("buy_sell_price", buysell.price);
				contentValues.put("buy_sell_rate", buysell.rate);
				contentValues.put("buy_sell_total", buysell.total);
				// No ID is given here, so buy_sell_id must be filled in by the table definition;
				// the record is tied to its long/short parent only through buy_sell_lsid.
				db.insert("tb_buy_sell", null, contentValues);
			} catch (Exception e) {
				Log.e(tag, "addBuySell err:" + e.getMessage());
			}
		}
		// Returns 0 in every case, so callers cannot learn from the result whether the insert
		// worked.
		return 0;
	}

	/**
	 * 添加做多做空到数据库
	 * 
	 * @param longShort
	 */
	public int addLongShort(LongShort longShort) {
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = dbHelper.getWritableDatabase();
				ContentValues contentValues = new ContentValues();
				contentValues.put("long_short_title", longShort.title);
				contentValues.put("long_short_code", longShort.code);
				contentValues.put("long_short_date", longShort.date);
				contentValues.put("long_short_action", longShort.action);
				contentValues.put("long_short_num", longShort.num);
				contentValues.put("long_short_price", longShort.price);
				contentValues.put("long_short_rate", longShort.rate);
				// As with addBuySell, long_short_id is left for the table to assign and the return
				// value is always 0.
				db.insert("tb_long_short", null, contentValues);
			} catch (Exception e) {
				Log.e(tag, "addLongShort err:" + e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * 删除所有股票
	 */
	public boolean removeAllStock() {
		Log.i(tag, "removeAllStock: ");
		synchronized (lock) {
			SQLiteDatabase db = null;
			boolean isSucceed = true;
			try {
				db = dbHelper.getWritableDatabase();
				// Deletes every row of tb_code with no condition; reminders and long/short rows
				// are left in place.
				db.delete("tb_code", null, null);
			} catch (Exception e) {
				isSucceed = false;
				Log.v(tag, "removeAllStock err:" + e.getMessage());
			} finally {
				if (db != null) {
					// Unlike the query methods, this closes the database handle once the delete
					// finishes.
					db.close();
				}
			}

			return isSucceed;
		}
	}

	/**
	 * 删除所有提醒
	 */
	public boolean removeAllRemind() {
		Log.i(tag, "removeAllRemind: ");
		synchronized (lock) {
			SQLiteDatabase db = null;
			boolean isSucceed = true;
			try {
				db = dbHelper.getWritableDatabase();
				// Deletes every reminder for every stock; the handle is closed in finally, as in
				// removeAllStock.
				db.delete("tb_remind", null, null);
			} catch (Exception e) {
				isSucceed = false;
				Log.v(tag, "removeAllRemind err:" + e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}

			return isSucceed;
		}
	}

	/**
	 * 更新做多做空
	 * 
	 * @param lStock
	 * @return 是否更新成功
	 */
	public boolean updateLongShort(LongShort lStock) {
		Log.i(tag, "updateLongShort: ");
		synchronized (lock) {
			SQLiteDatabase db = null;
			boolean isSucceed = false;
			try {
				// A null argument skips all work and returns false without touching the database.
				if (lStock != null) {
					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder
							.append("UPDATE tb_long_short set ")
							.append("long_short_title = ? , ")
							.append("long_short_code = ? , ")
							.append("long_short_date = ? , ")
							.append("long_short_action = ? , ")
							.append("long_short_num = ? , ")
							.append("long_short_price = ? , ")
							.append("long_short_rate = ? ")
							.append("where long_short_id = ?");
					db = dbHelper.getWritableDatabase();
					// The update runs inside a transaction, so if any bind or the execute throws,
					// setTransactionSuccessful is skipped and endTransaction rolls the change
					// back.
					db.beginTransaction();
					SQLiteStatement statement = db.compileStatement(sqlBuilder
							.toString());
					// bindString rejects null, so every field including the ID must be non-null or
					// the update fails and returns false.
					statement.bindString(1, lStock.title);
					statement.bindString(2, lStock.code);
					statement.bindString(3, lStock.date);
					statement.bindString(4, lStock.action);
					statement.bindString(5, lStock.num);
					statement.bindString(6, lStock.price);
					statement.bindString(7, lStock.rate);
					statement.bindString(8, lStock.id);
					// The number of changed rows is ignored, so an ID that matches nothing still
					// returns true.
					statement.executeUpdateDelete();
					statement.close();
					db.setTransactionSuccessful();
					isSucceed = true;
				}
			} catch (Exception e) {
				Log.v(tag, "updateLongShort err:" + e.getMessage());
			} finally {
				// Ends the transaction only if one was started, which commits when
				// setTransactionSuccessful ran and rolls back otherwise.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}

			return isSucceed;
		}

	}

	/**
	 * 更新买卖
	 * 
	 * @param bsStock
	 * @return 是否更新成功
	 */
	public boolean updateBuySell(BuySell bsStock) {
		Log.i(tag, "updateBuySell: ");
		synchronized (lock) {
			SQLiteDatabase db = null;
			boolean isSucceed = false;
			try {
				// Same flow as updateLongShort: null input returns false, and every bound field
				// must be non-null.
				if (bsStock != null) {
					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder.append("UPDATE tb_buy_sell set ")

					.append("buy_sell_lsid = ? , ")
							.append("buy_sell_date = ? , ")
							.append("buy_sell_action = ? , ")
							.append("buy_sell_num = ? , ")
							.append("buy_sell_price = ? , ")
							.append("buy_sell_rate = ? , ")
							.append("buy_sell_total = ? ")
							.append("where buy_sell_id = ?");

					db = dbHelper.getWritableDatabase();
					db.beginTransaction();
					SQLiteStatement statement = db.compileStatement(sqlBuilder
							.toString());
					// The parent link buy_sell_lsid is rewritten too, so passing a different lsId
					// moves the record under another long/short entry.
					statement.bindString(1, bsStock.lsId);
					statement.bindString(2, bsStock.date);
					statement.bindString(3, bsStock.action);
					statement.bindString(4, bsStock.num);
					statement.bindString(5, bsStock.price);
					statement.bindString(6, bsStock.rate);
					statement.bindString(7, bsStock.total);
					statement.bindString(8, bsStock.id);
					statement.executeUpdateDelete();
					statement.close();
					db.setTransactionSuccessful();
					isSucceed = true;
				}
			} catch (Exception e) {
				Log.v(tag, "updateLongShort err:" + e.getMessage());
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}

			return isSucceed;
		}

	}

	/**
	 * 删除股票列表
	 * 
	 * @param stockList
	 * @return 删除的条数, 列表为空时返回-1
	 */
	public int removeStockList(List<Stock> stockList) {
		int result = 0;
		// Null or empty input returns -1 before the lock is taken, which keeps it apart from 0,
		// the result of a failed or matchless delete.
		if (stockList == null || stockList.size() == 0) {
			return -1;
		}
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder.append(
						"DELETE FROM tb_code  where stock_code = ? and stock_type = ?");
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement(sqlBuilder
						.toString());
				// Each stock is matched on code plus type, and the reused statement is rebound for
				// every item; a duplicate entry deletes nothing the second time, so it does not
				// inflate the count.
				final int size = stockList.size();
				for (int i = 0; i < size; i++) {
					Stock stock = stockList.get(i);
					statement.bindString(1, stock.stockCode);
					statement.bindString(2, stock.type);
					// An exception stops the loop and rolls every delete back, so 0 is returned.
					result = result + statement.executeUpdateDelete();
				}
				statement.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(tag, "removeStoreList err:" + e.getMessage());
				result = 0;
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	/**
	 * 删除指定股票的提醒列表
	 * 
	 * @return 删除的条数, 列表为空时返回-1
	 */
	public int removeRemindList(List<Remind> remindList, String stockID) {
		int result = 0;
		// Returns -1 for a null or empty list, before any database access.
		if (remindList == null || remindList.size() == 0) {
			return -1;
		}
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder.append(
						"DELETE FROM tb_remind  where remind_id = ? and stock_id = ?");
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement(sqlBuilder
						.toString());
				final int size = remindList.size();
				for (int i = 0; i < size; i++) {
					Remind remind = remindList.get(i);
					statement.bindString(1, remind.id);
					// Every reminder is deleted only if it also belongs to stockID, so IDs from
					// another stock match no row and add 0 to the count.
					statement.bindString(2, stockID);
					result = result + statement.executeUpdateDelete();
				}
				statement.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(tag, "removeRemindList err:" + e.getMessage());
				result = 0;
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	/**
	 * 删除股票
	 * 
	 * @param stock
	 * @return 是否删除成功
	 */
	public boolean removeStock(Stock stock) {
		boolean isSucceed = true;
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				StringBuilder sqlBuilder = new StringBuilder();
				// Matches on name plus type, whereas removeStockList matches on code plus type.
				sqlBuilder.append(
						"DELETE FROM tb_code  where stock_name = ? and stock_type = ?");
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement(sqlBuilder
						.toString());
				statement.bindString(1, stock.stockName);
				statement.bindString(2, stock.type);
				// The count of deleted rows is not checked, so a stock that is not stored still
				// gives true.
				statement.executeUpdateDelete();
				statement.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				isSucceed = false;
				Log.e(tag, "removeStock err:" + e.getMessage());
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}

		return isSucceed;

	}

	/**
	 * 删除指定做多做空记录下的所有买卖
	 * 
	 * @param lsID
	 * @return 是否删除成功
	 */
	public boolean removeBuySell(String lsID) {
		boolean isSucceed = true;
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder.append(
						"DELETE FROM tb_buy_sell  where buy_sell_lsid = ?");
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement(sqlBuilder
						.toString());
				// Removes every buy/sell record under the long/short ID in one statement; a null
				// lsID makes bindString throw and the method return false.
				statement.bindString(1, lsID);
				statement.executeUpdateDelete();
				statement.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				isSucceed = false;
				Log.e(tag, "removeBuySell err:" + e.getMessage());
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}

		return isSucceed;

	}

	/**
	 * 删除买卖列表
	 * 
	 * @param buySellList
	 * @return 删除的条数, 列表为空时返回-1
	 */
	public int removeBuySellList(List<BuySell> buySellList) {
		int result = 0;
		// Returns -1 for a null or empty list, before any database access.
		if (buySellList == null || buySellList.size() == 0) {
			return -1;
		}
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder.append(
						"DELETE FROM tb_buy_sell  where buy_sell_id = ?");
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement(sqlBuilder
						.toString());
				final int size = buySellList.size();
				for (int i = 0; i < size; i++) {
					BuySell buySell = buySellList.get(i);
					statement.bindString(1, buySell.id);
					// Summing the affected rows gives the number of records removed; an exception
					// rolls back every delete in the batch and the result is reset to 0.
					result = result + statement.executeUpdateDelete();
				}
				statement.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(tag, "removeBuySellList err:" + e.getMessage());
				result = 0;
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	/**
	 * 删除做多做空列表
	 * 
	 * @param longShortList
	 * @return 删除的条数, 列表为空时返回-1
	 */
	public int removeLongShortList(List<LongShort> longShortList) {
		int result = 0;
		if (longShortList == null || longShortList.size() == 0) {
			return -1;
		}
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder.append(
						"DELETE FROM tb_long_short  where long_short_id = ?");
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement(sqlBuilder
						.toString());
				final int size = longShortList.size();
				for (int i = 0; i < size; i++) {
					LongShort longShort = longShortList.get(i);
					statement.bindString(1, longShort.id);
					// Each ID adds the rows it removed, so two listed IDs that each exist give 2.
					result = result + statement.executeUpdateDelete();
				}
				statement.close();
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(tag, "removeLongShortList err:" + e.getMessage());
				result = 0;
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
		}
		return result;
	}

	/**
	 * 更新股票排序号
	 * 
	 * @param sStock
	 * @return 是否更新成功
	 */
	public Boolean updateStockSort(Stock sStock) {
		synchronized (lock) {
			SQLiteDatabase db = null;
			boolean isSucceed = false;
			try {
				StringBuilder sqlBuilder = new StringBuilder();
				sqlBuilder
						.append("UPDATE tb_code set stock_sort_id = ? where stock_id = ?");
				db = dbHelper.getWritableDatabase();
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement(sqlBuilder
						.toString());
				// Both sortId and id must be non-null strings for bindString, or the update is
				// rolled back and false is returned.
				statement.bindString(1, sStock.sortId);
				statement.bindString(2, sStock.id);
				statement.executeUpdateDelete();
				statement.close();
				db.setTransactionSuccessful();
				isSucceed = true;
			} catch (Exception e) {
				Log.e(tag, "updateRemind err:" + e.getMessage());
			} finally {
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				}
			}
			// True only after the transaction was marked successful, even if no row had the given
			// stock_id.
			return isSucceed;
		}
	}
}
