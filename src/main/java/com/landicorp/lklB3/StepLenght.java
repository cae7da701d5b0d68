package com.landicorp.lklB3;

/** The wearer's step lengths the band counts with, walking and running. */
public class StepLenght {
	public int walk;
	public int run;
}
