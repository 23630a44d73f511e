package com.norberex.Common.gopro;

public enum ProStatus {
    /**
     * Pro Status confirmes
     */
    IsPro,
    /**
     * Free status confirmed
     */
    IsFree,

    /**
     * status cant be known
     */
    Unknown
}
