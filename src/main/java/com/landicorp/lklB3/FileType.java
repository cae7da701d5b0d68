package com.landicorp.lklB3;

/**
 * The files and record stores the band keeps. No line of the code states the file number the band's read, delete
 * and write commands take for each, so LakalaBand sends none of those commands (see there).
 */
public enum FileType {
	TRADE_RECORD,
	HEART_RECORD,
	RUNNING_RECORD,
	POWERUP_LOGO,
	CARD_SCIRPT
}
