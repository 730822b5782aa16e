package com.cytarix.framework.sync.xml;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @Note 将db中需要上传的数据导出xml，zip。
 */
public class DatabaseDump {
	/**
	 * Name of the column that carries each row's sync state: 1 waits for upload, 3 is being sent,
	 * 0 is committed; it is never written into the exported XML.
	 */
	public static final String SYNC_FLAG = "SYNC_FLAG";
	private final Context context;
	private final DBManager dbManager;
	private static final String TAG_XML = "xml";
	private static final String TAG_ROW_SER = "ROW";
	private static final String TAG_ROW = "row";
	private static final String TAG_TABLE = "table";
	private static final String TAG_COLUMN = "column";
	private static final String TAG_XML_TABLE_SER = "XML_TABLE";
	private static final String ATTR_NAME = "name";
	private static final String NO_NAMESPACE = ""; // XML tag namespace
	/**
	 * GBK is the encoding for both writing and parsing the current format, so exporter and
	 * importer must agree on it.
	 */
	private static final String GBK = "GBK";
	private static final String UTF8 = "UTF-8";
	private static final String GB2312 = "GB2312";

	/**
	 * Each instance opens its own DBManager; call close() when done so that connection is
	 * released.
	 */
	public DatabaseDump(Context ctx) {
		context = ctx;
		dbManager = new DBManager(context);
	}

	/**
	 * 将中间表中待上传数据导出到xml文件并压缩成zip文件，返回本次上传的数据 主键列表，用于上传成功后更新本地库的同步标识。
	 * 
	 * @param toZipPath
	 *            指定导出的zip文件路径;
	 * @return 返回本次上传的数据 主键列表，用于上传成功后更新本地库的同步标识。如果报错，则返回null并记录错误;
	 */
	public HashMap<String, List<String>> exportDB(File toZipPath) {
		// A null target means nothing is exported and no key map is returned.
		if (toZipPath == null)
			return null;

		HashMap<String, List<String>> updateID = null;

		// zipPath的父路径如果不存在，则新建之
		File toPath = toZipPath.getParentFile();
		// The zip's parent directory also receives the temporary XML file, so it must exist before
		// database2Xml opens its stream.
		if (!toPath.exists()) {
			toPath.mkdirs();
		}

		// 压缩文件文件名
		String zipName = toZipPath.getName();
		// xml文件名
		StringBuffer xmlName = new StringBuffer();
		// The zip name must contain a dot; for example "upload.zip" gives "upload.xml" in the same
		// directory, while a name without a dot makes substring throw.
		xmlName.append(zipName.substring(0, zipName.lastIndexOf(".")));
		xmlName.append(".xml");
		File xmlFile = new File(toPath.getAbsolutePath(), xmlName.toString());

		// 从数据库查询数据写入xml文件并返回主键对照
		updateID = database2Xml(xmlFile);

		// The XML is compressed even if database2Xml returned null; a compression failure also
		// discards the key map, so the caller never commits flags for an upload that was not
		// produced.
		try {
			// 压缩到父路径目录
			ZipUtils.compress(xmlFile);
		} catch (Exception e) {
			e.printStackTrace();
			GlobalSync.setReturnEntity(false, "\u538b\u7f29xmlFile\u6587\u4ef6\u4e3atoZipPath\u5931\u8d25", "" + e);
			updateID = null;
		} finally {
			// 删除xmlFile
			if (xmlFile != null && xmlFile.exists()) {
				xmlFile.delete();
			}
		}
		return updateID;
	}

	/**
	 * Removes a partly written XML file after a failure so it cannot be zipped or reused.
	 */
	private void errDelete(File file) {
		if (file.exists()) {
			file.delete();
		}
	}

	public void close() {
		if (dbManager != null) {
			dbManager.close();
		}
	}

	/**
	 * 将中间表中待上传数据导出到xml文件，返回本次上传的数据 主键列表，用于上传成功后更新本地库的同步标识。
	 * 
	 * @param xmlFile
	 *            xml文件
	 * @return 返回本次上传的数据 主键列表，用于上传成功后更新本地库的同步标识。如果报错，则返回null并记录错误;
	 */
	private HashMap<String, List<String>> database2Xml(File xmlFile) {
		// The map stays null until the first table is exported, so a database with no tables
		// yields null just like a failure.
		HashMap<String, List<String>> updateID = null;
		List<String> tmp = null;

		String encoding = GBK;
		FileOutputStream fs = null;
		try {
			List<String> tables = getAllTable();
			fs = new FileOutputStream(xmlFile);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(fs, encoding);
			serializer.startDocument(encoding, true);
			serializer.startTag(NO_NAMESPACE, TAG_XML_TABLE_SER);
			// exportTable always returns a list, so every table gets an entry in the map, possibly
			// empty, which is what updateCommit later walks.
			for (String tname : tables) {
				tmp = exportTable(tname, serializer);
				if (tmp != null) {
					if (updateID == null) {
						updateID = new HashMap<String, List<String>>();
					}
					updateID.put(tname, tmp);
				}

				// 写完表中数据后就flush一次
				serializer.flush();
				// Flushing after each table pushes that table's XML to disk before the next
				// table's query starts.
				fs.flush();
			}
			serializer.endTag(NO_NAMESPACE, TAG_XML_TABLE_SER);
			serializer.endDocument();
		} catch (Exception e) {
			// Any failure while writing discards the whole key map and deletes the file, so no
			// flag is committed for a half-written export.
			updateID = null;
			GlobalSync.setReturnEntity(false, "\u5c06\u6570\u636e\u5e93\u6240\u6709\u8868\u4e2d\u9700\u8981\u4e0a\u4f20\u7684\u6570\u636e\u5bfc\u51fa\u4e3axml\u6587\u4ef6\u5931\u8d25", e + "");
			e.printStackTrace();
			errDelete(xmlFile);
		} finally {
			// A failure to close the stream is also treated as a failed export, because the file
			// may be incomplete.
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					updateID = null;
					GlobalSync.setReturnEntity(false, "\u5c06\u6570\u636e\u5e93\u6240\u6709\u8868\u4e2d\u9700\u8981\u4e0a\u4f20\u7684\u6570\u636e\u5bfc\u51fa\u4e3axml\u6587\u4ef6\u65f6IOException", e + "");
					errDelete(xmlFile);
				}
			}
		}
		return updateID;
	}

	/**
	 * Older layout with table, row and column elements carrying name attributes; it reads rows
	 * flagged 1 and does not mark them as sending.
	 */
	@Deprecated
	private void exportTable_m(String tname, XmlSerializer serializer) throws IOException, IllegalArgumentException,
			IllegalStateException {
		Cursor ps = null;
		String sql = "select * from " + tname + " where " + SYNC_FLAG + "=1";
		try {
			serializer.startTag(NO_NAMESPACE, TAG_TABLE);
			serializer.attribute(NO_NAMESPACE, ATTR_NAME, tname);
			ps = dbManager.rawQuery(sql, null);
			while (ps.moveToNext()) {
				serializer.startTag(NO_NAMESPACE, TAG_ROW);
				int count = ps.getColumnCount();
				for (int i = 0; i < count; i++) {
					String columnName = ps.getColumnName(i);
					String columnValue = ps.getString(i);
					serializer.startTag(NO_NAMESPACE, TAG_COLUMN);
					serializer.attribute(NO_NAMESPACE, ATTR_NAME, columnName);
					serializer.text(columnValue);
					serializer.endTag(NO_NAMESPACE, TAG_COLUMN);
				}
				serializer.endTag(NO_NAMESPACE, TAG_ROW);

			}
			serializer.endTag(NO_NAMESPACE, TAG_TABLE);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Writes one table as an element named after the table containing one ROW element per row,
	 * with one child element per column named after that column.
	 */
	@SuppressLint("DefaultLocale")
	private List<String> exportTable(String tname, XmlSerializer serializer) throws IOException,
	IllegalArgumentException, IllegalStateException {

		// Primary-key values of every exported row; for a composite key the values of all key
		// columns are appended to this one flat list.
		List<String> exportID = new ArrayList<String>();
		//该表的列配置，用于判断是否为real类型的数据
		HashMap<String, String> columnTypes = getTableFieldsType(tname); 
		//  set sync_flag = '1'  即将发送的数据修改为 sync_flag = '3'  正在发送
		String sqlHangUp = "update " + tname + " set " + SYNC_FLAG +" = '3' where "+SYNC_FLAG+" = '1' ";
		// Rows left at 3 by an earlier export that was never committed are selected again together
		// with the newly marked rows.
		String sql = "select * from " + tname + " where " + SYNC_FLAG + "='" + "3" + "' ";   //导出 SYNC_FLAG = 3 的数据
		Cursor ps = null;
		try {
			// If the table has no SYNC_FLAG column this update throws before any tag is written,
			// so the table is missing from the XML and an empty list is returned.
			dbManager.execSQL(sqlHangUp);
			serializer.startTag(NO_NAMESPACE, tname);
			ps = dbManager.rawQuery(sql, null);
			String columnName, columnValue;
			while (ps.moveToNext()) {
				serializer.startTag(NO_NAMESPACE, TAG_ROW_SER);
				int count = ps.getColumnCount();
				for (int i = 0; i < count; i++) {
					columnName = ps.getColumnName(i);
					//==针对REAL类型字段，按double取值再转为字符串。
					if(isRealType(columnName, columnTypes) && !ps.isNull(i)){
						// REAL columns are read as double so the text is Java's double form, for
						// example 2.5 becomes "2.5"; null REAL values fall through to getString
						// and stay null.
						double dd = ps.getDouble(i);
						columnValue = String.valueOf(dd);
					}else{
						columnValue = ps.getString(i);
					}

					// Key detection is case-insensitive and uses the cached table_info keys, so
					// only columns SQLite marks as primary keys are collected.
					if (isPrimaryKey(tname, columnName)) {
						exportID.add(columnValue);
					}
					// The sync flag is local state and is left out of the XML, so importers never
					// overwrite their own flag from the file.
					if (!columnName.equalsIgnoreCase(SYNC_FLAG)) {
						serializer.startTag(NO_NAMESPACE, columnName);	
						// A null value produces an empty element with no text.
						if(columnValue != null)
							//==不为null才写入，解析时没有就传null。
							serializer.text(columnValue);
						serializer.endTag(NO_NAMESPACE, columnName);
					}

				}
				serializer.endTag(NO_NAMESPACE, TAG_ROW_SER);

			}
			serializer.endTag(NO_NAMESPACE, tname);
		} catch (Exception e) {
			// Errors are reported and swallowed here, so database2Xml continues with the next
			// table and keeps whatever keys were collected before the failure.
			GlobalSync.setReturnEntity(false, "\u8868\u4e2d\u8f6c\u6362\u7684\u6570\u636e\u5199\u5165\u8f93\u51fa\u6d41\u5931\u8d25", e+"");
			e.printStackTrace();
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		return exportID;
	}

	// 返回该表各列名与其类型的对照
	private HashMap<String, String> getTableFieldsType(String tablename) {
		HashMap<String, String> retVal = new HashMap<String, String>();
		// In table_info each row describes one column; index 1 is the column name and index 2 its
		// declared type, keyed here by the name as declared.
		String sql = "PRAGMA table_info(" + tablename + ")";
		Cursor cursor2 = dbManager.rawQuery(sql, null);
		if (cursor2 != null && cursor2.moveToFirst()) {
			do {
				retVal.put(cursor2.getString(1), cursor2.getString(2));
			} while (cursor2.moveToNext());
		}
		if (cursor2 != null && !cursor2.isClosed()) {
			cursor2.close();
		}
		return retVal;
	}

	// 根据列类型对照判断该列是否为real/double/decimal类型
	private boolean isRealType(String currentColumnName, HashMap<String, String> columnTypes) {
		// Only an exact case-insensitive match of the declared type counts: "REAL" or "Double"
		// match, while "DOUBLE PRECISION" or "NUMERIC" do not.
		boolean result = false;
		if (columnTypes.containsKey(currentColumnName)) {
			if (columnTypes.get(currentColumnName).equalsIgnoreCase("real")
					|| columnTypes.get(currentColumnName).equalsIgnoreCase("double")
					|| columnTypes.get(currentColumnName).equalsIgnoreCase("decimal")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Lists every ordinary table except android_metadata; on a query failure it reports the error
	 * and returns what was read so far, possibly empty.
	 */
	private List<String> getAllTable() {
		List<String> tables = new ArrayList<String>();
		Cursor ps = null;
		String sql = "SELECT tbl_name FROM sqlite_master WHERE  type='table' and name!='android_metadata'";
		try {
			ps = dbManager.rawQuery(sql, null);
			while (ps.moveToNext()) {
				tables.add(ps.getString(ps.getColumnIndex("tbl_name")));
			}
		} catch (Exception e) {
			GlobalSync.setReturnEntity(false, "\u83b7\u53d6\u6240\u6709\u8868\u540d\u7684\u5217\u8868\u5931\u8d25", e + "");
			e.printStackTrace();
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		return tables;
	}

	/**
	 * Commits the upload by moving SYNC_FLAG from 3 to 0 in each table named in the map, inside
	 * one transaction so either all tables are reset or none are.
	 */
	public boolean updateCommit(HashMap<String, List<String>> updateID) {
		if (updateID == null || updateID.isEmpty())
			return false;
		boolean ret = false;
		// Uses the file-backed connection from DBManager so the transaction covers the same
		// database the export read from.
		SQLiteDatabase conn = dbManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			conn.beginTransaction();
			for (Map.Entry<String, List<String>> e : updateID.entrySet()) {
				// SQLite table names are case-insensitive, so lower-casing does not change which
				// table is updated.
				String key = e.getKey().toLowerCase();
				List<String> values = e.getValue();
				String sql = "update " + key + " set " + SYNC_FLAG + " = '0' where " + SYNC_FLAG + " = '3' ";
				conn.execSQL(sql);
			}
			conn.setTransactionSuccessful();
			ret = true;
		} catch (Exception e) {
			GlobalSync.setReturnEntity(ret, "\u540c\u6b65\u6210\u529f\u540e\u66f4\u65b0\u6570\u636e\u5e93\u540c\u6b65\u6807\u8bc6\u5931\u8d25",  e +"");
			e.printStackTrace();
		} finally {
			conn.endTransaction();
		}
		return ret;
	}

	//==================================================
	//以上导出db到zip
	//以下导入zip到db
	
	/**
	 * 将同步下载的压缩文件解析并将数据导入到数据库 <br/>
	 * 
	 * @param file
	 *            下载的压缩包
	 */
	public boolean importDB(File file) {
		// The downloaded zip is deleted in the finally block whether or not the import succeeds,
		// as is the extracted XML.
		boolean ret = false;
		File xmlFile = null;
		try {
			xmlFile = ZipUtils.decompress(file);   //--已经解压的xml文件
			Log.i(">>>", ">>> enter xml2Database ");
			ret = xml2Database(xmlFile);
		} catch (Exception e) {
			GlobalSync.setReturnEntity(ret, "\u5c06file\u89e3\u6790\u5bfc\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} finally {
			// 删除压缩文件file
			file.delete();
			// 删除解压的xml文件
			if (xmlFile != null) {
				xmlFile.delete();
			}
		}
		return ret;
	}

	/**
	 * Reads the older table/row/column layout in UTF-8; kept alongside xml2Database, which reads
	 * the current layout.
	 */
	@Deprecated
	private boolean xml2Database_m(File xmlFile) {
		boolean ret = false;
		FileInputStream fin = null;
		SQLiteDatabase db = dbManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		db.beginTransaction();
		try {
			String tableName = null;
			List<DBColumn> columns = null;
			DBRow row = null;

			fin = new FileInputStream(xmlFile);

			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(fin, "UTF-8");
			// parser开始事件状态
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 一个table标签开始:获得table名称
					if ("table".equals(parser.getName())) {
						tableName = parser.getAttributeValue(NO_NAMESPACE, "name");
					}
					// 一个row标签开始:初始化row
					if ("row".equals(parser.getName())) {
						row = new DBRow();
						columns = new ArrayList<DBColumn>();
						row.setTableName(tableName);
						row.setColumns(columns);
					}
					// 一个column标签开始:获得column名称和值，添加到row中
					if ("column".equals(parser.getName())) {
						String columnName = parser.getAttributeValue(NO_NAMESPACE, "name");
						String columnValue = parser.nextText();
						DBColumn dbColumn = new DBColumn();
						dbColumn.setName(columnName);
						dbColumn.setValue(columnValue);
						columns.add(dbColumn);
					}
					break;
				case XmlPullParser.END_TAG:
					// 一个row标签结束:更新row
					if ("row".equals(parser.getName())) {
						updateDB(db, row);
						row = null;
					}
					break;
				}
				eventType = parser.next();
			}
			ret = true;
		} catch (XmlPullParserException e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} catch (IOException e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} catch (Exception e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} finally {
			if (ret) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Parses the current layout with a small state machine: the first start tag after XML_TABLE,
	 * or after a table's end tag, names the table; ROW opens a new row; any other start tag inside
	 * a row is a column whose text becomes its value.
	 */
	private boolean xml2Database(File xmlFile) {
		boolean ret = false;
		int rowCount = 0;
		FileInputStream fin = null;
		SQLiteDatabase db = dbManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		// All rows of the file are written in one transaction that is marked successful only when
		// parsing reaches the end, so any exception rolls back every row already applied.
		db.beginTransaction();
		try {
			DBRow row = null;
			List<DBColumn> columns = null;

			fin = new FileInputStream(xmlFile);

			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(fin, GBK);
			// parser开始事件状态
			int eventType = parser.getEventType();
			String tagName = null, tableName = null;
			boolean isTableName = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 一个table标签开始:获得table名称
					tagName = parser.getName();
					// Breaking here keeps XML_TABLE itself from being taken as a table name.
					if (TAG_XML_TABLE_SER.equals(tagName)) {
						isTableName = true; // 如果是XML_TABLE节点，其下一个即是表名
						break;
					}
					if (isTableName) {
						tableName = tagName;
						isTableName = false;
					}
					// 一个row标签开始:初始化row
					if (TAG_ROW_SER.equals(tagName)) {
						// Each ROW gets a fresh column list, so values never carry over from the
						// previous row.
						row = new DBRow();
						row.setTableName(tableName);
						columns = new ArrayList<DBColumn>();
						row.setColumns(columns);
					}
					// 一个column标签开始:获得column名称和值，添加到row中
					else if (row != null) {
						// A start tag outside any ROW is not a column; row is reset to null after
						// each row is written.
						String columnName = tagName;  //获取本标签名作为字段名
						// nextText reads the element's text and leaves the parser on that column's
						// end tag, so parser.next() skips it and the END_TAG branch sees only ROW
						// and table ends.
						String columnValue = parser.nextText(); //获取文字串作为字段内容
						DBColumn dbColumn = new DBColumn();
						dbColumn.setName(columnName);
						dbColumn.setValue(columnValue);
						columns.add(dbColumn);
					}
					break;
				case XmlPullParser.END_TAG:
					// 一个表标签结束，下一个表名就要得到
					tagName = parser.getName();
					// When the current table's element closes, the next start tag is taken as the
					// following table's name.
					if (tagName.equals(tableName)) {
						isTableName = true;
					}
					// 一个row标签结束:更新row
					if (TAG_ROW_SER.equals(tagName)) {
						// Each row is written as soon as its ROW element closes, so memory holds
						// only one row at a time.
						updateDB(db, row);
						row = null;
						rowCount++;
					}
					break;
				}
				// 预读下一个节点为当前节点
				eventType = parser.next();
			}
			Log.i(">>>", ">>> xml rowCount " + rowCount);
			// Reached only after END_DOCUMENT, so a truncated file leaves ret false and the
			// transaction is rolled back.
			ret = true;
		} catch (XmlPullParserException e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} catch (IOException e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} catch (SQLException e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} catch (Exception e) {
			GlobalSync.setReturnEntity(ret, "\u89e3\u6790xml\u6587\u4ef6\uff0c\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25", e + "");
			e.printStackTrace();
		} finally {
			// The transaction is ended here on every path, committed only when ret is true.
			if (ret) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					ret = false;
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Writes one parsed row: update by primary key when the row carries key columns, otherwise or
	 * when no row matched, insert it.
	 */
	private void updateDB(SQLiteDatabase db, DBRow dbRow) throws SQLException {
		String tableName = dbRow.getTableName();
		ContentValues values = new ContentValues();
		String where = null;
		String[] whereArgs = null;

		List<DBColumn> columns = dbRow.getColumns();
		Iterator<DBColumn> iterator = columns.iterator();
		StringBuffer stringBuffer = new StringBuffer();
		List<String> _args = new ArrayList<String>();
		while (iterator.hasNext()) {
			DBColumn dbColumn = iterator.next();
			// Every column, key columns included, goes into the values that are written.
			values.put(dbColumn.getName(), dbColumn.getValue());
			if (isPrimaryKey(tableName, dbColumn.getName())) {
				stringBuffer.append("and ");
				stringBuffer.append(dbColumn.getName());
				stringBuffer.append(" = ?");
				_args.add(dbColumn.getValue());
			}
		}
		if (stringBuffer.length() > 0) {
			// Removes the leading "and" of the first clause; with a single key column id of value
			// "7" the clause becomes " id = ?" with args ["7"].
			stringBuffer.delete(0, 3);
			where = stringBuffer.toString();
		}
		if (!_args.isEmpty()) {
			int len = _args.size();
			whereArgs = new String[len];
			for (int i = 0; i < len; i++) {
				whereArgs[i] = _args.get(i);
			}
		}
		// The values are passed through DBManager.setDefault for this table before being written.
		dbManager.setDefault(tableName, values, 0); //初始化表values
		// With no key columns the update is skipped and the row is always inserted.
		int updateRow = where == null ? 0 : db.update(tableName, values, where, whereArgs);//有主键时按主键更新
		if (updateRow == 0) {
			long id = db.insert(tableName, null, values);
			// A failed insert is reported and thrown as SQLException, which aborts xml2Database
			// and rolls back the whole import.
			if (id == -1) {
				GlobalSync.setReturnEntity(false, "\u5c06\u89e3\u6790\u7684\u4e00\u884c\u66f4\u65b0\u5230\u6570\u636e\u5e93\u5931\u8d25",
						"SQL insert err: " + tableName + ">" + values.toString() + ">"
								+ where + " " + whereArgs);
				throw new SQLException("insert err");
			}
		}

	}

	// 判断列名是否为主键，是则返回true,否则返回false。
	public boolean isPrimaryKey(String tname, String cname) {
		boolean val = false;
		Map<String, String[]> tpk = getDefaultPK();
		// Tables missing from the cache, such as ones not present when it was built, have no keys,
		// so this returns false.
		String[] cols = tpk.get(tname.toLowerCase());
		if (cols != null) {
			for (String column : cols) {
				column = column.trim().toLowerCase();
				if (cname.toLowerCase().equals(column)) {
					val = true;
					break;
				}
			}
		}
		return val;
	}

	/**
	 * Lazily built cache of lower-cased table name to lower-cased primary-key columns; built once
	 * per instance, so later schema changes are not seen.
	 */
	private Map<String, String[]> tablePKs = null;

	/**
	 * 从数据库查询查出所有表的主键列表，保存在内存中
	 * 
	 * @return 返回所有表的主键列表，Map[tableName, pkColumns[]]
	 */
	private Map<String, String[]> getDefaultPK() {
		// The first call runs one table_info query per table; later calls reuse the map.
		if (tablePKs == null) {
			tablePKs = new HashMap<String, String[]>();
			List<String> tables = getAllTable();
			for (String tname : tables) {
				tname = tname.toLowerCase();
				List<String> pks = getTablePK(tname);
				String[] pkArray = pks.toArray(new String[0]);
				tablePKs.put(tname, pkArray);
			}
		}
		return tablePKs;
	}

	/**
	 * Returns the table's primary-key column names in lower case; on a query failure it reports
	 * the error and returns null.
	 */
	private List<String> getTablePK(String tableName) {
		List<String> pks = new ArrayList<String>();
		Cursor ps = null;
		String sql = "PRAGMA table_info(" + tableName + ")";
		try {
			ps = dbManager.rawQuery(sql, null);
			while (ps.moveToNext()) {
				// Index 5 of table_info is the column's position in the primary key, 0 for non-key
				// columns, so any positive value marks a key column.
				if (Integer.parseInt(ps.getString(5)) > 0) {
					pks.add(ps.getString(1).toLowerCase());
				}
			}
		} catch (Exception e) {
			pks = null;
			GlobalSync.setReturnEntity(false, "\u83b7\u53d6\u4e3b\u952e \u8fd4\u56de PK Colums\u5931\u8d25", e + "");
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		return pks;
	}
}
