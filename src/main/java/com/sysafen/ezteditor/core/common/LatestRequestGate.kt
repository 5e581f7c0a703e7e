/*
 * Issues tokens for per-key requests and judges each result when it finishes; begin registers a
 * token in active and latestByKey, and cancel or complete must settle it once to free its
 * maxPending slot. A result is accepted only if its token is still the latest for its key, no
 * invalidate ran after it began, and its generation matches the caller's. Every method locks the
 * instance.
 */
package com.sysafen.ezteditor.core.common

// Latest-wins: mỗi key chỉ nhận kết quả của token mới nhất; invalidate() khiến mọi
// token đã phát trước đó bị loại khi hoàn tất.
class LatestRequestGate<K>(private val maxPending: Int) {

    init {
        require(maxPending > 0) { "maxPending must be positive" }
    }

    class Token<K> internal constructor(
        val key: K,
        val generation: Long,
        internal val epoch: Long,
        internal val sequence: Long,
    ) {
        internal var settled = false
    }

    enum class Completion { ACCEPT, DISCARD, DUPLICATE }

    private val active = HashMap<Long, Token<K>>()
    private val latestByKey = HashMap<K, Token<K>>()
    private var sequence = 0L
    private var epoch = 0L

    val pendingCount: Int @Synchronized get() = active.size

    @Synchronized
    fun invalidate() {
        epoch++
        latestByKey.clear()
    }

    @Synchronized
    fun begin(key: K, generation: Long): Token<K>? {
        latestByKey[key]?.let { current ->
            // Một key chỉ được một token chưa xong trong cùng generation.
            if (!current.settled && current.generation == generation) return null
        }
        // The cap spans all keys and still counts tokens left behind by invalidate until they are
        // settled.
        if (active.size >= maxPending) return null
        val token = Token(key, generation, epoch, ++sequence)
        active[token.sequence] = token
        latestByKey[key] = token
        return token
    }

    @Synchronized
    fun cancel(token: Token<K>) {
        if (token.settled) return
        token.settled = true
        active.remove(token.sequence)
        val current = latestByKey[token.key]
        if (current?.sequence == token.sequence) latestByKey.remove(token.key)
    }

    @Synchronized
    fun complete(token: Token<K>, currentGeneration: Long): Completion {
        // A token already settled by cancel also reports DUPLICATE here.
        if (token.settled) return Completion.DUPLICATE
        token.settled = true
        active.remove(token.sequence)
        // Only the latest token clears its key entry, so an older token finishing late cannot
        // erase a newer one's.
        val current = latestByKey[token.key]?.sequence == token.sequence
        if (current) latestByKey.remove(token.key)
        return if (token.epoch == epoch && token.generation == currentGeneration && current)
            Completion.ACCEPT
        else Completion.DISCARD
    }
}
