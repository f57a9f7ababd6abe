package app.bellatro.cn.services.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bellatro.cn.services.NetworkConstants;
import app.bellatro.cn.services.model.entity.BaseTag;
import app.bellatro.cn.services.tag.TagHelper;

import java.util.HashMap;

import org.hm.aloha.framework.network.PageControlData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The query of product/search: which of a filter's values are sent, and how. */
@RunWith(RobolectricTestRunner.class)
public class GoodsSearchRequestTest {

    private static String query(GoodsSearchRequest r) {
        String url = r.generateUrl();
        assertEquals(NetworkConstants.REST_URL_PREFIX + "/product/search", url.substring(0, url.indexOf('?')));
        return url.substring(url.indexOf('?') + 1);
    }

    @Test
    public void onlySetValuesAreSentAndTheMaximumOnlyWhenNotBelowTheMinimum() {
        // Nothing set: the paging alone.
        assertEquals("pageindex=1&pagesize=10", query(new GoodsSearchRequest(this)));

        // A filter as GoodsListActivity turns it into a request: category 0 (a plain keyword search) is sent,
        // the keyword encoded, region 0 sent, a maximum below the minimum left out, tags joined with ",".
        GoodsSearchRequest r = new GoodsSearchRequest(this);
        r.setCategoryid(0);
        r.setKeywords("土豆 黄心");
        r.setOrderbykey(GoodsSearchRequest.ORDER_BY_PRICE);
        r.setRegionid(0);
        r.setMinprice(50f);
        r.setMaxprice(20f);
        HashMap<String, BaseTag> tags = new HashMap<String, BaseTag>();
        tags.put("101", new BaseTag("101", "有机认证"));
        tags.put("301", new BaseTag("301", "现货"));
        r.setTags(TagHelper.transTagsToQueryParams(tags));
        String q = query(r);
        assertTrue(q, q.contains("&tags=101,301&") || q.contains("&tags=301,101&"));
        assertEquals("categoryid=0&keywords=%E5%9C%9F%E8%B1%86+%E9%BB%84%E5%BF%83&orderbykey=3&regionid=0&minprice=50.0"
                + "&tags=*&pageindex=1&pagesize=10", q.replaceAll("tags=[0-9,]+", "tags=*"));

        // The filter's "unset" values (-1) are not sent; a maximum with no minimum is.
        r = new GoodsSearchRequest(this);
        r.setCategoryid(-1);
        r.setRegionid(-1);
        r.setMinprice(-1);
        r.setMaxprice(1.4f);
        r.setTags(TagHelper.transTagsToQueryParams(null));
        assertEquals("maxprice=1.4&pageindex=1&pagesize=10", query(r));

        // Both bounds, the next page.
        r.setMinprice(1f);
        r.setPageControlData(PageControlData.getPageControlData(1, 25));
        r.moveToNextPage();
        assertEquals("minprice=1.0&maxprice=1.4&pageindex=2&pagesize=10", query(r));
    }
}
