package com.landicorp.android.band.bean;

/**
 * 数据备份、恢复的文件类型
 */
public enum LDRestoreType {

    /**系统休眠时间*/
    DORMANCYTIME(0x01,"系统休眠时间"),
    /**身高*/
    HEIGHT(0x02,"身高"),
    /**体重*/
    WEIGHT(0x04,"体重"),
    /**性别*/
    SEX(0x08,"性别"),
    /**健步步长*/
    WALK_STEPLENGTH(0x10,"健步步长"),
    /**跑步步长*/
    RUN_STEPLENGTH(0x20,"跑步步长"),
    /**运动目标*/
    SPORT_TARGET(0x40,"运动目标"),
    /**运动记录*/
    SPORT_RECORD(0x80,"运动记录"),
    /**睡眠目标*/
    SLEEP_TARGET(0x100,"睡眠目标"),
    /**睡眠记录*/
    SLEEP_RECORD(0x200,"睡眠记录"),
    /**闹钟0*/
    ALARM0(0x400,"闹钟0"),
    /**闹钟1*/
    ALARM1(0x800,"闹钟1"),
    /**闹钟2*/
    ALARM2(0x1000,"闹钟2"),
    /**闹钟3*/
    ALARM3(0x2000,"闹钟3"),
    /**闹钟4*/
    ALARM4(0x4000,"闹钟4"),
    /**防丢失提醒*/
    LOST_REMIND(0x8000,"防丢失提醒"),
    /**设置提醒*/
    REMIND(0x10000,"设置提醒"),
    /**卡包列表*/
    CARDPACKAGE_LIST(0x20000,"卡包列表"),
    /**消费记录*/
    CONSUMRECORDS_LIST(0x40000,"消费记录"),
    /**余额提醒*/
    BALANCE_REMIND(0x80000,"余额提醒"),
    /**心率记录*/
    HEART_RECORD(0x100000,"心率记录"),
    /**时间格式*/
    TIME(0x200000,"时间格式"),
    /**显示*/
    DISPLAY(0x400000,"显示"),
    /**久坐提醒*/
    SIT_REMINDER(0x800000,"久坐提醒"),
    /**跑步记录*/
    RUNNING_RECORD(0x1000000,"跑步记录");

    /**
     * Each tag is a distinct single bit, from 0x01 to 0x1000000, so tags can be OR-ed into one int
     * mask selecting several types. Combining all 25 gives 0x1FFFFFF.
     */
    LDRestoreType(int tag,String msg){
        this.tag = tag;
        this.msg = msg;
    }
    /**
     * A new constant needs the next unused bit. Bits up to 0x40000000 still fit in an int;
     * 0x80000000 would make the mask negative.
     */
    private int tag;    // 标记
    private String msg; // 属性

    public int getTag(){
        return tag;
    }

    public String getMsg(){
        return msg;
    }
}
