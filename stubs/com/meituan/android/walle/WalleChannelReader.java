package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Replacement for Walle's channel reader (no registry serves Walle), written from the APK format:
 * it reads the channel JSON that Walle stores under id 0x71777777 in the APK Signing Block, which
 * stands just before the ZIP central directory.
 */
public class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String BLOCK_MAGIC = "APK Sig Block 42";

    /**
     * Returns null when there is no APK, no signing block, no channel entry or no channel in it.
     */
    public static ChannelInfo getChannelInfo(Context context) {
        try {
            RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r");
            try {
                String value = readValue(apk, CHANNEL_ID);
                if (value == null) {
                    return null;
                }
                // Only the "channel" key is kept; any other JSON fields, which Walle exposes as
                // extra info, are dropped here.
                String channel = new JSONObject(value).optString("channel", null);
                return channel == null ? null : new ChannelInfo(channel);
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String readValue(RandomAccessFile apk, int id) throws IOException {
        long centralDirOffset = findCentralDirOffset(apk);
        if (centralDirOffset < 32) {
            return null;
        }
        // The block ends with its size (uint64) and the 16-byte magic.
        ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!BLOCK_MAGIC.equals(new String(magic, Charset.forName("US-ASCII")))) {
            return null;
        }
        // The size counts everything after the leading size field; the ID-value pairs lie between
        // that field and the trailing size and magic.
        long pairsStart = centralDirOffset - blockSize;
        ByteBuffer pairs = read(apk, pairsStart, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int pairId = pairs.getInt();
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (pairId == id) {
                return new String(value, Charset.forName("UTF-8"));
            }
        }
        return null;
    }

    private static long findCentralDirOffset(RandomAccessFile apk) throws IOException {
        long fileSize = apk.length();
        // The End of Central Directory record may be followed by a comment of up to 65535 bytes.
        int searchSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer tail = read(apk, fileSize - searchSize, searchSize);
        for (int i = searchSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
