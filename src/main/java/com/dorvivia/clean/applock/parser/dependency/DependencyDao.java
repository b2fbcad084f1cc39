/*
 * Reads every row of the dependencylist table and turns the JSON held in each dependency blob into
 * a PackageEntry. The database handle is fetched lazily from the DatabaseHelper singleton and kept
 * in a volatile field. DependencyValues.toContentValues builds rows in the same shape.
 */
package com.dorvivia.clean.applock.parser.dependency;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;

import com.dorvivia.clean.applock.parser.PackageEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 依赖包列表Dao
 *
 */
public final class DependencyDao {

	/**
	 * 上下文
	 */
	private Context appContext;

	/**
	 * 数据库
	 */
	public volatile SQLiteDatabase database;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public DependencyDao(Context context) {
		// Keeping the application context rather than the caller's context means the DAO does not
		// hold on to an Activity.
		this.appContext = context.getApplicationContext();
	}

	/**
	 * 获取依赖包列表
	 * 
	 * @return 依赖包列表
	 */
	public final List<PackageEntry> loadDependencies() {
		ArrayList<PackageEntry> ret = new ArrayList<PackageEntry>();

		try {
			if (database == null) {
				database = DatabaseHelper.getInstance().getWritableDatabase();
			}
		} catch (SQLiteDoneException e) {
		}

		Cursor cursor = null;
		try {
			cursor = database.query("dependencylist", new String[] {
					"processname",
					"versioncode",
					"dependency" }, null, null,
					null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					byte[] blobJson = cursor
							.getBlob(cursor
									.getColumnIndex("dependency"));
					// Bytes are decoded with the platform default charset, the same one
					// toContentValues uses to encode them; entries that fromJson returns as null
					// are skipped.
					PackageEntry packageEntry = PackageEntry
							.fromJson(new JSONObject(new String(blobJson)));
					if (packageEntry != null) {
						ret.add(packageEntry);
					}
				}
			}
		} catch (Exception e) {
			// Any query or JSON failure ends the loop, but entries read before it are still
			// returned; an empty table yields an empty list.
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return ret;
	}
}
