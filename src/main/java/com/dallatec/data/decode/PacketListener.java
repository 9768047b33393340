/*
 * Dispatch hook for typed packets; EcgChannel feeds the info block to its decoder this way as type
 * 23.
 */
package com.dallatec.data.decode;

/**
 * Takes one packet by type; false when the type is not handled.
 */
public interface PacketListener {
    boolean onPacket(byte packetType, byte[] payload);
}
