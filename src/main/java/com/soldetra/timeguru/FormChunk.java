/*
 * Adds a form-type string and a char array to the chunk fields.
 */
package com.soldetra.timeguru;

public class FormChunk extends Chunk {
    public String formType;

    char[] chunks;
}
