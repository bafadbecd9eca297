// Stand-in for the vendor's io library (com.vs98.io): creates a DataReader over a stream.
package com.vs98.io;

import java.io.InputStream;
import java.nio.ByteOrder;

public class ReaderFactory {
    public static DataReader create(InputStream in, ByteOrder order) {
        return new DataReader(in, order);
    }
}
