/*
 * Checks that JSONUtils turns JSON into goods, channel and button name maps, PayPal fields, gifts
 * and banners, asserting both the parsed values and the null each parser is expected to return for
 * empty, missing or malformed input. The goods test reads the static WelrizoUserMSG.channelname,
 * so its steps set that field before each parse, and their order matters.
 */
package com.welrizo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalneza.service.Banner;
import com.jalneza.service.Gift;
import com.welrizo.base.WelrizoUserMSG;
import com.welrizo.entity.GoodsModel;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {

	@Test
	public void goodsReadTheItemCodeByChannel() {
		// The item carries both an itemCode and an ItemCode key; the channel set next decides
		// which one becomes the goods' item code.
		String items = "{\"cashFlowItemArray\":[{\"amount\":\"30\",\"itemCode\":\"gp30\",\"ItemCode\":\"mc30\",\"lpoint\":300,"
				+ "\"currency\":\"TWD\",\"coinname\":\"LP\"}]}";
		WelrizoUserMSG.channelname = "Google";
		GoodsModel google = JSONUtils.getGoodsModel(items).get(0);
		assertEquals("gp30", google.getItemCode());
		assertEquals(300, google.getLpoint());
		// With the MyCard channel name, the same JSON must yield the ItemCode value "mc30" instead
		// of "gp30".
		WelrizoUserMSG.channelname = "MycardIngame_mobile";
		assertEquals("mc30", JSONUtils.getGoodsModel(items).get(0).getItemCode());
		// An empty item array is expected to give null, not an empty list.
		assertNull(JSONUtils.getGoodsModel("{\"cashFlowItemArray\":[]}"));
		// With no channel set, parsing is expected to give null; this also leaves the static
		// cleared for other tests.
		WelrizoUserMSG.channelname = null;
		assertNull(JSONUtils.getGoodsModel(items));
	}

	@Test
	public void channelAndFloatButtonNames() {
		// The map's keys are expected to be Integer positions, so get(1) reads the second entry,
		// "Mol".
		Map channels = JSONUtils.getChanelName("{\"cashFlow\":[{\"name\":\"Google\"},{\"name\":\"Mol\"}]}");
		assertEquals("Mol", channels.get(1));
		assertNull(JSONUtils.getChanelName(""));
		// The second argument names the field read from each button object.
		Map buttons = JSONUtils.getFloatName("{\"buttons\":[{\"code\":\"zx\"},{\"code\":\"kf\"}]}", "code");
		assertEquals("kf", buttons.get(1));
		assertNull(JSONUtils.getChanelName("not json"));
		assertNull(JSONUtils.getFloatName("not json", "code"));
	}

	@Test
	public void paypalInformationInOrder() {
		List<String> info = JSONUtils.getPaypalinformation("{\"clientID\":\"c\",\"productName\":\"p\",\"amount\":\"1.5\","
				+ "\"currency\":\"USD\",\"lpOrderID\":\"o1\"}");
		// The five fields are expected in this order: clientID, productName, amount, currency,
		// lpOrderID.
		assertEquals("[c, p, 1.5, USD, o1]", info.toString());
		assertNull(JSONUtils.getPaypalinformation("not json"));
	}

	@Test
	public void giftsGetTheDetailsOfTheirType() throws Exception {
		JSONObject json = new JSONObject("{\"inviteType\":\"2\",\"inviteTitle\":\"Come\",\"evaDesc\":\"Rate us\","
				+ "\"shareInfo\":{\"caption\":\"Cap\",\"description\":\"Desc\",\"imgUrl\":\"http://i\",\"url\":\"http://u\"},"
				+ "\"info\":[{\"giftType\":\"nov1\",\"title\":\"New\",\"isGet\":1},{\"giftType\":\"sha1\"},"
				+ "{\"giftType\":\"inv1\"},{\"giftType\":\"eva1\"},{\"giftType\":\"xyz\"}]}");
		List<Gift> gifts = JSONUtils.getGiftList(json);
		// Five entries go in, but four are expected back: the one with the unknown gift type "xyz"
		// is dropped.
		assertEquals(4, gifts.size());
		assertEquals(1, gifts.get(0).getIsGet());
		assertEquals("Cap", gifts.get(1).getShareTitle());
		assertEquals("http://u", gifts.get(1).getShareUrl());
		assertEquals("2", gifts.get(2).getInviteType());
		// Only the share-type gift gets the share fields; the invite gift keeps the invite type
		// and no share URL.
		assertNull(gifts.get(2).getShareUrl());
		assertEquals("Rate us", gifts.get(3).getEvaDesc());
		// An empty info array gives null rather than an empty list.
		assertNull(JSONUtils.getGiftList(new JSONObject("{\"info\":[]}")));
	}

	@Test
	public void bannersKeepTheirLinks() throws Exception {
		List<Banner> banners = JSONUtils.getBannerList(new JSONObject(
				"{\"banner\":[{\"imgurl\":\"http://img\",\"title\":\"B\",\"gotoUrl\":\"http://go\",\"status\":1}]}"));
		assertEquals("http://img", banners.get(0).getImgurl());
		assertEquals("http://go", banners.get(0).getGotoUrl());
		assertNull(JSONUtils.getBannerList(new JSONObject("{}")));
	}
}
