package com.elnoren.mobile.resource.flower;

import java.util.List;

/**
 * What PetalStandardLoader returns: the load result (0 failed, FlowerRepository.TYPE_ONE local
 * values still current, TYPE_TWO new values fetched), the server's version and its rows.
 */
public class PetalsStandardValue {

    private int loadResult;
    private int version;
    private List<PetalStandardValueItem> flower;

    public int getLoadResult() {
        return loadResult;
    }

    public void setLoadResult(int loadResult) {
        this.loadResult = loadResult;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<PetalStandardValueItem> getFlower() {
        return flower;
    }

    public void setFlower(List<PetalStandardValueItem> flower) {
        this.flower = flower;
    }
}
