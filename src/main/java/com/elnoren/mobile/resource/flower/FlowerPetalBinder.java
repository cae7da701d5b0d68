/*
 * Keeps an in-memory list of SubFlowerData loaded through FlowerRepository and binds one entry at
 * a time to a ViewSubPetal. Data must have arrived through loadSubFlowers, or been given to
 * setSubFlowers, before bindPetal is called. bindPetal only looks up entries already held in
 * subFlowers, and it does nothing when the key is absent. bindPetal turns the entry into four
 * ratio/stage pairs through PetalRatioCalculator and draws them. It then stores the entry as the
 * view's tag and installs a click listener that opens a detail dialog for it.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.view.View;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 花瓣绑定器
 * 负责加载和管理子花瓣（SubFlowerData）与 ViewSubPetal 视图的绑定。
 */
public class FlowerPetalBinder {
    private Context context;
    /**
     * Collects every non-empty batch delivered to loadSubFlowers. setSubFlowers may replace it, or
     * set it to null.
     */
    private List<SubFlowerData> subFlowers;
    private FlowerRepository repository;
    private PetalRatioCalculator ratioCalculator;

    public FlowerPetalBinder(Context context) {
        this.context = context;
        this.ratioCalculator = PetalRatioCalculator.getInstance();
        this.repository = FlowerRepository.getInstance();
        this.subFlowers = new ArrayList<>();
    }

    /**
     * 加载子花瓣数据
     *
     * @param resources     资源列表
     * @param flowerDataCallback 加载结果回调
     */
    public void loadSubFlowers(List<Resource> resources, FlowerDataCallback flowerDataCallback) {
        if (resources == null || resources.isEmpty()) {
            return;
        }
        // This cataId is the same literal that SubFlowerLoader.filterFlowerKeys matches, so only
        // resources with that cataid are requested. The repository gives no callback when the
        // loader returns null, so flowerDataCallback may never be called.
        repository.loadSubFlowers(context, "100000001", resources,
                new FlowerRepository.FlowerListCallback() {
                    @Override
                    public void onLoaded(List<SubFlowerData> data) {
                        // An empty batch is dropped silently: neither the list nor
                        // flowerDataCallback is touched.
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        if (subFlowers == null) {
                            subFlowers = new ArrayList<>();
                        }
                        // Batches are appended, not merged, so loading the same keys twice leaves
                        // duplicates. findSubFlower then returns the first copy.
                        subFlowers.addAll(data);
                        if (flowerDataCallback != null) {
                            flowerDataCallback.onLoaded(data);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (flowerDataCallback != null) {
                            flowerDataCallback.onError(message);
                        }
                    }
                });
    }

    /**
     * 绑定子花瓣到 ViewSubPetal 视图
     *
     * @param viewSubPetal  子花瓣视图
     * @param resourceKey   资源 key（用于查找子花瓣数据）
     * @param clickKey      点击时详情 Dialog 使用的资源 key
     * @param callback      绑定完成回调
     */
    public void bindPetal(ViewSubPetal viewSubPetal, String resourceKey, String clickKey,
                           PetalBindCallback callback) {
        // Returns silently, without calling callback, in three cases: the view is null, the key
        // was never loaded, or no sub-flower standard values are stored locally.
        SubFlowerData subFlower = findSubFlower(resourceKey);
        if (viewSubPetal == null || subFlower == null) {
            return;
        }
        RatioData[] ratioDatas = ratioCalculator.getSubRatios(viewSubPetal.getContext(), subFlower);
        if (ratioDatas == null) {
            return;
        }
        viewSubPetal.setVisibility(View.VISIBLE);
        // The tag, not a captured variable, carries the data to the click listener, so a later
        // bindPetal on the same view makes clicks show the newer entry.
        viewSubPetal.setTag(subFlower);
        // getSubRatios returns exactly four entries when it is non-null, so indices 0 to 3 are
        // present. The ratio and stage arrays stay parallel by index.
        float[] ratios = new float[]{
                ratioDatas[0].getRatio(),
                ratioDatas[1].getRatio(),
                ratioDatas[2].getRatio(),
                ratioDatas[3].getRatio()};
        int[] stages = new int[]{
                ratioDatas[0].getStage(),
                ratioDatas[1].getStage(),
                ratioDatas[2].getStage(),
                ratioDatas[3].getStage()};
        viewSubPetal.drawPetals(ratios, stages);
        setPetalClick(viewSubPetal, clickKey);
        if (callback != null) {
            callback.onBound();
        }
    }

    /**
     * 设置花瓣点击事件，点击后显示子花瓣详情弹框。
     */
    private void setPetalClick(ViewSubPetal viewSubPetal, String key) {
        // Each call replaces the view's previous listener. The key is captured here, while the
        // data is read from the tag at click time.
        viewSubPetal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the handler for the instrumentation agent and
                // should stay paired around any new code.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                SubFlowerData orgFlower = (SubFlowerData) v.getTag();
                showDetailDialog(key, orgFlower);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 在已加载的子花瓣列表中按 key 查找子花瓣数据。
     *
     * @return 匹配的子花瓣数据，无匹配时返回 null
     */
    private SubFlowerData findSubFlower(String key) {
        if (subFlowers == null || subFlowers.isEmpty()) {
            return null;
        }
        // Linear scan where the first matching key wins. A null key argument never matches,
        // because equals is called on the stored key.
        for (int i = 0; i < subFlowers.size(); i++) {
            SubFlowerData data = subFlowers.get(i);
            if (data.getKey().equals(key)) {
                return subFlowers.get(i);
            }
        }
        return null;
    }

    private void showDetailDialog(String clickKey, SubFlowerData orgFlower) {
        SubFlowerDetailDialog detailDialog = new SubFlowerDetailDialog(context);
        detailDialog.setCanceledOnTouchOutside(true);
        detailDialog.setData(clickKey, orgFlower);
        detailDialog.show();
        // The dialog is registered with DialogManager only after it has been shown.
        DialogManager.getInstance().addDialog(detailDialog);
    }

    public interface PetalBindCallback {
        void onBound();
    }

    public interface FlowerDataCallback {
        void onLoaded(List<SubFlowerData> data);

        void onError(String message);
    }

    /**
     * Replaces the list wholesale, so later loadSubFlowers batches append to the caller's list.
     * Null is allowed, and a new list is created on the next non-empty load.
     */
    public void setSubFlowers(List<SubFlowerData> subFlowers) {
        this.subFlowers = subFlowers;
    }
}
