package com.elnoren.mobile.note;

/**
 * The data of the server's reply when a note's red-packet attachments are linked to it
 * (updatePacketAttachsUrl). The editors only check the envelope's result, so it carries nothing
 * they read.
 */
public class RedpacketAttchResult {
}
