/*
 * Reads and writes the shared packet header: byte 0 holds the command, and bytes 1 to 8 hold a
 * long in ByteBuffer's default big-endian order.
 */
package app.bluetooth.transfer;

import java.nio.ByteBuffer;

public abstract class PacketCodec {

    public static byte getCommand(byte[] packet) {
        return packet[0];
    }

    public static void setCommand(byte cmd, byte[] packet) {
        packet[0] = cmd;
    }

    /**
     * Needs at least 9 bytes; for example, bytes 1 to 8 of 0,0,0,0,0,0,1,0 give 256.
     */
    public static long bytesToLong(byte[] bytes8or9) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++)
            b[i] = bytes8or9[1+i];          // extract from data (excluding command)
        ByteBuffer maker = ByteBuffer.wrap(b);
        return maker.getLong();
    }

    public static void longToBytes(long value, byte[] bytes9) {
        byte[] b = ByteBuffer.allocate(8).putLong(value).array();
        for (int i = 0; i < 8; i++)
            bytes9[1+i] = b[i];
    }
}
