package com.landicorp.lklB3;

/**
 * The band's card slots. The code names one, the secure element; its slot number for the card commands' P1 is
 * stated nowhere, so none is given here and LakalaBand refuses card commands (see there).
 */
public enum ICCardSlot {
	IC_SLOT_SLE
}
