/*
 * Opens and caches one plain SQLite database per name. Each name gets one instance in a static
 * map. The first getInstance for a name runs the constructor in a fixed order. It moves a legacy
 * file from external storage into the private database directory, then converts a
 * SQLCipher-encrypted file in place, then opens the file, then creates any missing tables from the
 * entity annotations. close and clearCache close the handles and drop the map entries, so the next
 * getInstance reopens from disk.
 */
package com.zalrevio.mobilecheckroom.db;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrevio.L;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.zalrevio.mobilecheckroom.constant.Constant;
import com.zalrevio.mobilecheckroom.entity.BatchBuilding;
import com.zalrevio.mobilecheckroom.entity.BatchRoom;
import com.zalrevio.mobilecheckroom.entity.BatchRoomDeliveryRejection;
import com.zalrevio.mobilecheckroom.entity.CheckRoomBatch;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblem;
import com.zalrevio.mobilecheckroom.entity.CheckRoomProblemLog;
import com.zalrevio.mobilecheckroom.entity.ConstructionRange;
import com.zalrevio.mobilecheckroom.entity.Position;
import com.zalrevio.mobilecheckroom.entity.PositionCheckItem;
import com.zalrevio.mobilecheckroom.entity.ProblemImages;
import com.zalrevio.mobilecheckroom.entity.RoomSatisfactionValue;
import com.zalrevio.mobilecheckroom.entity.RoomType;
import com.zalrevio.mobilecheckroom.entity.RoomTypeDiagramPartition;
import com.zalrevio.mobilecheckroom.entity.RoomTypePostition;
import com.zalrevio.mobilecheckroom.util.FileUtils;
import com.zalrevio.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * 按数据库名缓存的 DbTools<br/>
 * <br/>
 */
public class DbTools {

	private static final String TAG = "DbTools";

	/**
	 * Keyed by the name exactly as passed to getInstance, not by getDbName's result, so "a" and
	 * "a.db" give separate entries for one file.
	 */
	private static HashMap<String, DbTools> daoMap = new HashMap<>();

	/**
	 * 数据库对象 <br/>
	 */
	private SQLiteDatabase database = null;

	/**
	 * 私有化构造器
	 *
	 * @param dbName 数据库名
	 */
	private DbTools(Context context, String dbName) {
		// 将旧版本的数据库迁移到私有目录下
		moveOldDb(context, dbName);
		// Must come after moveOldDb so a migrated file is checked too, and before openDatabase,
		// which opens the file as plain SQLite.
		checkIfEncryptedDb(context, new File(StorageUtils.getDatabaseDir(context), getDbName(dbName)));
		database = SQLiteDatabase.openDatabase(new File(StorageUtils.getDatabaseDir(context), getDbName(dbName)).getPath(), null,
				SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS, null);
		// Runs on every open but only adds missing tables; columns added to an entity later are
		// not added to a table that already exists.
		createTables(database);
	}

	/**
	 * 按实体类的 @Table/@Id/@Column 注解建表（已存在的表不动）
	 */
	private static void createTables(SQLiteDatabase db) {
		// Only these classes get tables, so a new entity must be added here.
		Class<?>[] entities = { BatchBuilding.class, BatchRoom.class, BatchRoomDeliveryRejection.class, CheckRoomBatch.class,
				CheckRoomProblem.class, CheckRoomProblemLog.class, ConstructionRange.class, Position.class, PositionCheckItem.class,
				ProblemImages.class, RoomSatisfactionValue.class, RoomType.class, RoomTypePostition.class,
				RoomTypeDiagramPartition.class };
		for (Class<?> entity : entities) {
			List<String> columns = new ArrayList<>();
			// getDeclaredFields returns only fields declared on the class itself, so annotated
			// fields of a superclass get no column.
			for (Field field : entity.getDeclaredFields()) {
				Id id = field.getAnnotation(Id.class);
				Column column = field.getAnnotation(Column.class);
				// @Id wins when a field carries both annotations; columns get no type, e.g. an id
				// "id" and a column "status" with default "0" give "id PRIMARY KEY" and "status
				// DEFAULT '0'".
				if (id != null) {
					columns.add(id.column() + " PRIMARY KEY");
				} else if (column != null) {
					columns.add(column.column() + (TextUtils.isEmpty(column.defaultValue()) ? ""
							: " DEFAULT '" + column.defaultValue() + "'"));
				}
			}
			// Every listed class must carry @Table, or getAnnotation returns null and this line
			// throws.
			String sql = MSqlBuilder.createTable(entity.getAnnotation(Table.class).name(), columns.toArray(new String[0]));
			// createTable emits a plain CREATE TABLE; the rewrite makes reopening an existing
			// database a no-op, and depends on that exact prefix.
			db.execSQL(sql.replace("CREATE TABLE ", "CREATE TABLE IF NOT EXISTS "));
		}
		// the local changes the floor plan marks as added; no entity maps it
		db.execSQL("CREATE TABLE IF NOT EXISTS data_increment(relation_id,type,operation,batch_building_id);");
	}

	/**
	 * 获取单例对象 每个 DbTools 维护一个数据库对象
	 *
	 * @param dbName
	 * @return
	 */
	public static synchronized DbTools getInstance(Context context, String dbName) {
		// synchronized stops two threads from building two instances for the same name.
		DbTools dao = daoMap.get(dbName);
		if (dao == null) {
			dao = new DbTools(context, dbName);
			daoMap.put(dbName, dao);
		}
		return dao;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Acts on the map entry for dbName rather than on this instance; after removal, getInstance
	 * opens a fresh handle.
	 */
	public void close(String dbName) {
		DbTools tools = daoMap.get(dbName);
		if (tools != null) {
			tools.database.close();
			daoMap.remove(dbName);
		}
	}

	public static String getDbName(String dbName) {
		// Uses contains, not endsWith: "a" becomes "a.db" and "a.db" stays as is.
		return dbName.contains(".db") ? dbName : dbName + ".db";
	}

	public static String getDbName(String tenantCode, String userCode) {
		// For example "t1" and "u9" give "t1_u9.db".
		return tenantCode + "_" + userCode + ".db";
	}

	public static String getDbFileList(Context context) {
		File dbFile = new File(StorageUtils.getDatabaseDir(context));
		if (dbFile.exists() && dbFile.isDirectory()) {
			String[] files = dbFile.list();
			List<String> fileNameList = new ArrayList<>();
			for (String fileName : files) {
				if (fileName.endsWith(".db")) {
					fileNameList.add(fileName);
				}
			}
			// For example ["t1_u9.db"]; "" is returned when the directory is missing.
			return JSON.toJSONString(fileNameList);
		}

		return "";
	}

	/**
	 * 文件头不是明文 SQLite 头时视为 SQLCipher 加密库
	 */
	public static boolean isSqlcipherEncrypted(File file) {

		if (file == null || !file.exists()) {
			// A missing file counts as not encrypted, so a new database skips conversion and is
			// created by openDatabase.
			return false;
		}

		boolean result = false;
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);

			byte[] buf = new byte[16];
			is.read(buf);
			String string = new String(buf);
			// A plain SQLite file starts with the 16-byte header "SQLite format 3" plus a NUL, so
			// any file lacking it, including a short or empty one, counts as encrypted.
			if (string != null && string.contains("SQLite format 3")) {
				result = false;
			} else {
				result = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 若为 SQLCipher 加密库，则导出为不加密的数据库
	 */
	public static void checkIfEncryptedDb(Context context, File dbFile) {
		if (!isSqlcipherEncrypted(dbFile)) {
			return;
		}

		// SQLCipher's native libraries must be loaded before its database classes are used.
		net.sqlcipher.database.SQLiteDatabase.loadLibs(context);

		String name = dbFile.getName();
		String old = "old_" + name;
		File dbFileOld = new File(dbFile.getParent(), old);
		// The original path is freed so the export can write the converted database under the name
		// the constructor opens next.
		dbFile.renameTo(dbFileOld);
		L.d(TAG, "dbFile:" + dbFile.getPath());

		net.sqlcipher.database.SQLiteDatabase sqLiteDatabase = net.sqlcipher.database.SQLiteDatabase
				.openDatabase(dbFileOld.getPath(), Constant.DB_KEY, null,
						net.sqlcipher.database.SQLiteDatabase.CREATE_IF_NECESSARY
								| net.sqlcipher.database.SQLiteDatabase.NO_LOCALIZED_COLLATORS,
						null);

		sqLiteDatabase.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'", dbFile.getAbsolutePath(), ""));
		// sqlcipher_export copies schema and data from the opened file into the database attached
		// at the original path; the old file is deleted after detaching and closing.
		sqLiteDatabase.rawExecSQL("select sqlcipher_export('encrypted')");
		sqLiteDatabase.rawExecSQL("DETACH DATABASE encrypted");

		sqLiteDatabase.close();
		dbFileOld.delete();

	}

	/**
	 * 将旧版本的数据库迁移到私有目录下
	 *
	 * @param context
	 * @param dbName  数据库名
	 */
	public static void moveOldDb(Context context, String dbName) {
		// Legacy location: the app's external files root, under the same normalised name.
		File oldDbFile = new File(context.getExternalFilesDir(""), getDbName(dbName));
		if (oldDbFile.exists()) {
			long start = System.currentTimeMillis();
			File dbFile = new File(StorageUtils.getDatabaseDir(context), getDbName(dbName));
			try {
				FileUtils.copyFile(oldDbFile, dbFile);
				// The old file is deleted only after the copy returns normally; on IOException it
				// stays in place and the error is logged.
				oldDbFile.delete();
			} catch (IOException e) {
				L.e(TAG, "copyDbFile", e);
			}
			L.d(TAG, "moveOldDb used time:" + (System.currentTimeMillis() - start) + "ms");
		}
	}

	/**
	 * 清除缓存 <br/>
	 */
	public static void clearCache() {
		for (DbTools tools : daoMap.values()) {
			// Instances still held by callers keep a closed database after this.
			tools.database.close();
		}
		daoMap.clear();
	}

}
