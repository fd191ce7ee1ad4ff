/*
 * Holds the table names, column names and SQL text for the app's SQLite schema as nested
 * interfaces of constants. account_info logs one row per trade, account_statistics keeps one
 * running row per stock and market, and stock_info holds names and pinyin. account_statistics
 * changes only through the insert trigger on account_info, so that trigger must exist for trades
 * to show up there.
 */
package com.lanvara.poseidon.database;

import android.provider.BaseColumns;

public class PCDBSettings {

	public interface AccountInfo extends BaseColumns {

		/**
		 * 账户信息表名
		 */
		String TABLE_NAME = "account_info";
		
		/**
		 * 数据视图名
		 */
		String VIEW_NAME = "data_list";

		String STOCK_ID = "stock_id";

		String MARKET_ID = "market_id";

		String PRICE = "price";

		/**
		 * Added as-is to the running total, so its sign matters: the trigger recomputes avg_price
		 * only when the new amount is above zero, so a negative amount lowers the holding and
		 * leaves the average cost unchanged.
		 */
		String AMOUNT = "amount";

		/**
		 * Not a column of account_info; it names the derived cost in the view and in
		 * account_statistics. The trigger's UPDATE reads the old amount and avg_price on its right
		 * side, so a holding of 100 at 10.0 plus a trade of 100 at 12.0 gives (10*100 + 12*100) /
		 * 200 = 11.0. When the total reaches 0, the average is set to 0 and the row is deleted.
		 */
		String AVG_PRICE = "avg_price";

		/**
		 * 创建账户信息表
		 */
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + //
				"`(`" + _ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, `" + //
				STOCK_ID + "` VARCHAR(6) NOT NULL, `" + //
				MARKET_ID + "` INTEGER NOT NULL, `" + //
				PRICE + "` DOUBLE NOT NULL,`" + //
				AMOUNT + "` INTEGER NOT NULL DEFAULT 0 )";

		/**
		 * 创建视图
		 */
		String CREATE_VIEW = "create view `" + VIEW_NAME + "` as select * from ( select `" + STOCK_ID + "`,`" + MARKET_ID + "`,sum(`" + AMOUNT + "`) as `" + AMOUNT + "`,(case when sum(`" + AMOUNT + "`) = '0' then '0' else sum(`" + PRICE + "` * `" + AMOUNT + "`) " //
				+ "/  sum(`" + AMOUNT + "`) end ) as `" + AVG_PRICE + "`  " + "from `" + TABLE_NAME + "` group by `" + STOCK_ID + "`,`" + MARKET_ID + "`) where `" + AMOUNT + "` > 0;";

		/**
		 * 创建触发器
		 */
		String CREATE_TRIGGER = "CREATE TRIGGER tr_update_statistics " //
				+ "after insert on `" + TABLE_NAME + "`  for each row begin "
				+ "  insert or ignore into `" + AccountStatistics.TABLE_NAME
				+ "`"
				+ " values(new.`"
				+ STOCK_ID
				+ "`,new.`"
				+ MARKET_ID
				+ "`,'0','0'); "
				+ "  update `"
				+ AccountStatistics.TABLE_NAME
				+ "`"
				+ " set `"
				+ AMOUNT
				+ "` = `"
				+ AMOUNT
				+ "` + new.`"
				+ AMOUNT
				+ "`, `"
				+ AVG_PRICE
				+ "` = (case when (`"
				+ AMOUNT
				+ "` + new.`"
				+ AMOUNT
				+ "`) = 0 then '0' else (case when new.`"
				+ AMOUNT
				+ "` > 0 then (`"
				+ AVG_PRICE
				+ "` * `"
				+ AMOUNT
				+ "` + new.`"
				+ PRICE
				+ "` * new.`"
				+ AMOUNT
				+ "` ) / (`"
				+ AMOUNT
				+ "` + new.`"
				+ AMOUNT
				+ "`) "
				+ "else `"
				+ AVG_PRICE
				+ "` end )  end) "
				+ "where `"
				+ STOCK_ID
				+ "` = new.`"
				+ STOCK_ID
				+ "` and `"
				+ MARKET_ID
				+ "` = new.`"
				+ MARKET_ID
				+ "`;   delete from `"
				+ AccountStatistics.TABLE_NAME
				+ "` where `"
				+ AMOUNT
				+ "` = '0';end;";
	}

	public interface StockInfo extends BaseColumns {
		/**
		 * 股票信息表名
		 */
		String TABLE_NAME = "stock_info";

		String STOCK_ID = "stock_id";

		String MARKET_ID = "market_id";

		String STOCK_NAME = "stock_name";

		String STOCK_PINYIN = "stock_pinyin";

		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + //
		"`(`" + _ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, `" + //
		STOCK_ID + "` VARCHAR(6) NOT NULL, `" + //
		MARKET_ID + "` INTEGER NOT NULL, `" + //
		STOCK_NAME + "` VARCHAR(15), `" + //
		STOCK_PINYIN + "` VARCHAR(30) " + //
		");";

	}

	/**
	 * Holds one row per stock_id and market_id. This composite key is what lets the trigger's
	 * insert or ignore seed a row only once, and the column order here must match the trigger's
	 * positional VALUES.
	 */
	public interface AccountStatistics extends BaseColumns {
		/**
		 * 账户统计信息表名
		 */
		String TABLE_NAME = "account_statistics";

		String STOCK_ID = "stock_id";

		String MARKET_ID = "market_id";

		String AMOUNT = "amount";

		String AVG_PRICE = "avg_price";

		/**
		 * 账户信息统计表
		 */
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + //
				"`(`" + STOCK_ID + "` VARCHAR(6) NOT NULL, `" + //
				MARKET_ID + "` INTEGER NOT NULL, `" + //
				AMOUNT + "` INTEGER NOT NULL, `" + //
				AVG_PRICE + "` double NOT NULL , " + //
				"primary key(`" + STOCK_ID + "`,`" + MARKET_ID + "`));";
	}

}
