/*
 * Reads and writes Compound File Binary containers. `CfbContainer.parse` builds its lookup tables
 * in order: it gathers FAT sector numbers from the header and the DIFAT chain, fills the FAT, and
 * reads the directory chain as 128-byte entries. It then loads the mini stream named by the root
 * entry, along with the mini FAT. `stream` resolves a path through the directory's sibling trees
 * and follows a chain in either the regular sectors or the mini stream, depending on the size
 * cutoff. `CfbWriter` does the reverse: it builds a node tree from the paths, packs small streams
 * into mini sectors, lays out the remaining data in 512-byte sectors, sizes the FAT and DIFAT to
 * cover themselves, and puts a 512-byte header in front.
 */
package com.sysafen.ezteditor.core.common

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reader for Compound File Binary containers (the OLE2 storage of .doc, .xls, .ppt, .hwp and of
 * encrypted OOXML). Streams are found by their path from the root, with '/' between storages,
 * e.g. "EncryptionInfo" or "\u0006DataSpaces/Version".
 */
class CfbContainer private constructor(
    private val data: ByteArray,
    private val sectorSize: Int,
    private val fat: IntArray,
    private val miniFat: IntArray,
    private val miniStream: ByteArray,
    private val miniCutoff: Int,
    private val entries: List<Entry>,
) {
    /**
     * One directory record: left and right are sibling ids in the same storage's tree, child is
     * the root id of its own children's tree, start is the first sector (or mini sector) and size
     * is the stream length.
     */
    private class Entry(val name: String, val type: Int, val left: Int, val right: Int, val child: Int, val start: Int, val size: Long)

    /** True when a stream lives at [path]. */
    fun has(path: String): Boolean = find(path)?.let { entries[it].type == TYPE_STREAM } == true

    /** The bytes of the stream at [path]; [OfficeCryptoException.Corrupt] when there is none. */
    fun stream(path: String): ByteArray {
        // An empty path, or one made only of slashes, resolves to entry 0, the root. The root is
        // not a stream, so such a path fails here or just below.
        val index = find(path) ?: throw OfficeCryptoException.Corrupt("Missing CFB stream $path")
        val entry = entries[index]
        if (entry.type != TYPE_STREAM) throw OfficeCryptoException.Corrupt("$path is not a stream")
        // The size is checked against the 512 MiB limit before the narrowing to Int, so a huge or
        // negative-looking 64-bit size can never wrap around.
        if (entry.size > MAX_STREAM) throw OfficeCryptoException.Corrupt("CFB stream $path too large")
        val size = entry.size.toInt()
        // Streams below the header's cutoff live in the mini stream, whose sector 0 starts at
        // offset 0. Larger streams use file sectors, whose sector 0 follows the header sector.
        return if (entry.size < miniCutoff) {
            readChain(miniStream, entry.start, size, MINI_SECTOR, miniFat, 0)
        } else {
            readChain(data, entry.start, size, sectorSize, fat, sectorSize)
        }
    }

    private fun find(path: String): Int? {
        var storage = 0
        // Empty segments are dropped, so "a//b" and "/a/b" resolve the same as "a/b". Each segment
        // searches only the children of the storage found so far.
        for (part in path.split('/').filter { it.isNotEmpty() }) {
            storage = findChild(entries[storage].child, part) ?: return null
        }
        return storage
    }

    /** Walks the sibling tree under a storage; names compare case-insensitively, as CFB does. */
    private fun findChild(root: Int, name: String): Int? {
        // A depth-first search over both branches, rather than an ordered descent, finds the name
        // however the writer ordered the tree.
        val stack = ArrayDeque<Int>()
        if (root in entries.indices) stack.add(root)
        var guard = 0
        // The guard stops after entries.size + 1 visits, so left or right links that loop back
        // cannot make the walk run forever.
        while (stack.isNotEmpty() && guard++ <= entries.size) {
            val i = stack.removeLast()
            val e = entries[i]
            if (e.name.equals(name, ignoreCase = true)) return i
            if (e.left in entries.indices) stack.add(e.left)
            if (e.right in entries.indices) stack.add(e.right)
        }
        return null
    }

    companion object {
        private const val TYPE_STORAGE = 1
        private const val TYPE_STREAM = 2
        private const val MINI_SECTOR = 64
        private const val END_OF_CHAIN = -2
        private const val FREE = -1
        private const val MAX_STREAM = 512L * 1024 * 1024
        private val MAGIC = byteArrayOf(
            0xD0.toByte(), 0xCF.toByte(), 0x11, 0xE0.toByte(), 0xA1.toByte(), 0xB1.toByte(), 0x1A, 0xE1.toByte(),
        )

        /** True when [bytes] start with the CFB signature. */
        fun isCfb(bytes: ByteArray): Boolean = bytes.size >= 8 && bytes.copyOf(8).contentEquals(MAGIC)

        /** Parses the header, allocation tables and directory; [OfficeCryptoException.Corrupt] on damage. */
        fun parse(bytes: ByteArray): CfbContainer {
            if (bytes.size < 512 || !isCfb(bytes)) throw OfficeCryptoException.Corrupt("Not a compound file")
            val h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            // Only shifts 9 and 12 are accepted, giving 512- or 4096-byte sectors. Every later
            // offset is a multiple of this size.
            val shift = h.getShort(30).toInt()
            if (shift != 9 && shift != 12) throw OfficeCryptoException.Corrupt("Bad CFB sector size")
            val sectorSize = 1 shl shift
            val fatSectors = h.getInt(44)
            val dirStart = h.getInt(48)
            val miniCutoff = h.getInt(56)
            val miniFatStart = h.getInt(60)
            val miniFatCount = h.getInt(64)
            var difatNext = h.getInt(68)
            val difatCount = h.getInt(72)
            // A FAT count above the number of sectors the file could hold marks the header as
            // damaged before any table is built.
            if (fatSectors < 0 || fatSectors > bytes.size / sectorSize + 1) throw OfficeCryptoException.Corrupt("Bad CFB FAT count")

            // The header holds the first 109 FAT sector numbers; further ones sit in DIFAT sectors.
            val fatSectorList = ArrayList<Int>()
            for (i in 0 until 109) {
                val s = h.getInt(76 + i * 4)
                if (s >= 0) fatSectorList.add(s)
            }
            var guard = 0
            // Each DIFAT sector holds sectorSize / 4 - 1 FAT sector numbers, and its last int
            // links to the next DIFAT sector. The guard allows at most difatCount + 1 hops, even
            // if the chain loops.
            while (difatNext >= 0 && guard++ < difatCount + 1) {
                // Sector n begins at (n + 1) * sectorSize, because the header fills the first
                // sector slot. This math is done in Long so it cannot overflow.
                val off = (difatNext + 1).toLong() * sectorSize
                if (off + sectorSize > bytes.size) throw OfficeCryptoException.Corrupt("Bad CFB DIFAT")
                val per = sectorSize / 4 - 1
                for (i in 0 until per) {
                    val s = h.getInt((off + i * 4).toInt())
                    if (s >= 0) fatSectorList.add(s)
                }
                difatNext = h.getInt((off + per * 4).toInt())
            }
            val perSector = sectorSize / 4
            val fat = IntArray(fatSectorList.size * perSector)
            // FAT entry k of the table is read from slot k % perSector of FAT sector number k /
            // perSector, in list order.
            fatSectorList.forEachIndexed { n, s ->
                val off = (s + 1).toLong() * sectorSize
                if (off + sectorSize > bytes.size) throw OfficeCryptoException.Corrupt("Bad CFB FAT sector")
                for (i in 0 until perSector) fat[n * perSector + i] = h.getInt((off + i * 4).toInt())
            }

            // Size -1 reads the directory's whole chain. Any tail shorter than 128 bytes is
            // dropped by the integer division below.
            val dirBytes = readChain(bytes, dirStart, -1, sectorSize, fat, sectorSize)
            val d = ByteBuffer.wrap(dirBytes).order(ByteOrder.LITTLE_ENDIAN)
            val entries = ArrayList<Entry>()
            for (i in 0 until dirBytes.size / 128) {
                val o = i * 128
                // The stored name length counts bytes including the two-byte terminator, so it is
                // clamped to the 64-byte name field and 2 is subtracted. For example, "Root Entry"
                // has a stored length of 22, which gives 20 bytes, or 10 UTF-16 characters.
                val nameLen = d.getShort(o + 64).toInt().coerceIn(0, 64)
                val name = String(dirBytes, o, (nameLen - 2).coerceAtLeast(0), Charsets.UTF_16LE)
                // With 512-byte sectors only the low 32 bits of the size are read, as an unsigned
                // value. With 4096-byte sectors the full 64-bit field is used.
                val size = if (sectorSize == 512) d.getInt(o + 120).toLong() and 0xFFFFFFFFL else d.getLong(o + 120)
                entries.add(
                    Entry(name, dirBytes[o + 66].toInt(), d.getInt(o + 68), d.getInt(o + 72), d.getInt(o + 76), d.getInt(o + 116), size),
                )
            }
            if (entries.isEmpty()) throw OfficeCryptoException.Corrupt("Empty CFB directory")

            val root = entries[0]
            // The root entry's start and size describe the mini stream container, which is read
            // from regular sectors and capped at the stream limit.
            val miniStream = if (root.start >= 0 && root.size > 0) {
                readChain(bytes, root.start, root.size.coerceAtMost(MAX_STREAM).toInt(), sectorSize, fat, sectorSize)
            } else ByteArray(0)
            val miniFatBytes = if (miniFatCount > 0) readChain(bytes, miniFatStart, -1, sectorSize, fat, sectorSize) else ByteArray(0)
            val mf = ByteBuffer.wrap(miniFatBytes).order(ByteOrder.LITTLE_ENDIAN)
            val miniFat = IntArray(miniFatBytes.size / 4) { mf.getInt(it * 4) }
            return CfbContainer(bytes, sectorSize, fat, miniFat, miniStream, miniCutoff, entries)
        }

        /**
         * Follows a sector chain from [start] and returns [size] bytes of it ([size] -1: the whole
         * chain). [base] is the offset of sector 0 within [source] (one sector for the file's
         * header, 0 in the mini stream).
         */
        private fun readChain(source: ByteArray, start: Int, size: Int, sector: Int, table: IntArray, base: Int): ByteArray {
            // With size 0 the loop below never runs, and an empty array comes back without
            // touching the chain.
            val out = java.io.ByteArrayOutputStream(if (size > 0) size else sector)
            var s = start
            var guard = 0
            while (s != END_OF_CHAIN && s != FREE && (size < 0 || out.size() < size)) {
                // A sector number outside the table, or more steps than the table has entries,
                // means a broken or looping chain.
                if (s < 0 || s >= table.size || guard++ > table.size) throw OfficeCryptoException.Corrupt("Bad CFB sector chain")
                val off = base.toLong() + s.toLong() * sector
                if (off + sector > source.size) {
                    // The last sector of a file may be cut short; take what is there.
                    if (off >= source.size) throw OfficeCryptoException.Corrupt("CFB sector past end of file")
                    out.write(source, off.toInt(), source.size - off.toInt())
                    break
                }
                out.write(source, off.toInt(), sector)
                s = table[s]
            }
            val all = out.toByteArray()
            // An explicit size that the chain cannot fill is an error. An over-long chain is cut
            // to exactly size bytes.
            if (size >= 0 && all.size < size) throw OfficeCryptoException.Corrupt("CFB stream cut short")
            return if (size >= 0) all.copyOf(size) else all
        }
    }
}

/**
 * Writes a version 3 compound file (512-byte sectors) holding [streams], keyed by path from the
 * root with '/' between storages, e.g. "\u0006DataSpaces/Version". Streams under 4096 bytes go to
 * the mini stream, as the format requires; storages are created for every path prefix. Used to
 * wrap encrypted OOXML (see [OfficeCrypto.protectOoxml]).
 */
internal object CfbWriter {
    private const val SECTOR = 512
    private const val MINI = 64
    private const val CUTOFF = 4096
    private const val FREE = -1
    private const val END = -2
    private const val FATSECT = -3
    private const val DIFSECT = -4

    private class Node(val name: String, val type: Int) {
        val children = ArrayList<Node>()
        var data: ByteArray = ByteArray(0)
        var id = 0
        var left = -1
        var right = -1
        var child = -1
        var start = END
    }

    fun write(streams: Map<String, ByteArray>): ByteArray {
        // The root node has type 5, which the reader never treats as a stream. Intermediate path
        // parts become storages (type 1), and the last part becomes a stream (type 2).
        val root = Node("Root Entry", 5)
        for ((path, bytes) in streams) {
            var dir = root
            val parts = path.split('/')
            for ((i, part) in parts.withIndex()) {
                val last = i == parts.lastIndex
                // Matching ignores case, so two paths that differ only in case share a node, and
                // the later map entry's bytes replace the earlier ones.
                val found = dir.children.firstOrNull { it.name.equals(part, ignoreCase = true) }
                dir = found ?: Node(part, if (last) 2 else 1).also { dir.children.add(it) }
                if (last) dir.data = bytes
            }
        }
        // Directory order: root first, then breadth-first, so ids are assigned before linking.
        val nodes = ArrayList<Node>()
        val queue = ArrayDeque(listOf(root))
        while (queue.isNotEmpty()) {
            val n = queue.removeFirst()
            n.id = nodes.size
            nodes.add(n)
            queue.addAll(n.children)
        }
        // Siblings are ordered by name length first, then by upper-cased name, before being linked
        // into each storage's tree.
        for (n in nodes) n.child = linkTree(n.children.sortedWith(compareBy<Node>({ it.name.length }, { it.name.uppercase() })))

        // Mini stream: small streams packed in 64-byte mini sectors.
        val mini = java.io.ByteArrayOutputStream()
        val miniFat = ArrayList<Int>()
        // Mini sectors of one stream are numbered consecutively. For example, a first stream of
        // 100 bytes gets start 0 and mini FAT entries [1, END], and 28 zero bytes pad it to two
        // mini sectors.
        for (n in nodes) if (n.type == 2 && n.data.isNotEmpty() && n.data.size < CUTOFF) {
            n.start = miniFat.size
            val count = (n.data.size + MINI - 1) / MINI
            for (i in 0 until count) miniFat.add(if (i == count - 1) END else miniFat.size + 1)
            mini.write(n.data)
            mini.write(ByteArray(count * MINI - n.data.size))
        }
        val miniBytes = mini.toByteArray()

        // Regular sectors: big streams, mini stream container, mini FAT, directory.
        val body = java.io.ByteArrayOutputStream()
        val fat = ArrayList<Int>()
        // Each placed block gets consecutive sector ids, starting at the current FAT size, and is
        // zero-padded to whole sectors. An empty block gets END and takes no sectors.
        fun place(bytes: ByteArray): Int {
            if (bytes.isEmpty()) return END
            val first = fat.size
            val count = (bytes.size + SECTOR - 1) / SECTOR
            for (i in 0 until count) fat.add(if (i == count - 1) END else fat.size + 1)
            body.write(bytes)
            body.write(ByteArray(count * SECTOR - bytes.size))
            return first
        }
        for (n in nodes) if (n.type == 2 && n.data.size >= CUTOFF) n.start = place(n.data)
        root.start = place(miniBytes)
        // Storing the mini stream bytes on the root makes the directory record that stream's
        // length as the root size.
        root.data = miniBytes
        val miniFatBytes = ints(miniFat)
        val miniFatStart = place(miniFatBytes)
        val dirStart = place(directory(nodes))

        // FAT and DIFAT sectors, sized so their own entries fit.
        var fatSectors = 0
        var difatSectors = 0
        // Adding FAT and DIFAT sectors grows the number of sectors the FAT must describe, so the
        // counts are recomputed until they stop changing. For example, 13952 data sectors need 109
        // FAT sectors, then 110 FAT sectors and 1 DIFAT sector, and then the counts are stable.
        while (true) {
            val total = fat.size + fatSectors + difatSectors
            val needFat = (total + 127) / 128
            val needDifat = if (needFat <= 109) 0 else (needFat - 109 + 126) / 127
            if (needFat == fatSectors && needDifat == difatSectors) break
            fatSectors = needFat
            difatSectors = needDifat
        }
        val fatStart = fat.size
        repeat(fatSectors) { fat.add(FATSECT) }
        val difatStart = fat.size
        repeat(difatSectors) { fat.add(DIFSECT) }
        // After padding, the FAT holds exactly fatSectors × 128 entries. Its bytes therefore fill
        // sector ids fatStart onward, and the DIFAT sectors follow at difatStart.
        while (fat.size % 128 != 0) fat.add(FREE)
        body.write(ints(fat))
        val fatIds = (fatStart until fatStart + fatSectors).toList()
        val difat = java.io.ByteArrayOutputStream()
        for (d in 0 until difatSectors) {
            // The header lists the first 109 FAT sectors. Each DIFAT sector takes the next 127,
            // and its last slot links to the following DIFAT sector or ends the chain.
            val ids = fatIds.drop(109 + d * 127).take(127)
            val sector = IntArray(128) { FREE }
            ids.forEachIndexed { i, s -> sector[i] = s }
            sector[127] = if (d == difatSectors - 1) END else difatStart + d + 1
            difat.write(ints(sector.toList()))
        }
        body.write(difat.toByteArray())

        val h = ByteBuffer.allocate(SECTOR).order(ByteOrder.LITTLE_ENDIAN)
        h.put(byteArrayOf(0xD0.toByte(), 0xCF.toByte(), 0x11, 0xE0.toByte(), 0xA1.toByte(), 0xB1.toByte(), 0x1A, 0xE1.toByte()))
        h.position(24)
        // These set the minor and major version, the byte-order mark, a sector shift of 9 (512
        // bytes) and a mini sector shift of 6 (64 bytes).
        h.putShort(0x003E).putShort(0x0003).putShort(0xFFFE.toShort()).putShort(9).putShort(6)
        h.position(44)
        h.putInt(fatSectors).putInt(dirStart).putInt(0).putInt(CUTOFF)
        h.putInt(if (miniFat.isEmpty()) END else miniFatStart).putInt((miniFatBytes.size + SECTOR - 1) / SECTOR)
        h.putInt(if (difatSectors == 0) END else difatStart).putInt(difatSectors)
        for (i in 0 until 109) h.putInt(fatIds.getOrElse(i) { FREE })
        // The body's sector 0 begins right after the 512-byte header, which matches the reader's
        // offset of (n + 1) * sectorSize.
        return h.array() + body.toByteArray()
    }

    /** Links [sorted] siblings into a balanced binary tree and returns the root id (-1 when empty). */
    private fun linkTree(sorted: List<Node>): Int {
        // The middle element becomes the subtree root. Each half is linked recursively, so tree
        // depth grows with the logarithm of the sibling count.
        if (sorted.isEmpty()) return -1
        val mid = sorted.size / 2
        val node = sorted[mid]
        node.left = linkTree(sorted.subList(0, mid))
        node.right = linkTree(sorted.subList(mid + 1, sorted.size))
        return node.id
    }

    private fun directory(nodes: List<Node>): ByteArray {
        // Entries are padded to a multiple of four, so the directory fills whole 512-byte sectors.
        // Padding entries carry FREE links and no name.
        val count = (nodes.size + 3) / 4 * 4
        val b = ByteBuffer.allocate(count * 128).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until count) {
            val o = i * 128
            val n = nodes.getOrNull(i)
            if (n == null) {
                b.putInt(o + 68, FREE).putInt(o + 72, FREE).putInt(o + 76, FREE)
                continue
            }
            // Names are cut to 31 characters so that, with the two-byte terminator counted in the
            // stored length, they fit the 64-byte name field.
            val name = n.name.take(31).toByteArray(Charsets.UTF_16LE)
            b.position(o)
            b.put(name)
            b.putShort(o + 64, (name.size + 2).toShort())
            b.put(o + 66, n.type.toByte())
            b.put(o + 67, 1) // black
            b.putInt(o + 68, n.left).putInt(o + 72, n.right).putInt(o + 76, n.child)
            // Storages record start 0 and size 0. Streams record their sector or mini sector start
            // and their byte length.
            b.putInt(o + 116, if (n.type == 1) 0 else n.start)
            b.putInt(o + 120, if (n.type == 1) 0 else n.data.size)
        }
        return b.array()
    }

    private fun ints(values: List<Int>): ByteArray {
        val b = ByteBuffer.allocate(values.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        values.forEach { b.putInt(it) }
        return b.array()
    }
}
