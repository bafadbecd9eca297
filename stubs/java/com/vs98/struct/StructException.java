// Stand-in for the vendor's struct library (com.vs98.struct): any failure to read or write a record.
package com.vs98.struct;

public class StructException extends Exception {
    public StructException(String message) {
        super(message);
    }

    public StructException(Throwable cause) {
        super(cause);
    }
}
