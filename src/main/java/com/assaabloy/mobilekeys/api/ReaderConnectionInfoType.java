package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

/** The info that comes with a reader connection event: what a failed status word of the applet meant. */
public enum ReaderConnectionInfoType {
    INFO_NO_INFO,
    INFO_FILE_NOT_FOUND,
    INFO_WRONG_LENGTH,
    INFO_ERROR;

    public static ReaderConnectionInfoType fromStatusWord(StatusWord statusWord) {
        if (StatusWord.NO_ERROR.equals(statusWord)) {
            return INFO_NO_INFO;
        }
        if (StatusWord.FILE_NOT_FOUND.equals(statusWord)) {
            return INFO_FILE_NOT_FOUND;
        }
        if (StatusWord.WRONG_LENGTH.equals(statusWord)) {
            return INFO_WRONG_LENGTH;
        }
        return INFO_ERROR;
    }
}
