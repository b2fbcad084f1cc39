/*
 * Builds the column values for a dependencylist row and holds the processname where clause used to
 * query by process.
 */
package com.dorvivia.clean.applock.parser.dependency;

import android.content.ContentValues;

import com.dorvivia.clean.applock.parser.PackageEntry;

/**
 * 数据库中字段值
 *
 */
public final class DependencyValues {

	/**
	 * 包名查询where语句
	 */
	public static final String processSelection = String.format("%s=?",
			"processname");

	/**
	 * 包名查询where语句(同上)
	 */
	public static final String processSelectionAlt = String.format("%s=?",
			"processname");

	/**
	 * 转换为ContentValues
	 * 
	 * @param processName
	 *            包名
	 * @param entry
	 *            依赖包
	 * @return ContentValues
	 */
	public static ContentValues toContentValues(String processName,
			PackageEntry entry) {
		ContentValues values = new ContentValues();
		values.put("processname", processName);
		values.put("versioncode", entry.versionCode);
		// The entry is stored as its JSON text, encoded as bytes in the default charset, which
		// DependencyDao decodes the same way when it loads.
		values.put("dependency", entry.toJson()
				.toString().getBytes());

		return values;
	}
}
