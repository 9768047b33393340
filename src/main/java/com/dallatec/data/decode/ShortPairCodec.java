/*
 * Packs two 15-bit halves into a 30-bit int, splits such an int again, and sign-extends it.
 */
package com.dallatec.data.decode;

public final class ShortPairCodec{

    public static final byte[] PAD_BYTES = {-1, -1};

    /**
     * Bit 15 of each short is dropped, so pack(1, 2) gives 32770, and unpack returns the two
     * halves.
     */
    public static int pack(short high, short low) {
        // 15 bits of high in bits 15..29, 15 bits of low in bits 0..14
        return ((high & 0x7FFF) << 15) | (low & 0x7FFF);
    }

    public static short[] unpack(int packed) {
        return new short[]{
                (short) ((packed >> 15) & 0x7FFF), // high
                (short) (packed & 0x7FFF)         // low
        };
    }

    public static int signExtend(int packedValue) {
        int unSign = packedValue & 0x3FFFFFFF;
        if ((unSign & 0x20000000) == 0x20000000) {
            return  -((~unSign + 1) & 0x3FFFFFFF);
        }
        return unSign;
    }
}
