/*
 * Plain holder of six private int fields with no accessors or behaviour.
 */
package com.landicorp.android.band.bean;

public class LDCalorie {
    private int sex;
    private int height;
    private int weight;
    private int age;
    private int runStepSize;
    private int walkStepSize;
}
