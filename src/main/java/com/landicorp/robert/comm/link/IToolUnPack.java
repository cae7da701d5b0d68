package com.landicorp.robert.comm.link;

/**
 * Takes frames in. AddPack answers 0 when the data is whole (UnPackData then gives it), -10 when more frames of
 * it are to come, -11 for a frame taken already, and -1 for a broken frame.
 */
public interface IToolUnPack {
    int AddPack(CommPackage pack);

    byte[] UnPackData();
}
