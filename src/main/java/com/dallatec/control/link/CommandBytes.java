/*
 * Builds each request frame on demand through FrameProtocol.encode, with the command as frame id
 * and at most one mode value, so every call returns a fresh array with its own checksum.
 */
package com.dallatec.control.link;

/**
 * The command frames of ControlCenter's requests, and what the device last reported in
 * frames 7 and 23.
 */
public final class CommandBytes {
    /**
     * Static and unlocked, so it is shared by every caller and thread; it is null until the first
     * apply.
     */
    private static short[] reported;

    /**
     * Keeps the values of a frame 7 or 23.
     */
    public static void apply(short[] values) {
        // The clone keeps the stored values unchanged if the caller later edits or reuses its
        // array.
        reported = values.clone();
    }

    /** 29 [1]: 0.5 Hz filter on. */
    public static byte[] filterOnCommand() {
        // Worked frame: A5 5A 1D 01 00 01 1F, where the checksum is 0x1D + 0x01 + 0x00 + 0x01 =
        // 0x1F.
        return FrameProtocol.encode(29, (short) 1);
    }

    /** 29 [0]: 0.5 Hz filter off. */
    public static byte[] filterOffCommand() {
        return FrameProtocol.encode(29, (short) 0);
    }

    /** 29 [2]: asks the filter state, answered by 29 [0] on or [1] off. */
    public static byte[] filterStatusCommand() {
        return FrameProtocol.encode(29, (short) 2);
    }

    /** 18 []: asks the serial, answered by 18, one char a value. */
    public static byte[] deviceIdCommand() {
        return FrameProtocol.encode(18);
    }

    /** 16 [0]: stops the stream. */
    public static byte[] stopStreamCommand() {
        return FrameProtocol.encode(16, (short) 0);
    }

    /** 16 [1]: starts the stream. */
    public static byte[] startStreamCommand() {
        return FrameProtocol.encode(16, (short) 1);
    }

    /** 19 []: asks the info block, answered by 19. */
    public static byte[] infoCommand() {
        return FrameProtocol.encode(19);
    }

    /** 26 []. */
    public static byte[] setting8Command() {
        return FrameProtocol.encode(26);
    }
}
