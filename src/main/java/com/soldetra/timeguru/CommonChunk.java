/*
 * Adds channel count, sample-frame count, sample size and sample rate to the chunk fields, and
 * toString prints each of them on its own line under a header.
 */
package com.soldetra.timeguru;

public class CommonChunk extends Chunk {
    public short numChannels;
    public int numSampleFrames;
    public short sampleSize;
    public double sampleRate;

    @Override
    public String toString() {
        return"CommonChunk\n" +
                "numChannels: " + numChannels + "\n" +
                "numSampleFrames: " + numSampleFrames + "\n" +
                "sampleSize: " + sampleSize + "\n" +
                "sampleRate: " + sampleRate;
    }
}
