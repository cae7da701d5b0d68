package com.landicorp.robert.comm.link;

/** Cuts data into numbered frames of one type. */
public interface IToolPack {
    void PackData(byte packType, byte[] data);

    CommPackage GetPackByIndex(int index);
}
