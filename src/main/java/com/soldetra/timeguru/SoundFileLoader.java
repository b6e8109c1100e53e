/*
 * Turns the app's raw AIFC sound resources into SoundBuffer objects that hold format data and
 * sample bytes, and supplies the menu of selectable sounds. readAllSoundBuffers walks allSoundIds
 * in order and calls loadSoundFromID for each id, then byte-swaps each SSND payload, so its result
 * array lines up index for index with allSoundIds. loadSoundFromID parses the FORM header and two
 * chunks, and hands the 80-bit sample rate to extendedPrecisionFloatToDouble. getSoundsList
 * describes each selectable sound by type, display name and item number, and getSoundsStrings
 * takes just the names for display. The only instance state is the Context given to the
 * constructor, which every load uses to open resources.
 */
package com.soldetra.timeguru;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

public class SoundFileLoader {
    private Context mContext;
    /**
     * Resource ids in the exact order readAllSoundBuffers returns their buffers, so an index here
     * is an index into that result. Most click entries come in pairs whose first id carries the
     * accent name, spoken counts come as runs of sixteen, and the closing pairs put silence in the
     * second slot. An id listed more than once is loaded and stored once per occurrence.
     */
    public static final int[] allSoundIds = {
            R.raw.cabassa_accent, R.raw.cabassa,
            R.raw.clack_accent, R.raw.clack,
            R.raw.clap1_accent, R.raw.clap1,
            R.raw.clap2_accent, R.raw.clap2,
            R.raw.clave_accent, R.raw.clave,
            R.raw.cowbell1_accent, R.raw.cowbell1,
            R.raw.cowbell2_accent, R.raw.cowbell2,
            R.raw.cross_shake_accent, R.raw.cross_shake,
            R.raw.electro_accent, R.raw.electro,
            R.raw.blipblop_accent, R.raw.blipblop,
            R.raw.snap_accent, R.raw.snap,
            R.raw.wood_metronome_accent, R.raw.wood_metronome,
            R.raw.woodblock_accent, R.raw.woodblock,
            R.raw.woodblock2_accent, R.raw.woodblock2,

            R.raw.female_01, R.raw.female_02, R.raw.female_03, R.raw.female_04,
            R.raw.female_05, R.raw.female_06, R.raw.female_07, R.raw.female_08,
            R.raw.female_09, R.raw.female_10, R.raw.female_11, R.raw.female_12,
            R.raw.female_13, R.raw.female_14, R.raw.female_15, R.raw.female_16,

            R.raw.malevoice01, R.raw.malevoice02, R.raw.malevoice03, R.raw.malevoice04,
            R.raw.malevoice05, R.raw.malevoice06, R.raw.malevoice07, R.raw.malevoice08,
            R.raw.malevoice09, R.raw.malevoice10, R.raw.malevoice11, R.raw.malevoice12,
            R.raw.malevoice13, R.raw.malevoice14, R.raw.malevoice15, R.raw.malevoice16,

            R.raw.robo01, R.raw.robo02, R.raw.robo03, R.raw.robo04, R.raw.robo05,
            R.raw.robo06, R.raw.robo07, R.raw.robo08, R.raw.robo09, R.raw.robo10,
            R.raw.robo11, R.raw.robo12, R.raw.robo13, R.raw.robo14, R.raw.robo15,
            R.raw.robo16,

            R.raw.chi_01, R.raw.chi_02, R.raw.chi_03, R.raw.chi_04, R.raw.chi_05,
            R.raw.chi_06, R.raw.chi_07, R.raw.chi_08, R.raw.chi_09, R.raw.chi_10,
            R.raw.chi_11, R.raw.chi_12, R.raw.chi_13, R.raw.chi_14, R.raw.chi_15,
            R.raw.chi_16,

            R.raw.woodblock3_accent, R.raw.woodblock3,
            R.raw.wood_metronome_accent,
            R.raw.cross_shake_accent,
            R.raw.clave2_accent, R.raw.clave2,
            R.raw.cowmute_accent, R.raw.cowmute,
            R.raw.jsstickclick1, R.raw.jscowbell2hi,
            R.raw.jscowbell2hi, R.raw.jscowbell2lo,
            R.raw.jsstickclick2, R.raw.jsstickclick1,
            R.raw.pong_accent, R.raw.pong,

            R.raw.french_1, R.raw.french_2, R.raw.french_3, R.raw.french_4,
            R.raw.french_5, R.raw.french_6, R.raw.french_7, R.raw.french_8,
            R.raw.french_9, R.raw.french_10, R.raw.french_11, R.raw.french_12,
            R.raw.french_13, R.raw.french_14, R.raw.french_15, R.raw.french_16,

            R.raw.ger_1, R.raw.ger_2, R.raw.ger_3, R.raw.ger_4,
            R.raw.ger_5, R.raw.ger_6, R.raw.ger_7, R.raw.ger_8,
            R.raw.ger_9, R.raw.ger_10, R.raw.ger_11, R.raw.ger_12,
            R.raw.ger_13, R.raw.ger_14, R.raw.ger_15, R.raw.ger_16,

            R.raw.asha_1, R.raw.asha_2, R.raw.asha_3, R.raw.asha_4,
            R.raw.asha_5, R.raw.asha_6, R.raw.asha_7, R.raw.asha_8,
            R.raw.asha_9, R.raw.asha_10, R.raw.asha_11, R.raw.asha_12,
            R.raw.asha_13, R.raw.asha_14, R.raw.asha_15, R.raw.asha_16,

            R.raw.cabassa_accent, R.raw.silence,
            R.raw.clack_accent, R.raw.silence,
            R.raw.clap1_accent, R.raw.silence,
            R.raw.clap2_accent, R.raw.silence,
            R.raw.clave_accent, R.raw.silence,
            R.raw.cowbell1_accent, R.raw.silence,
            R.raw.cowbell2_accent, R.raw.silence,
            R.raw.cross_shake_accent, R.raw.silence,
            R.raw.electro_accent, R.raw.silence,
            R.raw.blipblop_accent, R.raw.silence,
            R.raw.snap_accent, R.raw.silence,
            R.raw.wood_metronome_accent, R.raw.silence,
            R.raw.woodblock_accent, R.raw.silence,
            R.raw.woodblock2_accent, R.raw.silence,
            R.raw.woodblock3_accent, R.raw.silence,
            R.raw.clave2_accent, R.raw.silence,
            R.raw.cowmute_accent, R.raw.silence,
            R.raw.jsstickclick1, R.raw.silence,
            R.raw.jscowbell2hi, R.raw.silence,
            R.raw.jsstickclick2, R.raw.silence,
            R.raw.pong_accent, R.raw.silence,
    };

    public SoundFileLoader(Context context) {
        this.mContext = context;
    }

    /**
     * Reads one resource as big-endian AIFC: the 12-byte FORM header, then exactly two chunk
     * headers, each followed by that chunk's body. Any IOException is printed and parsing carries
     * on, so a field that could not be read keeps its default (0 or null) and a SoundBuffer is
     * still returned. The chunks must be COMM and SSND back to back, in either order, because a
     * chunk with another ID has only its header consumed. readAllSoundBuffers dereferences sdCk,
     * so every listed resource needs an SSND chunk.
     */
    public SoundBuffer loadSoundFromID(int id) {
        SoundBuffer buffer = new SoundBuffer();
        FormChunk formCk;
        Chunk chunkHeader = null; // there should be only two chunks in each file

        // openRawResource throws Resources.NotFoundException for an unknown id; that is not an
        // IOException, so none of the catch blocks below handle it.
        InputStream stream = mContext.getResources().openRawResource(id);
        DataInputStream dataStream = new DataInputStream(stream);
        // AIFC header:
        //    type ID    "FORM"
        //    ckSize      int
        //    formType   "AIFC"
        formCk = new FormChunk();

        byte IDBytes[] = new byte[4];
        try {
            dataStream.read(IDBytes, 0, 4);
        } catch (IOException e) {
            e.printStackTrace();
        }
        formCk.ID = new String(IDBytes);

        try {
            formCk.ckSize = dataStream.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte formTypeBytes[] = new byte[4];
        try {
            dataStream.read(formTypeBytes, 0, 4);
        } catch (IOException e) {
            e.printStackTrace();
        }
        formCk.formType = new String(formTypeBytes);
        // ckSize counts the four formType bytes plus every chunk, so a ckSize of 1000 gives a
        // 996-byte array.
        formCk.ckData = new byte[formCk.ckSize - 4]; // minus formType size

        // chunk headers will be "COMM" and "SSND"
        for (int i = 0; i < 2; i++) {
            // Only the header, ID and size, is kept; it chooses the branch below.
            chunkHeader = new Chunk();
            byte idBytes[] = new byte[4];
            try {
                dataStream.read(idBytes, 0, 4);
            } catch (IOException e) {
                e.printStackTrace();
            }
            chunkHeader.ID = new String(idBytes);
            try {
                chunkHeader.ckSize = dataStream.readInt();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The COMM body is taken to be exactly the 18 bytes read below (2 + 4 + 2 + 10), and
            // comCk.ckSize records that figure rather than the size in the header. The next chunk
            // header is read straight after these bytes.
            if (chunkHeader.ID.equals("COMM")) {
                CommonChunk comCk = new CommonChunk();
                comCk.ID = "COMM";
                comCk.ckSize = 18;
                try {
                    // DataInputStream reads these as big-endian values, matching the byte order of
                    // AIFC headers.
                    comCk.numChannels = dataStream.readShort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    comCk.numSampleFrames = dataStream.readInt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    comCk.sampleSize = dataStream.readShort();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The sample rate is an 80-bit extended float: two bytes of sign and exponent
                // followed by an eight-byte mantissa.
                byte sampleRateBytes[] = new byte[10];
                try {
                    dataStream.read(sampleRateBytes, 0, 10);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                comCk.sampleRate = extendedPrecisionFloatToDouble(sampleRateBytes);
                buffer.comCk = comCk;
            } else if (chunkHeader.ID.equals("SSND")) {
                SoundDataChunk sdCk = new SoundDataChunk();
                sdCk.ID = chunkHeader.ID;
                // The chunk size counts the offset and blockSize read below; ckSize keeps only the
                // sample bytes.
                sdCk.ckSize = chunkHeader.ckSize - 8;
                try {
                    // offset and blockSize are stored as read. The sample bytes are read right
                    // after them and nothing is skipped, so the data is expected to start at
                    // offset 0.
                    sdCk.offset = dataStream.readInt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    sdCk.blockSize = dataStream.readInt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                sdCk.ckData = new byte[sdCk.ckSize];
                try {
                    // For a chunk size of 4008 this fills 4000 bytes. readFully waits until all of
                    // them arrive or throws EOFException; that exception is printed, and any bytes
                    // it did not reach stay 0.
                    dataStream.readFully(sdCk.ckData, 0, sdCk.ckSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                buffer.sdCk = sdCk;
            }
        }
        try {
            // Closing the DataInputStream also closes the raw resource stream it wraps.
            dataStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Converts the 10-byte big-endian extended float from a COMM chunk to sign × mantissa ×
     * 2^(exponent − 16383), summing the mantissa one bit at a time. Worked example: 40 0E AC 44 00
     * 00 00 00 00 00 gives an exponent of 0x400E − 0x3FFF = 15 and a mantissa of 1 + 1/4 + 1/16 +
     * 1/32 + 1/512 + 1/8192 = 1.3458251953125, so the result is 1.3458251953125 × 32768 = 44100.0.
     * The array needs at least 10 bytes.
     */
    public double extendedPrecisionFloatToDouble(byte extendedPrecision[]) {
        double sign;

        // The top bit of byte 0 is the sign. The remaining 15 bits of bytes 0 and 1 form the
        // exponent.
        if ((extendedPrecision[0] & 0x80) == 0) {
            sign = +1.0; // positive sample rate
        } else {
            sign = -1.0; // negative sample rate, that'd be weird
        }

        InputStream stream = new ByteArrayInputStream(extendedPrecision);
        DataInputStream dataStream = new DataInputStream(stream);

        // retrieve the exponent
        int exponent = ((extendedPrecision[0] & 0x7F) << 8) | extendedPrecision[1];
        exponent -= 0x3FFF; // unbias the exponent

        // skip the sign/exponent bytes
        try {
            // Advances the stream past bytes 0 and 1, so the read below takes bytes 2 to 9 as the
            // mantissa.
            dataStream.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Get the mantissa
        byte mantissaBytes[] = new byte[8];
        try {
            dataStream.read(mantissaBytes, 0, 8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        double mantissa = 0.0;
        // Bit i counts from the top bit of mantissaBytes[0] and adds 2^-i. The explicit integer bit
        // therefore adds 1, and the value lies in [1, 2) when that bit is set. An all-zero
        // mantissa yields 0 whatever the exponent.
        for (int i = 0; i < 64; i++) {
            // bitPlace is 7 − (i mod 8), so bits are taken from most to least significant within
            // each byte. For example, i = 0 tests bit 7 of byte 0, and i = 9 tests bit 6 of byte
            // 1.
            int bitPlace = (63 - i) % 8;
            byte oneByte[] = new byte[1];
            oneByte[0] = mantissaBytes[i / 8];
            BigInteger bInt = new BigInteger(1, oneByte); // signum 1: read the byte as unsigned
            int mask = 1 << bitPlace;
            if ((mask & bInt.intValue()) != 0)
                mantissa += Math.pow(2.0, -i); // adjust value for that power of 2
        }

        // In the worked example Math.pow(2.0, 15) is 32768. An exponent beyond the double range
        // makes this factor 0 or infinity.
        return sign * mantissa * Math.pow(2.0, exponent);
    }

    /**
     * Fills an array the same size as allSoundIds, one buffer per id, then byte-swaps every SSND
     * payload. The swap pass starts only after every load has finished. Each call opens and parses
     * every resource again; nothing is cached between calls.
     */
    public SoundBuffer[] readAllSoundBuffers() {
        SoundBuffer[] allSoundBuffers = new SoundBuffer[allSoundIds.length];

        // first load them into memory in sound buffers
        for (int i =0; i<allSoundIds.length; i++) {
            allSoundBuffers[i] = loadSoundFromID(allSoundIds[i]);
        }
        // AIFF files are big endian(MSB first) so the ckData array
        // has to be reversed to little endian
        for (int i = 0 ; i < allSoundBuffers.length ; i++ ) {
            allSoundBuffers[i].sdCk.ckData = reverseEndianness(allSoundBuffers[i].sdCk.ckData);
        }
        return allSoundBuffers;
    }

    /**
     * Swaps each pair of bytes into a new array, which turns 16-bit big-endian samples into
     * little-endian ones. comCk.sampleSize is not consulted, so every payload is swapped this way.
     * Example: 12 34 56 78 becomes 34 12 78 56. With an odd length the last byte has no partner
     * and stays 0 in the result. An empty array gives an empty array.
     */
    private byte[] reverseEndianness(byte[] ckData) {
        byte[] backwards = new byte[ckData.length];

        for(int i=0 ; i < ckData.length/2 ; i++ ) {
            backwards[i*2] = ckData[(i*2)+1];
            backwards[(i*2)+1] = ckData[i*2];
        }
        return backwards;
    }

    /**
     * Builds a fresh list of 50 maps, one per selectable sound, each with a type ("click" or
     * "spoken"), a display name and an item number stored as a string. The list is grouped as base
     * clicks, then spoken counts, then accent-only clicks, so a list position does not equal its
     * item; for example, position 14 holds item 18. If each pair of click entries and each run of
     * sixteen voice entries in allSoundIds counts as one group, there are 50 groups, and items 0
     * to 49 follow that group order.
     */
    public ArrayList<HashMap<String, String>> getSoundsList() {
        ArrayList<HashMap<String, String>> soundsList = new ArrayList<>();
        // A new HashMap is created for each entry. Reusing one map would make every list element
        // the same object, carrying only the last values put.
        HashMap<String, String> map = new HashMap<>();

        map.put("type", "click");
        map.put("name", "cabassa");
        map.put("item", "0");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clack");
        map.put("item", "1");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clap 1");
        map.put("item", "2");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clap 2");
        map.put("item", "3");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clave");
        map.put("item", "4");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "cowbell 1");
        map.put("item", "5");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "cowbell 2");
        map.put("item", "6");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "cross shake");
        map.put("item", "7");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "electro");
        map.put("item", "8");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "pong");
        map.put("item", "9");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "snap");
        map.put("item", "10");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "wood metronome");
        map.put("item", "11");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "woodblock 1");
        map.put("item", "12");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "woodblock 2");
        map.put("item", "13");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "woodblock 3");
        map.put("item", "18");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "wood shake");
        map.put("item", "19");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clave block");
        map.put("item", "20");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "cow mute");
        map.put("item", "21");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "stick block");
        map.put("item", "22");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "stick block 2");
        map.put("item", "23");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "stick click");
        map.put("item", "24");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "yoo hoo");
        map.put("item", "25");
        soundsList.add(map);

        // Spoken entries use items 14–17 and 26–28. These are the group positions of the first
        // four and then the next three sixteen-id voice runs in allSoundIds.
        map = new HashMap<>();
        map.put("type", "spoken");
        map.put("name", "female voice");
        map.put("item", "14");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "spoken");
        map.put("name", "male voice");
        map.put("item", "15");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "spoken");
        map.put("name", "robo voice");
        map.put("item", "16");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "spoken");
        map.put("name", "chinese count");
        map.put("item", "17");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "spoken");
        map.put("name", "french count");
        map.put("item", "26");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "spoken");
        map.put("name", "german count");
        map.put("item", "27");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "spoken");
        map.put("name", "russian count");
        map.put("item", "28");
        soundsList.add(map);

        // accents only variations
        map = new HashMap<>();
        // Items 29 to 49 number the 21 accent-and-silence pairs that close allSoundIds, in their
        // array order.
        map.put("type", "click");
        map.put("name", "cabassa on 1 only");
        map.put("item", "29");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clack on 1 only");
        map.put("item", "30");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clap 1 on 1 only");
        map.put("item", "31");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clap 2 on 1 only");
        map.put("item", "32");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clave on 1 only");
        map.put("item", "33");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "cowbell 1 on 1 only");
        map.put("item", "34");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "cowbell 2 on 1 only");
        map.put("item", "35");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "cross shake on 1 only");
        map.put("item", "36");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "electro on 1 only");
        map.put("item", "37");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "pong on 1 only");
        map.put("item", "38");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "snap on 1 only");
        map.put("item", "39");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "wood metronome on 1 only");
        map.put("item", "40");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "woodblock 1 on 1 only");
        map.put("item", "41");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "woodblock 2 on 1 only");
        map.put("item", "42");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "woodblock 3 on 1 only");
        map.put("item", "43");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "clave block on 1 only");
        map.put("item", "44");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "cow mute on 1 only");
        map.put("item", "45");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "stick block on 1 only");
        map.put("item", "46");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "stick block 2 on 1 only");
        map.put("item", "47");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "stick click on 1 only");
        map.put("item", "48");
        soundsList.add(map);
        map = new HashMap<>();
        map.put("type", "click");
        map.put("name", "yoo hoo on 1 only");
        map.put("item", "49");
        soundsList.add(map);

        return soundsList;
    }

    /**
     * Returns only the display names, in getSoundsList order, so array index i and list index i
     * describe the same sound. The item number is not included and has to be read from
     * getSoundsList at that same index. The list is rebuilt on every call.
     */
    public String[] getSoundsStrings() {
        ArrayList<HashMap<String,String>> soundsList = getSoundsList();
        String[] stringArray = new String[soundsList.size()];
        for (int i=0 ; i<soundsList.size() ; i++ ) {
            HashMap<String,String> map = soundsList.get(i);
            stringArray[i] = map.get("name");
        }
        return stringArray;
    }

}
