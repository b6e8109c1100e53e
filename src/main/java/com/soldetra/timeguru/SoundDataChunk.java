/*
 * Chunk subclass adding offset, block size and raw sound data.
 */
package com.soldetra.timeguru;

public class SoundDataChunk extends Chunk {
	
	public int offset;
	public int blockSize;
	public char[] soundData;
	
}
