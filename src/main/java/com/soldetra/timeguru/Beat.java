/*
 * Holds one beat's number, group, sound index, subdivision and mute flag for the metronome.
 */
package com.soldetra.timeguru;

public class Beat {

    public int beatNumber;
    public int groupNumber;
    public int soundIndex;
    public MetronomeState.Subdivision subdivision;
    public static final int MAX_SUBDIVISION = MetronomeState.Subdivision.values().length-1;
    public boolean mute = false;

}
