// Stand-in for the host framework's persistence API: a failed database operation.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
