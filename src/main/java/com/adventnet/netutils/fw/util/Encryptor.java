package com.adventnet.netutils.fw.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Credentials of the DHCP and AD tables used to be stored in Base64 form; the SChar migration
 * turns them back into their plain text.
 */
public class Encryptor {

    private static Logger logger = Logger.getLogger(Encryptor.class.getName());

    /**
     * Decodes the Base64 form to its UTF-8 text. A value that is not Base64 is returned as it is.
     */
    public static String convertFromBase(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, "Value is not in Base64 form, kept as stored");
            return value;
        }
    }
}
