/*
 * Holds a chunk's ID, declared size and raw data bytes.
 */
package com.soldetra.timeguru;

public class Chunk {
    public String ID;
    public int ckSize;
    public byte[] ckData;
}
