package com.landicorp.robert.comm.link;

/** The numbering state a packer or unpacker keeps between frames. */
public interface IToolPackContext {
    void ResetContext();

    /** The largest body one frame carries; longer data is split over several frames. */
    void SetPackSize(int size);

    /** For a packer: the number before the next frame's; for an unpacker: the last frame taken. */
    void SetPackNum(short num);

    short GetPackNum();
}
