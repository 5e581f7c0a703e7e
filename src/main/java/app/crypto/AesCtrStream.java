/*
 * Encrypts or decrypts a byte range in place in counter mode, one 16-byte chunk at a time, using
 * the AES round keys and lookup tables held by engine. For each chunk, the untransformed input is
 * first appended to the cache of buffer. Then counter is written into counterBlock, which is run
 * through the rounds to fill keystreamBlock, and that keystream is XORed into data. The cipher
 * state lives in engine's fields c, d, e and f, and counter persists between calls, so successive
 * calls continue one keystream.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;

import common.Block;

public final class AesCtrStream implements StreamCipher {
    /**
     * Supplies the round keys (b), the round-count bound (a) and the working state words (c to f)
     * that are overwritten for every block.
     */
    public sp.a_2 engine;
    /**
     * Scratch block rebuilt from counter before each block is encrypted; it must hold at least 16
     * bytes.
     */
    public byte[] counterBlock;
    /**
     * Receives the 16 keystream bytes of the current block; only the first blockSize of them are
     * used.
     */
    public byte[] keystreamBlock;
    public Block buffer;
    /**
     * Block index; it is incremented once per chunk, whether the chunk is full or partial.
     */
    public int counter;

    @Override
    public final int processBytes(int off, int len, byte[] data) throws tp.a_2 {

        final byte[] ks = keystreamBlock;
        final byte[] ctrBlock = counterBlock;

        for (int i = off, end = off + len; i < end; i += 16) {
            // The last chunk may be short: off = 0 and len = 40 give chunks of 16, 16 and 8 bytes.
            final int blockSize = (i + 16) <= end ? 16 : (end - i);

            // the input is collected for authentication before it is transformed
            Block mac = buffer;
            ByteArrayOutputStream pending = (ByteArrayOutputStream) mac.cache;
            try {
                // If appending this chunk would push the cache past 4096 bytes, the cache is
                // flushed first and the chunk is written after.
                if (pending.size() + blockSize > 4096) {
                    mac.flush(0);
                }
                pending.write(data, i, blockSize);
            } catch (IllegalStateException e) {
                // An IllegalStateException from the flush or the write is rethrown unchecked,
                // since processBytes only declares tp.a_2.
                throw new RuntimeException(e);
            }

            // The counter goes little-endian into the first four bytes and the other twelve are
            // zeroed. For example, counter 258 gives bytes 02 01 00 00 followed by twelve zeros.
            final int ctr = counter;
            ctrBlock[0]  = (byte) ctr;
            ctrBlock[1]  = (byte) (ctr >> 8);
            ctrBlock[2]  = (byte) (ctr >> 16);
            ctrBlock[3]  = (byte) (ctr >> 24);
            ctrBlock[4]  = 0;
            ctrBlock[5]  = 0;
            ctrBlock[6]  = 0;
            ctrBlock[7]  = 0;
            ctrBlock[8]  = 0;
            ctrBlock[9]  = 0;
            ctrBlock[10] = 0;
            ctrBlock[11] = 0;
            ctrBlock[12] = 0;
            ctrBlock[13] = 0;
            ctrBlock[14] = 0;
            ctrBlock[15] = 0;

            // These checks run for every chunk: no round keys, or a counter or keystream block
            // shorter than 16 bytes, throws tp.a_2.
            int[][] key = engine.b;
            if (key == null) {
                throw new tp.a_2("AES engine not initialised");
            } else if ((16 + 0) > ctrBlock.length) {
                throw new tp.a_2("input buffer too short");
            } else if ((16 + 0) > ks.length) {
                throw new tp.a_2("output buffer too short");
            }

            // Loads the block as four little-endian words. The top byte needs no mask because
            // shifting it left by 24 pushes its sign-extension bits out of the int.
            int r0, r1, r2, r3;
            r0 = (ctrBlock[0]  & 0xff);
            r0 |= (ctrBlock[1]  & 0xff) << 8;
            r0 |= (ctrBlock[2]  & 0xff) << 16;
            r0 |=  ctrBlock[3]         << 24;

            r1 = (ctrBlock[4]  & 0xff);
            r1 |= (ctrBlock[5]  & 0xff) << 8;
            r1 |= (ctrBlock[6]  & 0xff) << 16;
            r1 |=  ctrBlock[7]         << 24;

            r2 = (ctrBlock[8]  & 0xff);
            r2 |= (ctrBlock[9]  & 0xff) << 8;
            r2 |= (ctrBlock[10] & 0xff) << 16;
            r2 |=  ctrBlock[11]        << 24;

            r3 = (ctrBlock[12] & 0xff);
            r3 |= (ctrBlock[13] & 0xff) << 8;
            r3 |= (ctrBlock[14] & 0xff) << 16;
            r3 |=  ctrBlock[15]         << 24;

            // Whitening step: each state word is XORed with the matching word of round key 0.
            engine.c = r0 ^ key[0][0];
            engine.d = r1 ^ key[0][1];
            engine.e = r2 ^ key[0][2];
            engine.f = r3 ^ key[0][3];

            // two rounds per pass, the last round is done separately below
            int round = 1;
            int[] table = sp.a_2.i;
            // Each round builds every output word from one byte of each of the four state words,
            // taken from successive positions. With engine.a = 10, the passes use round keys 1 to
            // 8 and exit with round = 9.
            while (round < engine.a - 1) {
                int t0 = table[engine.c & 0xFF]
                        ^ sp.a_2.a(table[(engine.d >> 8) & 0xFF], 24)
                        ^ sp.a_2.a(table[(engine.e >> 16) & 0xFF], 16)
                        ^ sp.a_2.a(table[(engine.f >> 24) & 0xFF], 8)
                        ^ key[round][0];
                int t1 = table[engine.d & 0xFF]
                        ^ sp.a_2.a(table[(engine.e >> 8) & 0xFF], 24)
                        ^ sp.a_2.a(table[(engine.f >> 16) & 0xFF], 16)
                        ^ sp.a_2.a(table[(engine.c >> 24) & 0xFF], 8)
                        ^ key[round][1];
                int t2 = table[engine.e & 0xFF]
                        ^ sp.a_2.a(table[(engine.f >> 8) & 0xFF], 24)
                        ^ sp.a_2.a(table[(engine.c >> 16) & 0xFF], 16)
                        ^ sp.a_2.a(table[(engine.d >> 24) & 0xFF], 8)
                        ^ key[round][2];
                int t3 = table[engine.f & 0xFF]
                        ^ sp.a_2.a(table[(engine.c >> 8) & 0xFF], 24)
                        ^ sp.a_2.a(table[(engine.d >> 16) & 0xFF], 16)
                        ^ sp.a_2.a(table[(engine.e >> 24) & 0xFF], 8)
                        ^ key[round][3];
                int nextRound = round + 1;
                engine.c = table[t0 & 0xFF]
                        ^ sp.a_2.a(table[(t1 >> 8) & 0xFF], 24)
                        ^ sp.a_2.a(table[(t2 >> 16) & 0xFF], 16)
                        ^ sp.a_2.a(table[(t3 >> 24) & 0xFF], 8)
                        ^ key[nextRound][0];
                engine.d = table[t1 & 0xFF]
                        ^ sp.a_2.a(table[(t2 >> 8) & 0xFF], 24)
                        ^ sp.a_2.a(table[(t3 >> 16) & 0xFF], 16)
                        ^ sp.a_2.a(table[(t0 >> 24) & 0xFF], 8)
                        ^ key[nextRound][1];
                engine.e = table[t2 & 0xFF]
                        ^ sp.a_2.a(table[(t3 >> 8) & 0xFF], 24)
                        ^ sp.a_2.a(table[(t0 >> 16) & 0xFF], 16)
                        ^ sp.a_2.a(table[(t1 >> 24) & 0xFF], 8)
                        ^ key[nextRound][2];
                // The fourth word is held in last until after round is advanced. It is keyed with
                // nextRound, which was captured before the increment.
                int last = table[t3 & 0xFF]
                        ^ sp.a_2.a(table[(t0 >> 8) & 0xFF], 24)
                        ^ sp.a_2.a(table[(t1 >> 16) & 0xFF], 16)
                        ^ sp.a_2.a(table[(t2 >> 24) & 0xFF], 8);
                round += 2;
                engine.f = last ^ key[nextRound][3];
            }

            // One more full table round, using key[round].
            int f0 = table[engine.c & 0xFF]
                    ^ sp.a_2.a(table[(engine.d >> 8) & 0xFF], 24)
                    ^ sp.a_2.a(table[(engine.e >> 16) & 0xFF], 16)
                    ^ sp.a_2.a(table[(engine.f >> 24) & 0xFF], 8)
                    ^ key[round][0];
            int f1 = table[engine.d & 0xFF]
                    ^ sp.a_2.a(table[(engine.e >> 8) & 0xFF], 24)
                    ^ sp.a_2.a(table[(engine.f >> 16) & 0xFF], 16)
                    ^ sp.a_2.a(table[(engine.c >> 24) & 0xFF], 8)
                    ^ key[round][1];
            int f2 = table[engine.e & 0xFF]
                    ^ sp.a_2.a(table[(engine.f >> 8) & 0xFF], 24)
                    ^ sp.a_2.a(table[(engine.c >> 16) & 0xFF], 16)
                    ^ sp.a_2.a(table[(engine.d >> 24) & 0xFF], 8)
                    ^ key[round][2];
            int f3 = table[engine.f & 0xFF]
                    ^ sp.a_2.a(table[(engine.c >> 8) & 0xFF], 24)
                    ^ sp.a_2.a(table[(engine.d >> 16) & 0xFF], 16)
                    ^ sp.a_2.a(table[(engine.e >> 24) & 0xFF], 8)
                    ^ key[round][3];

            // The final step uses plain byte-table substitution with no table mixing, keyed with
            // key[round + 1]; with engine.a = 10 that is key[10].
            byte[] sbox = sp.a_2.g;
            int[] lastKey = key[round + 1];
            r0 = (sbox[f0 & 0xFF] & 0xFF)
                    ^ (sbox[(f1 >> 8) & 0xFF] & 0xFF) << 8
                    ^ (sbox[(f2 >> 16) & 0xFF] & 0xFF) << 16
                    ^ sbox[(f3 >> 24) & 0xFF] << 24
                    ^ lastKey[0];
            engine.c = r0;
            r1 = (sbox[f1 & 0xFF] & 0xFF)
                    ^ (sbox[(f2 >> 8) & 0xFF] & 0xFF) << 8
                    ^ (sbox[(f3 >> 16) & 0xFF] & 0xFF) << 16
                    ^ sbox[(f0 >> 24) & 0xFF] << 24
                    ^ lastKey[1];
            engine.d = r1;
            r2 = (sbox[f2 & 0xFF] & 0xFF)
                    ^ (sbox[(f3 >> 8) & 0xFF] & 0xFF) << 8
                    ^ (sbox[(f0 >> 16) & 0xFF] & 0xFF) << 16
                    ^ sbox[(f1 >> 24) & 0xFF] << 24
                    ^ lastKey[2];
            engine.e = r2;
            r3 = (sbox[f3 & 0xFF] & 0xFF)
                    ^ (sbox[(f0 >> 8) & 0xFF] & 0xFF) << 8
                    ^ (sbox[(f1 >> 16) & 0xFF] & 0xFF) << 16
                    ^ sbox[(f2 >> 24) & 0xFF] << 24
                    ^ lastKey[3];
            engine.f = r3;

            // The result is stored little-endian, mirroring how the block was loaded.
            ks[0] = (byte) r0;
            ks[1] = (byte) (r0 >> 8);
            ks[2] = (byte) (r0 >> 16);
            ks[3] = (byte) (r0 >> 24);

            ks[4] = (byte) r1;
            ks[5] = (byte) (r1 >> 8);
            ks[6] = (byte) (r1 >> 16);
            ks[7] = (byte) (r1 >> 24);

            ks[8]  = (byte) r2;
            ks[9]  = (byte) (r2 >> 8);
            ks[10] = (byte) (r2 >> 16);
            ks[11] = (byte) (r2 >> 24);

            ks[12] = (byte) r3;
            ks[13] = (byte) (r3 >> 8);
            ks[14] = (byte) (r3 >> 16);
            ks[15] = (byte) (r3 >> 24);

            // Only blockSize keystream bytes are consumed. A short chunk discards the rest, so two
            // 8-byte calls use counters n and n + 1 rather than the two halves of one block.
            for (int j = 0; j < blockSize; j++) {
                data[i + j] ^= ks[j];
            }
            counter++;
        }


        // Returns len unchanged; len = 0 runs no chunk, writes nothing to the cache and leaves
        // counter as it was.
        return len;
    }

}
