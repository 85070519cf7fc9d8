package app.bluetooth.transfer;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// manage open files, encode pathname, read file, write file, read file from stream and save to file
public class FileTransfer {
    /**
     * Only one file is open at a time: reading uses input, writing uses output, and file is
     * shared.
     */
    InputStream input = null;
    OutputStream output = null;
    File file = null;
    long position = -1;
    long expectedLength = -1;

    // append the packet payload to the open file
    // packet: command byte + 8 bytes for long position + data
    public synchronized int writeChunk(byte[] packet, int size) {
        // Assumes size covers the 9-byte header; a smaller size gives a negative length and write
        // throws.
        int writeSize = size - 9;       // (long is 8 bytes + command byte): payload size
        // if session is closed or FileTransfer not opened then ignore packet
        if (null == this.file || null == output)
            return -1;
        try {
            // write bytes
            output.write(packet, 9, writeSize);
            output.flush();
        }
        catch (IOException e) {
            // unrecoverable error
            return -1;
        }
        // keep track of last write
        position += writeSize;
        // if complete close file
        if (position >= expectedLength) {
            try {
                output.close();
                // 5 means the file is complete, 0 means more chunks are expected, -1 means error
                // or nothing open.
                return 5;
            }
            catch (IOException ee) {
                return -1;
            }
        }
        return 0;
    }

    public String getFilePath() {
        return (file == null) ? null : file.getAbsolutePath();
    }

    public String getFileName() {
        return (file == null) ? null : file.getName();
    }

    public long getPosition() {
        // Reading counts sent bytes; writing counts received payload bytes.
        return (file == null) ? -1 :  position ;
    }

    public long getFileSize() {
        return (file == null) ? -1 :  file.length();
    }

    public long getExpectedLength() {
        return (file == null) ? -1 :  expectedLength;
    }

    // first packet (header) containing file name + size
    public byte[] buildHeaderPacket() {
        if (file == null || input == null)
            return null;
        String fileName = getFileName();
        String filenameBase64 = encodeBase64(fileName);
        // Caps the encoded name at 950 bytes, the same size as a data chunk, so the header is at
        // most 959 bytes.
        if (filenameBase64.getBytes().length > 950)
            return null;
        byte[] buffer = new byte[9 + filenameBase64.getBytes().length];

        PacketCodec.setCommand((byte) 5, buffer);
        // Bytes 1-8 carry the total file size, read back with PacketCodec.bytesToLong.
        PacketCodec.longToBytes(getFileSize(), buffer);
        for (int i = 0; i < filenameBase64.getBytes().length; i++)
            buffer[9 + i] = filenameBase64.getBytes()[i];
        return buffer;
    }

    // next packet (chunk) containing file data;
    // null at end of file or on error
    public byte[] readNextChunk() {
        if (file == null || input == null)
            return null;
        byte[] bytes_read = new byte[950];
        byte[] buffer = null;
        int bytes = 0;
            // read packet (exclude command byte)
        try {
            // Reads at most 950 bytes; a short read is treated as the last chunk.
            bytes = input.read(bytes_read);
        }
        catch (IOException e) {
            return null;
        }
        // reached end of file
        if (bytes <= 0)
            return null;
        // current packet is last one
        if (bytes < 950) {
            try {
                input.close();
            }
            catch (IOException ee) {
            }
        }
        // A 950-byte read gives a 959-byte packet: command 6, then the position after this chunk,
        // then data.
        buffer = new byte[9 + bytes];      // add command + 8 bytes for long offset
        for (int i = 0; i < bytes; i++)
            buffer[9 + i] = bytes_read[i];
        position += bytes;
        PacketCodec.setCommand((byte) 6, buffer);
        // Carries the end offset, e.g. the second full chunk holds 1900.
        PacketCodec.longToBytes(position, buffer);
        return buffer;
    }

    // list transferable files full path (excluding temporary files)
    public ArrayList listTransferableFiles(String folder) {
        ArrayList fileList = new ArrayList();
        if (null == folder || folder.length() == 0)
            return fileList;
        File filesDir = new File(folder);
        if (!filesDir.isDirectory())
            return fileList;
        // get all files and folders in filesDir folder
        File[] files = filesDir.listFiles();
        if (null == files)
            return fileList;
        for (File file : files) {
            if (!file.canRead())
                continue;
            // Skips names like "t_x" or "t12_x": t, optional digits, then underscore.
            if (file.getName().matches("^t[0-9]*_" + ".*"))     // skip temporary files
                continue;
            // add full file path
            fileList.add(file.getAbsolutePath());
        }
        return fileList;
    }

    // true if the file is missing or its size differs from the expected one
    public boolean isFileIncomplete(String filePath, long expectedSize) {
        // A null path counts as complete.
        if (null == filePath)
            return false;
        File file = new File(filePath);
        if (!file.exists())
            return true;
        return (file.length() != expectedSize);
    }

    public int openForRead(String pathName) {
        // Only drops the reference; the previous stream is not closed.
        if (null != input)              // drop the previous input
            input = null;
        if (null == pathName)
            return -1;
        file = new File(pathName);
        if (!file.exists())
            return -1;
        if (!file.canRead())
            return -1;
        // Empty files are refused, so readNextChunk always has at least one byte to send.
        if (file.length() == 0)
            return -1;
        try {
            input = new FileInputStream(file);
        }
        catch (FileNotFoundException e) {
            file = null;
            return -1;
        }
        position = 0;
        return 1;
    }

    public int openForWrite(String pathName, long fileSize) {
        if (null != output)              // drop the previous output
            output = null;
        if (null == pathName)
            return -1;
        file = new File(pathName);
        // Strips the name to get the parent folder; replace removes every occurrence, so a folder
        // name containing the file name is also cut.
        String subPath = file.getAbsolutePath().replace(file.getName(), "");
        if (null == subPath)
            return -1;
        File filesDir = new File(subPath);
        if (!filesDir.exists())
            filesDir.mkdirs();
        try {
            // Failure is ignored here; the canWrite check below decides.
            file.createNewFile();
        }
        catch (IOException e) {
        }
        if (file == null || !file.canWrite())
            return -1;
        expectedLength = fileSize;
        position = 0;
        try {
            // Truncates any existing content.
            output = new FileOutputStream(file);
        }
        catch (FileNotFoundException ee) {
            file = null;
            return -1;
        }
        return 1;
    }

    //////////////////  Helper methods
    public String encodeBase64(String value) {
        // NO_WRAP keeps the name on one line with no newline bytes in the header.
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }

}
