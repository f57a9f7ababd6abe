package app.bellatro.cn.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.bellatro.cn.services.model.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frequent categories: third-level rows ordered by the clicks of one search type. */
@RunWith(RobolectricTestRunner.class)
public class CategoryEntityDaoTest {

    private static CategoryEntity category(int id, String name, int goodsClicks, int purchaseClicks) {
        CategoryEntity c = new CategoryEntity();
        c.id = id;
        c.name = name;
        c.bigImage = null;
        c.goodsClickCount = goodsClicks;
        c.purchaseClickCount = purchaseClicks;
        return c;
    }

    private static List<String> names(List<CategoryEntity> list) {
        List<String> out = new ArrayList<String>();
        for (CategoryEntity c : list) {
            out.add(c.name);
        }
        return out;
    }

    @Test
    public void mostClickedFirstPerTypeTiesByIdUnclickedLeftOutAndCountsKeptOnReload() {
        // The counts are far above what other tests of this process may have clicked, so these rows lead.
        CategoryEntityDao.insertCategoryEntityList(Arrays.asList(category(90003, "甲", 1000, 0),
                category(90001, "乙", 1000, 2000), category(90002, "丙", 999, 0)), 3);
        CategoryEntityDao.insertCategoryEntityList(Arrays.asList(category(90004, "丁", 5000, 5000)), 2);

        assertEquals("[乙, 甲, 丙]", names(CategoryEntityDao.getCategoryMostClickedByType(0, 3)).toString());
        assertEquals(2, CategoryEntityDao.getCategoryMostClickedByType(0, 2).size());

        // Two goods clicks move 丙 ahead; the purchase counts stay.
        CategoryEntity third = CategoryEntityDao.getCategoryById(90002);
        CategoryEntityDao.incClickCountById(third, 0);
        CategoryEntityDao.incClickCountById(CategoryEntityDao.getCategoryById(90002), 0);
        assertEquals("[丙, 乙, 甲]", names(CategoryEntityDao.getCategoryMostClickedByType(0, 3)).toString());
        assertEquals(0, CategoryEntityDao.getCategoryById(90002).purchaseClickCount);

        // Purchases: only 乙 was clicked; 甲 joins after one purchase click. The level-2 row never shows.
        List<String> purchases = names(CategoryEntityDao.getCategoryMostClickedByType(1, 10));
        assertEquals("乙", purchases.get(0));
        assertTrue(!purchases.contains("甲") && !purchases.contains("丙") && !purchases.contains("丁"));
        CategoryEntityDao.incClickCountById(CategoryEntityDao.getCategoryById(90003), 1);
        purchases = names(CategoryEntityDao.getCategoryMostClickedByType(1, 10));
        assertEquals("乙", purchases.get(0));
        assertTrue(purchases.contains("甲") && !purchases.contains("丙"));

        // The third-level list loaded again keeps the counts.
        CategoryEntityDao.insertCategoryEntityList(Arrays.asList(category(90001, "乙", 0, 0)), 3);
        assertEquals(1000, CategoryEntityDao.getCategoryById(90001).goodsClickCount);

        // A category not stored yet is stored on its first click.
        CategoryEntity fresh = category(90005, "戊", 0, 0);
        CategoryEntityDao.incClickCountById(fresh, 0);
        assertEquals(1, CategoryEntityDao.getCategoryById(90005).goodsClickCount);
    }
}
