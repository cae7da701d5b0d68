/*
 * Maps each health record kind to a fixed integer code and back; fromValue scans every constant
 * and throws IllegalArgumentException for any code outside 0 to 4.
 */
package com.landicorp.lklB3;

public enum HeathDataType {
    HEART_RATE_RECORD_DATA(0),
    SLEEP_RECORD_DATA(1),
    SPORT_RECORD_DATA(2),
    TRADE_RECORD_DATA(3),
    RUNNING_RECORD_DATA(4);


    private int value;

    private HeathDataType(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }

    static public HeathDataType fromValue(int value){
        for(HeathDataType type : HeathDataType.values()){
            if(value == type.value){
                return type;
            }
        }

        throw new IllegalArgumentException();
    }
}
