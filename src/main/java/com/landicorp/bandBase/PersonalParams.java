package com.landicorp.bandBase;

/**
 * The wearer's data the band keeps (command FB01): height in cm, weight in kg, sex (0 male, 1
 * female) and birthday as hex text ("" for none).
 */
public class PersonalParams {
    public int height;
    public int weight;
    public byte sex;
    public String birthDay = "";
}
