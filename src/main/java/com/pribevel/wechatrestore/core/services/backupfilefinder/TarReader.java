package com.pribevel.wechatrestore.core.services.backupfilefinder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Unpacks a plain (ustar) tar archive: files and folders; other entry types are skipped.
 */
class TarReader {

    private static final int BLOCK = 512;

    static void extract(File tarFile, File outDir) throws IOException {
        String outPath = outDir.getCanonicalPath();
        byte[] header = new byte[BLOCK];
        int entries = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(tarFile))) {
            while (readBlock(in, header)) {
                if (isZeroBlock(header)) {
                    break;
                }
                if (!isChecksumValid(header)) {
                    throw new IOException("不是有效的备份文件");
                }
                entries++;
                long size = parseOctal(header, 124, 12);
                char type = (char) header[156];
                File target = new File(outDir, entryName(header));
                // Entries may not leave the folder they are unpacked into.
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(outPath) && !targetPath.startsWith(outPath + File.separator)) {
                    throw new IOException("备份文件中的路径无效: " + entryName(header));
                }
                if (type == '5') {
                    target.mkdirs();
                    skip(in, size);
                } else if (type == '0' || type == 0) {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(in, out, size);
                    }
                } else {
                    skip(in, size);
                }
                skip(in, (BLOCK - size % BLOCK) % BLOCK);
            }
        }
        if (entries == 0) {
            throw new IOException("不是有效的备份文件");
        }
    }

    /**
     * False at the end of the stream; a header cut short is not a tar.
     */
    private static boolean readBlock(InputStream in, byte[] block) throws IOException {
        int read = 0;
        while (read < block.length) {
            int n = in.read(block, read, block.length - read);
            if (n < 0) {
                if (read == 0) {
                    return false;
                }
                throw new IOException("不是有效的备份文件");
            }
            read += n;
        }
        return true;
    }

    private static boolean isZeroBlock(byte[] block) {
        for (byte b : block) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The header checksum is the sum of its bytes, with the checksum field counted as spaces.
     */
    private static boolean isChecksumValid(byte[] header) {
        long sum = 0;
        for (int i = 0; i < BLOCK; i++) {
            sum += (i >= 148 && i < 156) ? ' ' : (header[i] & 0xff);
        }
        try {
            return sum == parseOctal(header, 148, 8);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * ustar keeps long paths split into a prefix (offset 345) and a name (offset 0).
     */
    private static String entryName(byte[] header) {
        String name = text(header, 0, 100);
        if ("ustar".equals(text(header, 257, 6).trim())) {
            String prefix = text(header, 345, 155);
            if (!prefix.isEmpty()) {
                name = prefix + "/" + name;
            }
        }
        return name;
    }

    private static String text(byte[] header, int offset, int length) {
        int end = offset;
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static long parseOctal(byte[] header, int offset, int length) throws IOException {
        String s = text(header, offset, length).trim();
        if (s.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(s, 8);
        } catch (NumberFormatException e) {
            throw new IOException("不是有效的备份文件");
        }
    }

    private static void copy(InputStream in, OutputStream out, long size) throws IOException {
        byte[] buffer = new byte[8192];
        while (size > 0) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, size));
            if (n < 0) {
                throw new IOException("备份文件不完整");
            }
            out.write(buffer, 0, n);
            size -= n;
        }
    }

    private static void skip(InputStream in, long size) throws IOException {
        while (size > 0) {
            long n = in.skip(size);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new IOException("备份文件不完整");
                }
                n = 1;
            }
            size -= n;
        }
    }
}
