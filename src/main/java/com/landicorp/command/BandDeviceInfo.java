package com.landicorp.command;

/**
 * The band's answer to GetDeviceInfo: serial numbers, software versions, battery percent and
 * capabilities; a field the band does not send stays null.
 */
public class BandDeviceInfo {
    public String pinpadSN;
    public String terminalSn;
    public String userSoftVer;
    public String ctrlSoftVer;
    public String bootSoftVer;
    public String clientSN;
    public String cardScriptVersion;
    public String bandAllocation;
    public String customDevType;
    public String electPercent;
    public BandCapability bandCapability;
}
