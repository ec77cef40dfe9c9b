/*
 * Looks up resources by name in the app's own package, so code can refer to layouts, views,
 * strings, drawables, booleans and arrays without a generated R class. Every public method goes
 * through getId. The find... forms either delegate to the get... forms or call getId directly with
 * a type name.
 */
package com.welrizo.view;

import android.content.Context;

/**
 * 按名字查找应用包内的资源
 */
public class WelrizoGetView {

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists. findStringByName
		// and findBooleanByName then pass 0 to the resource lookup, which throws
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int findLayoutIdByName(Context context, String name) {
		return getLayoutId(context, name);
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int findViewIdByName(Context context, String name) {
		return getViewId(context, name);
	}

	public static int findStringIdByName(Context context, String name) {
		return getId(context, name, "string");
	}

	public static String findStringByName(Context context, String name) {
		return context.getString(findStringIdByName(context, name));
	}

	public static int findDrawableIdByName(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static boolean findBooleanByName(Context context, String name) {
		return context.getResources().getBoolean(getId(context, name, "bool"));
	}

	public static int findArrayIdByName(Context context, String name) {
		return getId(context, name, "array");
	}
}
