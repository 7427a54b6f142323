/*
 * Wraps one writable SQLite connection to the app's database file and offers thin insert, update,
 * delete, query and raw-SQL calls on it. The constructor builds the inner helper and opens the
 * connection at once, so every method works on the same db field until Close is called. After
 * Close, calls fail inside their try blocks unless Open runs again. Errors are caught and become
 * return values: false from ExecSQL, -1 from the write calls and null from the queries, so callers
 * must check them. The helper creates four tables the first time the file is created.
 */
package com.dradatra.cpic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite数据库管理类
 * 
 */
public class SQLite_Manager {
	// 数据库名、版本
	private static final String DB_NAME = "CPIC.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions
	 * the next time the database is opened.
	 */
	private static final int DB_VERSION = 1;

	// 数据库
	private SQLiteDatabase db;
	private final Context m_Context;
	private DatabaseHelper m_DBHelper;
	/**
	 * Shared by every ExecSQL call, so it only holds the outcome of the most recent call.
	 */
	private boolean result = false;

	// 构造方法
	public SQLite_Manager(Context ctx) {
		this.m_Context = ctx;
		this.m_DBHelper = new DatabaseHelper(this.m_Context);
		// Opening here makes an instance usable as soon as it is constructed.
		Open();
	}

	// 打开数据库链接
	public void Open() {
		// getWritableDatabase creates the file and runs onCreate on first use, so the tables exist
		// before any other method runs.
		this.db = this.m_DBHelper.getWritableDatabase();
	}

	// 关闭数据库链接
	public void Close() {
		db.close();
	}

	// 直接执行SQL语句
	public boolean ExecSQL(String SQL) {
		// Starts as success and becomes false only if execSQL throws, for example on a syntax
		// error in SQL.
		this.result = true;
		try {
			db.execSQL(SQL);
		} catch (Exception e) {
			this.result = false;
		}
		return this.result;
	}

	/**
	 * 插入操作
	 * 
	 * @param table
	 *            表名
	 * @param Values
	 *            要插入的数据
	 * @return 插入到表格中的行数，若插入失败则为-1
	 */
	public long Insert(String table, ContentValues Values) {
		// SQLiteDatabase.insert returns the new row's ID, or -1 on error; -1 is also kept if
		// insert throws.
		long result = -1;
		try {
			result = db.insert(table, null, Values);
		} catch (Exception ex) {
			Log.d("hcxw", ex.toString());
		}
		return result;
	}

	/**
	 * 更新操作
	 * 
	 * @param table
	 * @param Values
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public long Update(String table, ContentValues Values, String selection,
			String[] selectionArgs) {
		long result = -1;
		try {
			// Returns the number of rows changed; a null selection updates every row of the table.
			result = db.update(table, Values, selection, selectionArgs);
		} catch (Exception ex) {
			ex.getMessage();
		}
		return result;
	}

	/**
	 * 删除操作
	 * 
	 * @param table
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public long Delete(String table, String selection, String[] selectionArgs) {
		long result = -1;
		try {
			// Returns the number of rows removed; -1 means the call threw.
			result = db.delete(table, selection, selectionArgs);
		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * 查询操作
	 * 
	 * @param Table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @return 返回一个结果集
	 */
	public Cursor Select(String Table, String[] columns, String selection,
			String[] selectionArgs) {
		Cursor result = null;
		try {
			// Passes no grouping, having or ordering. The caller owns the returned Cursor and must
			// close it, and gets null if the query threw.
			result = db.query(Table, columns, selection, selectionArgs, null,
					null, null);

		} catch (Exception ex) {

		}
		return result;
	}

	/**
	 * Same as the four-argument Select, but passes grouping, group filtering and sort order
	 * through to query.
	 */
	public Cursor Select(String Table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor result = null;
		try {
			result = db.query(Table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
		} catch (Exception ex) {

		}
		return result;
	}

	/*
	 * 执行sql语句
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor result = null;
		try {
			// Each ? placeholder in sql is bound in order from selectionArgs; null comes back on
			// failure.
			result = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 创建、打开数据库辅助类
	 * 
	 * 
	 */
	class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Passes the fixed name and version, so every SQLite_Manager instance opens the same
		 * database file.
		 */
		public DatabaseHelper(Context context) {
			// 初始化数据库
			super(context, DB_NAME, null, DB_VERSION);
		}

		// 创建一个表 UserInfo/SysConfig/CaseInfo/TaskStack
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// All four CREATE statements share one try. If one throws SQLException, the ones after
			// it are skipped and onCreate still returns normally.
			try { 
				// 说明：ID为唯一表标识；PhoneNum为注册手机号; RegNum为注册号
				// IsVIP为逻辑判断，判断注册号是否为VIP用户,1为VIP用户/0为普通用户; 
				// IsFirstLogin为首次登录标志，当且仅当IsFirstLogin=0时，
				// 登录缴费窗口才能显示，登录后立即更新为IsFirstLogin=1;
				// IsRegist为登录标识，IsRegist = 1已登录/IsRegist = 0未登录
				String T_UserInfo = "create table if "
						+ " not exists UserInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "PhoneNum varchar(800),"
						+ "RegNum varchar(800),"
						+ "IsVIP int,"
						+ "IsFirstLogin int ,"
						+ "IsRegist int" + ")";
				
				// 说明：ID为唯一表标识 ; isOpenLocation代表是否为开启定位1为开，0为关闭;isOpenVideo代表是否开启录像
				// 1为开启，0为关闭；isSavePhotos/是否缓存照片
				String T_SysConfig = "create table if "
						+ " not exists SysConfig(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "isOpenLocation int,"
						+ "isOpenVideo int,"
						+ "isSavePhotos int"
						+ ")";

				// 说明：CaseInfo存储案件信息
				// 1.通过判断Date,当DataA-DateB<24*3600,且系统日期DateA为判断CaseID是否已经被删除，
				// 若不存在则新建一个案件，否则登录新建的案件。
				// 2.表名RegNum为用户注册使用号；CaseID为案件号；IsRating0默认为未评价案件，
				// 当IsRating=1时为已评价案件；RateResult为评价结果， 1为满意，0为不满意;
				// Date为CaseID生成日期 格式为：yyyy－mm－dd hh：mm：ss（TEXT字符串格式）
				String T_CaseInfo = "create table if "
						+ " not exists CaseInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "RegNum varchar(80),"
						+ "CaseID varchar(80),"
						+ "IsRating int,"
						+ "RateResult varchar(800),"
						+ "Date varchar(800)" 
						+ ")";
				
				// 说明：任务栈，用于存储上传图片的任务
				// 1.StackID - 任务标识
				// 2.CaseID - 案件号
				// 3.RequestURL - 请求地址
				// 4.FilePath - 文件路径
				// 5.FileName - 文件名
				// 6.IsRequest - 是否上传
				String T_TaskStack = "create table if "
						+ " not exists TaskStack(StackID INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "CaseID varchar(800) ,"
						+ "RequestURL varchar(800),"
						+ "FilePath varchar(800),"
						+ "FileName varchar(800),"
						+ "IsRequest int"
						+ ")";
				
				// 创建表格
				db.execSQL(T_UserInfo);
				// Tables are created in this order; IF NOT EXISTS makes rerunning a statement
				// harmless.
				db.execSQL(T_SysConfig);
				db.execSQL(T_CaseInfo);
				db.execSQL(T_TaskStack);

			} catch (SQLException e) {
			}

		}

		/**
		 * 
		 * 数据库升级操作
		 * 
		 * @param db
		 * @param oldVersion
		 * @param newVersion
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < newVersion) {
				String sql = "";
				try {
					db.execSQL(sql);
				} catch (Exception ex) {
					Log.d("update_database", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u077f\ufffd\u02a7\ufffd\ufffd");
				}
			}
		}
	}

}
