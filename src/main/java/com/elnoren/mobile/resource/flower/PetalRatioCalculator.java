/*
 * Maps raw counts onto petal stages and ratios, using the standard-value rows stored by
 * PetalStandardDao. Two lazily filled caches hold these rows: flower type 1 for user flowers, with
 * five metrics, and flower type 2 for sub flowers, with four metrics. Each cache is read from the
 * database on first use and kept until its clear method empties it. For each metric, findRatio or
 * findRatioByValue scans the rows of one petals id for the range containing the value and returns
 * that row's stage and ratio. The scan also collects stage-9 and stage-18 ratios from the rows it
 * passes.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;

import com.elnoren.mobile.resource.flower.petalstandard.PetalStandardDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 花瓣比例计算器
 * 专注于花瓣比例的查询、计算和缓存管理。
 * 缓存用户花瓣与子花瓣的标准值列表。
 */
public class PetalRatioCalculator {
    /**
     * Flower type ids passed to queryByFlowerType: TYPE_VIEWS selects user-flower rows and
     * TYPE_NOTES selects sub-flower rows.
     */
    public static final int TYPE_VIEWS = 1;
    public static final int TYPE_NOTES = 2;
    public static final int STAGE_NINE = 9;
    public static final int STAGE_EIGHTEEN = 18;
    public static final int STAGE_TWENTY_SEVEN = 27;

    /**
     * Petals ids of the user-flower rows. Each metric matches only the rows whose petals field
     * equals its id.
     */
    private static final int METRIC_PV = 1;              // PV 数量
    private static final int METRIC_NOTE_TOPIC = 2;    // 笔记/话题数量
    private static final int METRIC_FOLLOW = 3;         // 关注数量
    private static final int METRIC_SUB_COUNT = 4;      // subCount 数量
    private static final int METRIC_READ_DURATION = 5;  // 阅读时长（分钟）

    /**
     * Petals ids of the sub-flower rows. They reuse the same numbers as the user ids but are
     * looked up in a different cache.
     */
    private static final int SUB_METRIC_SUB_COUNT = 1;  // subCount 数量
    private static final int SUB_METRIC_PRAISE = 2;      // 点赞数量
    private static final int SUB_METRIC_TOPIC = 3;        // 话题数量
    private static final int SUB_METRIC_READ = 4;         // 阅读数量

    private static PetalRatioCalculator instance;
    private List<PetalStandardValueItem> userStandardItems;
    private List<PetalStandardValueItem> subStandardItems;

    public static PetalRatioCalculator getInstance() {
        if (instance == null) {
            instance = new PetalRatioCalculator();
        }
        return instance;
    }

    private PetalRatioCalculator() {
        userStandardItems = new ArrayList<>();
        subStandardItems = new ArrayList<>();
    }

    /**
     * 初始化标准值缓存
     *
     * @param context 上下文
     */
    public void loadUserStandardItems(Context context) {
        // Forces a reload. getUserRatios, by contrast, reads the database only when its cache is
        // empty.
        userStandardItems.clear();
        List<PetalStandardValueItem> items = PetalStandardDao.getInstance(context).queryByFlowerType(TYPE_VIEWS);
        userStandardItems.addAll(items);
    }

    /**
     * 获取用户花瓣的 5 个比例数据。
     * 依次查询 PV/笔记话题/关注/subCount/阅读时长的 stage 和 ratio。
     *
     * @return 5 个 RatioData：[0]PV, [1]笔记/话题, [2]关注, [3]subCount, [4]阅读时长
     */
    public RatioData[] getUserRatios(Context context, UserFlowerData userData) {
        if (userStandardItems == null) {
            userStandardItems = new ArrayList<>();
        }
        // The database is consulted only when the cache is empty. Newly saved standard values are
        // therefore seen only after clearUserItems or loadUserStandardItems.
        if (userStandardItems.isEmpty()) {
            List<PetalStandardValueItem> items = PetalStandardDao.getInstance(context).queryByFlowerType(TYPE_VIEWS);
            userStandardItems.addAll(items);
        }
        // Null here means no user standard values are stored locally, not that every ratio is
        // zero.
        if (userStandardItems == null || userStandardItems.isEmpty()) {
            return null;
        }
        RatioData ratio1 = findRatio(userStandardItems, userData.getPv(), METRIC_PV);
        RatioData ratio2 = findRatio(userStandardItems, userData.getNote_topic_count(), METRIC_NOTE_TOPIC);
        RatioData ratio3 = findRatio(userStandardItems, userData.getFolowCount(), METRIC_FOLLOW);
        RatioData ratio4 = findRatio(userStandardItems, userData.getSubCount(), METRIC_SUB_COUNT);
        // Read duration is divided by 60 into minutes before matching; for example, 150 becomes
        // 2.5. The minutes are matched as a float against left-open ranges.
        float minutes = userData.getReadDuration() / 60f;
        RatioData ratio5 = findRatioByValue(userStandardItems, minutes, METRIC_READ_DURATION);
        return new RatioData[]{ratio1, ratio2, ratio3, ratio4, ratio5};
    }

    /**
     * 清除用户花瓣标准值缓存
     */
    public void clearUserItems() {
        if (userStandardItems != null) {
            userStandardItems.clear();
        }
    }

    /**
     * 获取子花瓣的 4 个比例数据。
     * subStandardItems 为空时从本地 DB 填充后再计算。
     *
     * @return 4 个 RatioData，无本地数据时返回 null
     */
    public RatioData[] getSubRatios(Context context, SubFlowerData data) {
        // Same lazy fill as getUserRatios: an empty cache triggers one database read.
        if (subStandardItems.isEmpty()) {
            List<PetalStandardValueItem> items = PetalStandardDao.getInstance(context).queryByFlowerType(TYPE_NOTES);
            subStandardItems.addAll(items);
        }
        if (subStandardItems.isEmpty()) {
            return null;
        }
        // The entries come in the order subCount, praise, topic, read, and bindPetal draws them in
        // this same order.
        RatioData ratio1 = findRatio(subStandardItems, data.getSubCount(), SUB_METRIC_SUB_COUNT);
        RatioData ratio2 = findRatio(subStandardItems, data.getPraiseCount(), SUB_METRIC_PRAISE);
        RatioData ratio3 = findRatio(subStandardItems, data.getTopicCount(), SUB_METRIC_TOPIC);
        RatioData ratio4 = findRatio(subStandardItems, data.getReadCount(), SUB_METRIC_READ);
        return new RatioData[]{ratio1, ratio2, ratio3, ratio4};
    }

    /**
     * 按数值范围查找花瓣 stage 和 ratio。
     * 遍历 petalStandardValueItems，跳过非目标花瓣类型，匹配 [svalue, evalue] 范围。
     * 未匹配的条目会将 stage(9/18) 的 percentage 写入 data。
     *
     * @param petalStandardValueItems 标准值列表
     * @param value                   待查询数值
     * @param petals                  花瓣类型标识（1/2/3/4）
     * @return RatioData(stage, ratio)，value≤0 或无匹配时 stage=0, ratio=0
     */
    private RatioData findRatio(List<PetalStandardValueItem> petalStandardValueItems, int value, int petals) {
        // A zero or negative value returns stage 0 and ratio 0 at once, without the stage-9 and
        // stage-18 ratios the scan would gather.
        if (value <= 0) {
            return new RatioData(0, 0f);
        }
        RatioData data = new RatioData(0, 0f);
        for (int i = 0; i < petalStandardValueItems.size(); i++) {
            PetalStandardValueItem item = petalStandardValueItems.get(i);
            if (item.getPetals() != petals) {
                continue;
            }
            // Both ends are inclusive. With rows 0 to 10 and 10 to 20, a value of 10 matches
            // whichever row comes first in the list.
            if (value >= item.getSvalue() && value <= item.getEvalue()) {
                float ratio;
                // Percentages above 1 are treated as whole percent, so 60 becomes 0.6. Values of
                // 0.6, or exactly 1, are used unchanged.
                if (item.getPercentage() > 1) {
                    ratio = item.getPercentage() / 100f;
                } else {
                    ratio = item.getPercentage();
                }
                data.setStage(item.getStage());
                data.setRatio(ratio);
                return data;
            }
            // The stage-9 and stage-18 ratios gathered here are kept on the returned RatioData
            // when nothing matches. On a matched result they come only from rows listed before
            // the match.
            applyStageRatio(data, item);
        }
        // No match leaves stage 0 and ratio 0, with at most ratio_9 and ratio_18 set.
        return data;
    }

    /**
     * 按浮点数值范围查找花瓣 stage 和 ratio（阅读时长专用）。
     * 与 findRatio 区别：使用 (svalue, evalue] 左开区间。
     *
     * @param petalValues 标准值列表
     * @param value       待查询时长（分钟）
     * @param index       花瓣类型索引
     * @return RatioData(stage, ratio)
     */
    private RatioData findRatioByValue(List<PetalStandardValueItem> petalValues, float value, int index) {
        if (value <= 0) {
            return new RatioData(0, 0f);
        }
        RatioData data = new RatioData(0, 0f);
        for (int i = 0; i < petalValues.size(); i++) {
            PetalStandardValueItem item = petalValues.get(i);
            if (item.getPetals() != index) {
                continue;
            }
            // The left end is open. With rows 0 to 3 and 3 to 6 minutes, a value of 3.0 matches
            // the first row and 3.5 matches the second.
            if (value > item.getSvalue() && value <= item.getEvalue()) {
                float ratio;
                if (item.getPercentage() > 1) {
                    ratio = item.getPercentage() / 100f;
                } else {
                    ratio = item.getPercentage();
                }
                data.setStage(item.getStage());
                data.setRatio(ratio);
                return data;
            }
            applyStageRatio(data, item);
        }
        return data;
    }

    /**
     * 从标准值条目中提取 stage 默认 ratio，写入 RatioData。
     * percentage > 1 表示百分比值（如 60 表示 0.6），需除以 100 转换为比例。
     *
     * @param data 结果容器
     * @param item 当前遍历到的标准值条目
     */
    private void applyStageRatio(RatioData data, PetalStandardValueItem item) {
        // Only stages 9 and 18 are kept, and other stages are ignored. A later row of the same
        // stage overwrites an earlier one.
        if (item.getStage() == STAGE_NINE) {
            float ratio9 = item.getPercentage() > 1 ? item.getPercentage() / 100f : item.getPercentage();
            data.setRatio_9(ratio9);
        } else if (item.getStage() == STAGE_EIGHTEEN) {
            float ratio18 = item.getPercentage() > 1 ? item.getPercentage() / 100f : item.getPercentage();
            data.setRatio_18(ratio18);
        }
    }

    /**
     * 清除子花瓣标准值缓存
     */
    public void clearSubItems() {
        // Emptying the cache makes the next getSubRatios read the database again.
        if (subStandardItems != null) {
            subStandardItems.clear();
        }
    }
}
