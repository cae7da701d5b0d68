package com.elnoren.mobile.resource.flower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.dao.DbManager;
import com.elnoren.mobile.resource.flower.petalstandard.FlowerStandardTable;
import com.elnoren.mobile.resource.flower.petalstandard.PetalStandardDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The petal standard values the flower statistics rest on: stored per flower type, and a
 * resource's counts mapped to each petal's stage and ratio by the stored ranges.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowerRulesTest {

    private static PetalStandardValueItem item(int flowerType, int petals, float from, float to, float percentage, int stage) {
        PetalStandardValueItem item = new PetalStandardValueItem();
        item.setFlowerType(flowerType);
        item.setPetals(petals);
        item.setSvalue(from);
        item.setEvalue(to);
        item.setPercentage(percentage);
        item.setStage(stage);
        return item;
    }

    @Test
    public void storedSubPetalRangesGiveEachCountItsStageAndRatio() {
        Context context = RuntimeEnvironment.getApplication();
        // the main database as the app opens it, here with the one table this test needs
        if (DbManager.defaultVersion == 0) {
            DbManager.defaultVersion = 1;
        }
        DbManager.getInstance(context).init("flower-test.db", new Class[]{FlowerStandardTable.class});
        PetalStandardDao dao = PetalStandardDao.getInstance(context);
        dao.deleteByFlowerType("1");
        dao.deleteByFlowerType("2");
        assertFalse(dao.hasFlowerTypes(1, 2));

        // sub petal 1 (subscriptions): 1..10 is stage 3 at 60 percent, 11..100 stage 6 at 0.9
        dao.save(item(2, 1, 11, 100, 0.9f, 6));
        dao.save(item(2, 1, 1, 10, 60, 3));
        // sub petal 2 (praises): 1..5 is stage 1 at 20 percent
        dao.save(item(2, 2, 1, 5, 20, 1));
        assertFalse(dao.hasFlowerTypes(1, 2));
        dao.save(item(1, 1, 1, 10, 50, 2));
        assertTrue(dao.hasFlowerTypes(1, 2));
        assertEquals(3, dao.queryByFlowerType(2).size());

        SubFlowerData data = new SubFlowerData();
        data.setSubCount(42);
        data.setPraiseCount(5);
        data.setTopicCount(0);
        data.setReadCount(7);
        PetalRatioCalculator calculator = PetalRatioCalculator.getInstance();
        calculator.clearSubItems();
        RatioData[] ratios = calculator.getSubRatios(context, data);

        assertEquals(4, ratios.length);
        assertEquals(6, ratios[0].getStage());
        assertEquals(0.9f, ratios[0].getRatio(), 0.0001f);
        // a percentage above 1 is a whole percent; both ends of a range belong to it
        assertEquals(1, ratios[1].getStage());
        assertEquals(0.2f, ratios[1].getRatio(), 0.0001f);
        // no count, or no range for the petal: an empty petal
        assertEquals(0, ratios[2].getStage());
        assertEquals(0, ratios[3].getStage());
        assertEquals(0f, ratios[3].getRatio(), 0f);
        calculator.clearSubItems();
    }
}
