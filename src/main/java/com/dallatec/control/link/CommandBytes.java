package com.dallatec.control.link;

/**
 * SKELETON: comes with the link issue.
 */
public final class CommandBytes {

    public static void apply(short[] values) {
    }

    public static byte[] setting1Command() { return new byte[0]; }

    public static byte[] setting2Command() { return new byte[0]; }

    public static byte[] setting3Command() { return new byte[0]; }

    public static byte[] setting4Command() { return new byte[0]; }

    public static byte[] setting5Command() { return new byte[0]; }

    public static byte[] setting6Command() { return new byte[0]; }

    public static byte[] setting7Command() { return new byte[0]; }

    public static byte[] setting8Command() { return new byte[0]; }
}
