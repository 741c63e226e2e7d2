/*
 * Exercises the insurance mall: the home grid of category icons and its promotional pictures, the
 * per-type product list, a product detail page, and the web page with its share panel. Content
 * comes from the test server, so each screen is polled until its data shows. Taps are judged by
 * the Intent they start, which depends on whether anyone is logged in and whether that user is a
 * certified expert. Failed loads must show a toast and leave taps inert.
 */
package com.jaldavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.jaldavio.bean.InsuranceShopBean;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MallTest extends AppTestBase {

	private static InsuranceShopActivity openMall() throws InterruptedException {
		InsuranceShopActivity mall = start(InsuranceShopActivity.class, null);
		// The mall counts as loaded once tv_season_recommend has text.
		waitFor(() -> text(mall, R.id.tv_season_recommend).length() > 0);
		return mall;
	}

	/** The 重疾险 product list, once its rows are in. */
	private static InsuranceShopListActivity openProductList() throws InterruptedException {
		// param is a query fragment ending in &, here type=01& for 重疾险.
		InsuranceShopListActivity shop = start(InsuranceShopListActivity.class,
				new Intent().putExtra("param", "type=01&").putExtra("title", "重疾险"));
		// A set adapter marks that the product rows have arrived.
		waitFor(() -> ((ListView) shop.findViewById(R.id.big_disease_xlist)).getAdapter() != null);
		return shop;
	}

	private static Intent tapIcon(InsuranceShopActivity mall, int position) {
		((GridView) mall.findViewById(R.id.gv_shop_category)).performItemClick(null, position, position);
		return next(mall);
	}

	@Test
	public void theMallShowsTheServersIconsAndPictures() throws Exception {
		InsuranceShopActivity mall = openMall();
		GridView grid = mall.findViewById(R.id.gv_shop_category);
		String[] names = new String[grid.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((InsuranceShopBean) grid.getItemAtPosition(i)).getName();
		}
		// The order is fixed: two entries come before six product types. So index 0 is 我的提问, index
		// 1 is the expert area, and index 4 is 医疗险.
		assertArrayEquals(new String[] { "我的提问", "专家专区", "重疾险", "意外险", "医疗险", "寿险", "养老险", "少儿险" }, names);
		assertEquals("推广费", text(mall, R.id.tv_spread_fee));
		assertEquals("热销产品", text(mall, R.id.tv_hot_sale));
		assertEquals("当季推荐", text(mall, R.id.tv_season_recommend));

		// While logged out, index 0 leads to the login screen.
		assertEquals(LoginActivity2.class.getName(), screen(tapIcon(mall, 0)));
		Intent list = tapIcon(mall, 4);
		assertEquals(InsuranceShopListActivity.class.getName(), screen(list));
		assertEquals("type=03&", list.getStringExtra("param"));
		assertEquals("医疗险", list.getStringExtra("title"));

		// A banner tap carries the picture's relative url and img paths, its title, and its brief
		// under the key biref.
		mall.findViewById(R.id.iv_banner).performClick();
		Intent web = next(mall);
		assertEquals(InsuranceShopWebActivity.class.getName(), screen(web));
		assertEquals("pages/family.html", web.getStringExtra("url"));
		assertEquals("家庭保障计划", web.getStringExtra("title"));
		assertEquals("一张保单守护全家", web.getStringExtra("biref"));
		assertEquals("img/pic1.png", web.getStringExtra("img"));
	}

	@Test
	public void expertAreasAreForCertifiedExpertsOnly() throws Exception {
		InsuranceShopActivity mall = openMall();
		// While logged out, the expert area starts nothing and shows the experts-only toast. The
		// season picture is inert too.
		assertNull(tapIcon(mall, 1));
		assertEquals("该功能仅限认证的保险专家使用", toast());
		mall.findViewById(R.id.iv_season_recommend).performClick();
		assertNull(next(mall));

		// A customer now reaches their own questions but is still refused the expert area.
		login(CUSTOMER);
		mall = openMall();
		assertEquals(MyQuestionListActivity.class.getName(), screen(tapIcon(mall, 0)));
		assertNull(tapIcon(mall, 1));

		// Only the EXPERT login opens index 1, with param type=09&. The season picture then opens
		// the detail page of product 1.
		login(EXPERT);
		mall = openMall();
		assertEquals("type=09&", tapIcon(mall, 1).getStringExtra("param"));
		mall.findViewById(R.id.iv_season_recommend).performClick();
		Intent detail = next(mall);
		assertEquals(RecProductDetailActivity.class.getName(), screen(detail));
		assertEquals("1", detail.getStringExtra("product_id"));
	}

	@Test
	public void aMallWithoutItsServerSaysSo() throws Exception {
		// With the server down, the mall shows the load-failure toast and a banner tap starts
		// nothing.
		server.stop();
		InsuranceShopActivity mall = start(InsuranceShopActivity.class, null);
		waitFor(() -> toast().equals("获取数据失败"));
		mall.findViewById(R.id.iv_banner).performClick();
		assertNull(next(mall));
	}

	@Test
	public void theProductListOpensNativeOrWebPages() throws Exception {
		InsuranceShopListActivity shop = openProductList();
		ListView list = shop.findViewById(R.id.big_disease_xlist);
		// The 重疾险 list holds two products. Row 0 opens a native detail page by product_id, and row
		// 1 opens a web page by url.
		assertEquals(2, list.getCount());
		assertEquals("重疾险", text(shop, R.id.tv_text));

		list.performItemClick(null, 0, 0);
		assertEquals("1", next(shop).getStringExtra("product_id"));
		list.performItemClick(null, 1, 1);
		Intent web = next(shop);
		assertEquals(InsuranceShopWebActivity.class.getName(), screen(web));
		assertEquals("pages/product2.html", web.getStringExtra("url"));
		assertEquals("安心重疾险", web.getStringExtra("title"));
	}

	@Test
	public void aProductPageShowsTheProduct() throws Exception {
		// Product 3's name, price and brief arrive asynchronously, so the test waits on the name
		// first.
		RecProductDetailActivity detail = start(RecProductDetailActivity.class, new Intent().putExtra("product_id", "3"));
		waitFor(() -> text(detail, R.id.tv_text).equals("出行意外险"));
		assertEquals("100元/年", text(detail, R.id.detail_price));
		assertEquals("交通意外高额保障", text(detail, R.id.detail_brief));

		// An unknown id and a missing Intent both end in the load-failure toast. The toast shadow
		// is reset between them so the second wait cannot pass on the first toast.
		start(RecProductDetailActivity.class, new Intent().putExtra("product_id", "99"));
		waitFor(() -> toast().equals("获取数据失败"));
		ShadowToast.reset();
		start(RecProductDetailActivity.class, null);
		waitFor(() -> toast().equals("获取数据失败"));
	}

	@Test
	public void theWebPageLoadsAndSharesItself() throws Exception {
		InsuranceShopActivity mall = openMall();
		mall.findViewById(R.id.iv_hot_sale).performClick();
		InsuranceShopWebActivity page = start(InsuranceShopWebActivity.class, next(mall));
		// The web view loads the relative page path joined to the server base.
		String url = server.base() + "/pages/hot.html";
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.wb_make_insurance_template)).getLastLoadedUrl());

		page.findViewById(R.id.iv_right).performClick();
		// The share icon opens four targets. Item 2, QQ, opens a dialog whose message holds title,
		// content, link and image lines, each link and image as an absolute URL.
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "微信", "微信朋友圈", "QQ", "新浪微博" }, shadowOf(panel).getItems());
		shadowOf(panel).clickOnItem(2);
		ShadowAlertDialog shared = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("QQ", shared.getTitle());
		String message = shared.getMessage().toString();
		assertTrue(message, message.contains("标题: 热销保障") && message.contains("内容: 本月最受欢迎的保障")
				&& message.contains("链接: " + url) && message.contains("图片: " + server.base() + "/img/pic3.png"));

		// The second share comes from product row 1 of the list. The greedy dot-all regex drops
		// everything up to the last "图片: ", leaving the image URL, and the server must answer 200
		// for it.
		InsuranceShopListActivity shop = openProductList();
		ListView list = shop.findViewById(R.id.big_disease_xlist);
		list.performItemClick(null, 1, 1);
		start(InsuranceShopWebActivity.class, next(shop)).findViewById(R.id.iv_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String image = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().replaceFirst("(?s).*图片: ", "");
		assertEquals(200, ((HttpURLConnection) new URL(image).openConnection()).getResponseCode());
	}
}
