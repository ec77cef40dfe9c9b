/*
 * Static helpers that parse JSON text or JSONObject values into strings, ints, index-keyed maps,
 * string lists and GoodsModel, Gift and Banner entities. Each helper catches parse errors and
 * signals failure with a sentinel that differs by method: null, an empty list, 1000, -1 or "JSON
 * ERROR", so callers must check for the one their method uses. getGoodsModel also reads the shared
 * static WelrizoUserMSG.channelname, which has to be set before it is called. The JSONObject
 * overloads of getString and getInt do the field reads for getGiftList and getBannerList, and
 * isEmpty guards the text-based parsers.
 */
package com.welrizo.tool;

import android.text.TextUtils;

import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.entity.GoodsModel;
import com.jalneza.service.Banner;
import com.jalneza.service.Gift;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	private JSONUtils() {
		/* cannot be instantiated */
		throw new AssertionError();
	}

	/**
	 * Only getString(String, String), getInt(String, String) and isEmpty check this flag; every
	 * other method prints its stack traces regardless.
	 */
	public static boolean isPrintException = true;

	/**
	 * get string from jsonObject
	 * 
	 * @param key
	 *            const String field
	 */
	public static String getString(String jsonString, String key) {
		String results = null;
		// A null document, or a key that isEmpty rejects (null, "" or the literal "null"), skips
		// parsing and returns null.
		if (jsonString != null && !isEmpty(key)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				// A missing key yields the text "JSON ERROR", while unparsable input leaves
				// results null, so the two cases can be told apart.
				results = jsonObject.optString(key, "JSON ERROR");
			} catch (JSONException e) {
				if (isPrintException)
					e.printStackTrace();
			}
		}
		return results;
	}

	public static int getInt(String jsonString, String key) {
		// 1000 is returned for a null document, an empty key, unparsable text, a missing key or a
		// value that cannot be read as an int.
		int result = 1000;
		if (jsonString != null && !isEmpty(key)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				result = jsonObject.optInt(key, 1000);
			} catch (JSONException e) {
				if (isPrintException)
					e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The literal text "null" counts as empty too, so isEmpty("null") is true while isEmpty(" ")
	 * is false; the boxed result is never null.
	 */
	public static Boolean isEmpty(String key) {
		Boolean results = false;
		try {
			if (key == null) {
				results = true;
			} else if ("".equals(key)) {
				results = true;
			} else if ("null".equals(key)) {
				results = true;
			} else {
				results = false;
			}
		} catch (Exception e) {
			if (isPrintException)
				e.printStackTrace();
			results = true;
		}
		return results;
	}

	/**
	 * 以UTF-8進行URL解碼
	 * 
	 * @param encoded
	 * @return
	 */
	public static String unicodeToString(String encoded) {
		String text = encoded;
		String encodetype = "UTF-8";
		if (encoded == null) {
			text = null;
		} else {
			try {
				// Input that survives the UTF-8 round trip is URL-decoded, otherwise it is
				// returned unchanged; for example "a%20b+c" becomes "a b c", and a malformed
				// escape such as "%zz" makes decode throw, so the result is null.
				if (encoded
						.equals(new String(encoded.getBytes(encodetype),
								encodetype))) {
					text = URLDecoder.decode(encoded, encodetype);
				}
			} catch (Exception e) {
				e.printStackTrace();
				text = null;
			}
		}
		return text;
	}

	public static Map getChanelName(String jsonstring) {
		Map map = null;
		int i = 0;
		if (isEmpty(jsonstring)) {
			map = null;
		} else {
			// Maps each array index, as an Integer key, to that entry's "name"; for example a
			// cashFlow of [{"name":"A"},{"name":"B"}] gives {0:"A", 1:"B"}, and an entry without a
			// name maps to "".
			map = new HashMap();
			JSONObject js = null;
			try {
				js = new JSONObject(jsonstring);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONArray jsonObjectarray = null;
			try {
				// If the outer text failed to parse, js is still null here, and the resulting
				// NullPointerException is caught below, so the method returns null.
				jsonObjectarray = new JSONArray(js.optString("cashFlow", null));
				if (jsonObjectarray == null) {
					map = null;
				} else {
					for (i = 0; i < jsonObjectarray.length(); i++) {
						String name = jsonObjectarray.getJSONObject(i)
								.optString("name");
						map.put(i, name);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
		}
		return map;
	}

	/**
	 * 遊戲內悬浮框的标题名字
	 * 
	 * @param jsonstring
	 * @return
	 */
	public static Map getFloatName(String jsonstring, String name) {
		Map map = null;
		int i = 0;
		if (isEmpty(jsonstring)) {
			map = null;
		} else {
			// Builds the same index-keyed map as getChanelName, but over the "buttons" array and
			// with a field name chosen by the caller.
			map = new HashMap();
			JSONObject js = null;
			try {
				js = new JSONObject(jsonstring);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONArray jsonObjectarray = null;
			try {
				jsonObjectarray = new JSONArray(js.optString("buttons", null));
				if (jsonObjectarray == null) {
					map = null;
				} else {
					for (i = 0; i < jsonObjectarray.length(); i++) {
						// A missing field maps the index to null here, not to "" as in
						// getChanelName.
						String name_lpinfo = jsonObjectarray.getJSONObject(i)
								.optString(name, null);
						map.put(i, name_lpinfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				map = null;
			}
		}
		return map;
	}

	/**
	 * 获取产品信息
	 */
	public static List<GoodsModel> getGoodsModel(String jsonstring) {
		String ItemCode = null;
		List<GoodsModel> goodsModelList = null;
		if (isEmpty(jsonstring)) {
			goodsModelList = null;
		} else if (isEmpty(WelrizoUserMSG.channelname)) {
			goodsModelList = null;
		} else {
			// The item code key depends on the channel: "Google" reads "itemCode", and any other
			// channel reads "ItemCode"; a missing key gives an empty code.
			if (WelrizoUserMSG.channelname.equals("Google")) {
				ItemCode = "itemCode";
			} else {
				ItemCode = "ItemCode";
			}
			goodsModelList = new ArrayList<GoodsModel>();
			try {
				JSONObject jsonObject = new JSONObject(jsonstring);
				JSONArray jsonArray = new JSONArray(
						jsonObject.getString("cashFlowItemArray"));
				// An empty cashFlowItemArray returns null rather than an empty list.
				if (jsonArray == null || jsonArray.length() <= 0) {
					goodsModelList = null;
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjarray = jsonArray.getJSONObject(i);
						GoodsModel goodsModel = new GoodsModel();
						goodsModel
								.setAmount(jsonObjarray.optString("amount"));
						goodsModel.setItemCode(jsonObjarray
								.optString(ItemCode));
						// A missing or non-numeric lpoint becomes 0.
						goodsModel.setLpoint(jsonObjarray.optInt("lpoint"));
						goodsModel.setPaymentType(jsonObjarray
								.optString("PaymentType"));
						goodsModel.setCoinname(jsonObjarray
								.optString("coinname"));
						goodsModel
								.setCurrency(jsonObjarray.optString("currency"));
						goodsModel.setDesc(jsonObjarray.optString("desc"));
						goodsModelList.add(goodsModel);
					}
				}
			} catch (JSONException e) {
				// A missing cashFlowItemArray, invalid text or an entry that is not an object all
				// end here, and any items already built are discarded.
				e.printStackTrace();
				goodsModelList = null;
			}
		}
		return goodsModelList;
	}

	/**
	 * 获取卡号ID和卡号密码支付方式名称
	 * 
	 * @param jsonstring
	 * @return
	 */
	public static ArrayList<String> getMycardphone_moble_title(String jsonstring) {
		// Unlike getGoodsModel, an empty payTypeArray returns an empty list; only a JSON error,
		// such as a missing array, bad text or a non-object entry, returns null.
		ArrayList<String> list_mycardphonetitle = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonstring);
			JSONArray jsonArray = new JSONArray(
					jsonObject.getString("payTypeArray"));
			if (jsonArray == null || jsonArray.length() <= 0) {
				return list_mycardphonetitle;
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					list_mycardphonetitle.add(i, jsonArray.getJSONObject(i)
							.optString("payTypeName"));
				}
				return list_mycardphonetitle;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取卡号ID和卡号密码支付方式
	 * 
	 * @param jsonstring
	 * @return
	 */
	public static ArrayList<String> getMycardphone_moble_PaymentType(
			String jsonstring) {
		// Reads the same payTypeArray as getMycardphone_moble_title, so index i here holds the
		// PaymentType of the entry whose payTypeName is at index i there.
		ArrayList<String> list_mycardphonetitle = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonstring);
			JSONArray jsonArray = new JSONArray(
					jsonObject.getString("payTypeArray"));
			if (jsonArray == null || jsonArray.length() <= 0) {
				return list_mycardphonetitle;
			} else {
				for (int i = 0; i < jsonArray.length(); i++) {
					list_mycardphonetitle.add(i, jsonArray.getJSONObject(i)
							.optString("PaymentType"));
				}
				return list_mycardphonetitle;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<String> getPaypalinformation(String jsonstring) {
		ArrayList<String> list_Convertinformation = new ArrayList<String>();
		
		try {
			JSONObject jsonObject = new JSONObject(jsonstring);
			// Positions are fixed: 0 clientID, 1 productName, 2 amount, 3 currency, 4 lpOrderID; a
			// missing field becomes "", so the list has five entries unless parsing fails.
			list_Convertinformation.add(0, jsonObject.optString("clientID"));
			list_Convertinformation.add(1, jsonObject.optString("productName"));
			list_Convertinformation.add(2, jsonObject.optString("amount"));
			list_Convertinformation.add(3, jsonObject.optString("currency"));
			list_Convertinformation.add(4, jsonObject.optString("lpOrderID"));
		} catch (JSONException e) {
			e.printStackTrace();
			list_Convertinformation = null;
		}
		return list_Convertinformation;
	}

	public static List<Gift> getGiftList(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		// keeps the gifts parsed so far if a later item fails
		List<Gift> list = null;
		try {
			// These top-level values are copied onto invite and evaluate gifts below; a missing
			// one becomes null through getString.
			String inviteType = getString(jsonObject, "inviteType");
			String inviteTitle = getString(jsonObject, "inviteTitle");
			String evaDesc = getString(jsonObject, "evaDesc");

			String shareTitle = null, shareContent = null, shareImgUrl = null, shareUrl = null;
			try {
				// shareInfo is optional: if it is missing or not an object, the four share fields
				// stay null and parsing continues.
				JSONObject jsonChild = jsonObject.getJSONObject("shareInfo");
				shareTitle = getString(jsonChild, "caption");
				shareContent = getString(jsonChild, "description");
				shareImgUrl = getString(jsonChild, "imgUrl");
				shareUrl = getString(jsonChild, "url");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// A missing "info" array throws before any list exists, so the method returns null; an
			// empty array also returns null.
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			if (jsonArray == null || jsonArray.length() <= 0) {
				return null;
			}

			list = new ArrayList<Gift>();
			JSONObject json;
			Gift gift;
			for (int i = 0; i < jsonArray.length(); i++) {
				json = jsonArray.getJSONObject(i);
				if (json == null) {
					continue;
				}

				String type = getString(json, "giftType");
				if (TextUtils.isEmpty(type)) {
					continue;
				}

				// Only gift types with one of these six prefixes are kept; for example "share_fb"
				// is kept and "daily" is skipped.
				if (type.startsWith("nov") || type.startsWith("lev")
						|| type.startsWith("sha") || type.startsWith("inv")
						|| type.startsWith("eva") || type.startsWith("ban")) {
					gift = new Gift();
					gift.setCreateTime(getString(json, "createTime"));
					gift.setDescription(getString(json, "description"));
					gift.setGameCode(getString(json, "gameCode"));
					gift.setGiftType(type);
					gift.setRemark(getString(json, "remark"));
					gift.setTitle(getString(json, "title"));
					gift.setStatus(getString(json, "status"));
					// isGet is -1 when the key is absent or cannot be read as an int.
					gift.setIsGet(getInt(json, "isGet"));

					if (!TextUtils.isEmpty(gift.getGiftType())) {
						// share
						if (gift.getGiftType().startsWith("sha")) {
							// Every share gift receives the same shareInfo values read once above.
							gift.setShareTitle(shareTitle);
							gift.setShareContent(shareContent);
							gift.setShareImgUrl(shareImgUrl);
							gift.setShareUrl(shareUrl);
						} else if (gift.getGiftType().startsWith("inv")) {// invite
							gift.setInviteTitle(inviteTitle);
							gift.setInviteType(inviteType);
						} else if (gift.getGiftType().startsWith("eva")) {// evaluate
							gift.setEvaDesc(evaDesc);
						}

						list.add(gift);
					}
				}
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public static List<Banner> getBannerList(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}

		// keeps the banners parsed so far if a later item fails
		List<Banner> list = null;
		try {
			// A missing "banner" array throws and yields null; an empty one returns null as well.
			JSONArray jsonArray = jsonObject.getJSONArray("banner");
			if (jsonArray == null || jsonArray.length() <= 0) {
				return null;
			}

			list = new ArrayList<Banner>();
			JSONObject json;
			Banner banner;
			for (int i = 0; i < jsonArray.length(); i++) {
				json = jsonArray.getJSONObject(i);
				if (json == null) {
					continue;
				}

				banner = new Banner();
				banner.setImgurl(getString(json, "imgurl"));
				banner.setCreateTime(getString(json, "createTime"));
				banner.setGameCode(getString(json, "gameCode"));
				banner.setGiftType(getString(json, "giftType"));
				banner.setID(getString(json, "ID"));
				banner.setTitle(getString(json, "title"));
				banner.setGotoUrl(getString(json, "gotoUrl"));
				// status is -1 when the key is absent or cannot be read as an int.
				banner.setStatus(getInt(json, "status"));

				list.add(banner);
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	public static String getString(JSONObject jsonObject, String key) {
		if (jsonObject == null || TextUtils.isEmpty(key)) {
			return null;
		}

		try {
			// Any present value is turned into text by concatenation, so 5 becomes "5" and a JSON
			// null becomes "null"; a missing key returns null, where getString(String, String)
			// returns "JSON ERROR".
			return jsonObject.get(key) + "";
		} catch (Exception e) {

		}

		return null;
	}

	public static Double getDouble(JSONObject jsonObject, String key) {
		if (jsonObject == null || TextUtils.isEmpty(key)) {
			return null;
		}

		try {
			// Returns null when the key is absent or the value cannot be read as a double, so
			// unboxing the result needs a null check.
			return jsonObject.getDouble(key);
		} catch (Exception e) {

		}

		return null;
	}

	public static int getInt(JSONObject jsonObject, String key) {
		// The default here is -1, while getInt(String, String) uses 1000.
		int defaultValue = -1;
		if (jsonObject == null || TextUtils.isEmpty(key)) {
			return defaultValue;
		}

		try {
			return jsonObject.getInt(key);
		} catch (Exception e) {

		}

		return defaultValue;
	}
}
