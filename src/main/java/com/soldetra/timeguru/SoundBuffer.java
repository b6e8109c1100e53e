/*
 * Pairs one sound's common chunk with its sound-data chunk for playback.
 */
package com.soldetra.timeguru;

public class SoundBuffer {
	public CommonChunk comCk;
	public SoundDataChunk sdCk;
}
