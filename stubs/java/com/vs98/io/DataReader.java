// Stand-in for the vendor's io library (com.vs98.io): a reader of consecutive packed records.
package com.vs98.io;

import com.vs98.struct.StructStreamReader;

import java.io.InputStream;
import java.nio.ByteOrder;

public class DataReader extends StructStreamReader {
    public DataReader(InputStream in, ByteOrder order) {
        super(in, order);
    }
}
