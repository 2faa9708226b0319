package com.quasavel.quasavel.util;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 text of file contents, the form that the readers decode with Base64.decodeBase64.
 */
public class Base64Util {

    public static String byteToBase64(byte[] bytes) {
        return new String(Base64.encodeBase64(bytes));
    }
}
