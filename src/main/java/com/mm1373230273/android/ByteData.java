/*
 * Abstract holder for a byte array and a length count.
 */
package com.mm1373230273.android;

abstract class ByteData {
    public byte[] data;
    public int length;

    ByteData() {
    }
}
