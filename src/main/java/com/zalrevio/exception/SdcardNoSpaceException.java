/*
 * Checked exception whose only constructor sets a fixed message.
 */
package com.zalrevio.exception;

/**
 * The storage has too little free space for the files about to be written.
 */
public class SdcardNoSpaceException extends Exception {

    public SdcardNoSpaceException() {
        super("手机SD卡空间不足");
    }
}
