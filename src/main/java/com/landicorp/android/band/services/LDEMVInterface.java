package com.landicorp.android.band.services;

import java.io.ByteArrayOutputStream;

/**
 * The band's EMV kernel as the EMV operators drive it. Calls return the band's status (0 done);
 * data the band answers with is written to the given stream.
 */
public interface LDEMVInterface {

    void emvInit();

    /** Adds an application id the trade may select; the flag is the band's match mode. */
    int emvAddAidItem(byte[] aid, int flag);

    /**
     * Starts a trade: transaction type, amount in hundredths, date and time (BCD yyMMddHHmmss),
     * and whether the band goes on to online processing (1) or only reads the card (0).
     */
    int emvStartTrade(int transType, int amount, byte[] dateTime, int online, ByteArrayOutputStream out);

    /** Goes on with the application chosen (its index among the candidates). */
    int emvContinueTrade(int itemIndex, ByteArrayOutputStream out);

    /** The values of the given tags (concatenated tag bytes) as TLV data. */
    int emvGetDolData(byte[] tags, ByteArrayOutputStream out);

    /** Hands the issuer's answer to the card. */
    int emvSecondIssuance(byte[] issuerData, ByteArrayOutputStream out);

    /** The card's trade log. */
    int emvGetTradeLog(ByteArrayOutputStream out);

    void emvStop();
}
