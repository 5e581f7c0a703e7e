package com.sysafen.ezteditor.feature.slides

import android.graphics.Bitmap
import com.sysafen.ezteditor.core.common.LatestRequestGate
import kotlin.math.abs

/**
 * 슬라이드 덱 zoom/pan 전용 타일 캐시(접근 순서 LRU, 세대 태깅).
 *
 * 자체 수명주기 관찰자는 두지 않는다 — 비우는 시점은 호출부가 [clear]로 정한다.
 */
class SlideTileCache(
    private val renderRequest: (Int, Float, Float, Float, Float, Float, Bitmap, () -> Unit) -> Unit,
) {
    class Tile(val bmp: Bitmap, var gen: Int, val slideIdx: Int, val zb: Float, val col: Int, val row: Int)

    /**
     * Access order, so every lookup in request moves that entry to the tail and evict removes the
     * least recently used tile from the head.
     */
    private val tiles = LinkedHashMap<String, Tile>(16, 0.75f, true)
    private var currentGeneration = 0
    private val requests = LatestRequestGate<String>(MAX_PENDING)

    /**
     * 타일 렌더가 캐시에 반영된 뒤 호출되는 콜백.
     */
    var onTileReady: (() -> Unit)? = null

    /** [fromGen] 세대 타일을 [toGen]으로 재태깅한다([slideIdx] 슬라이드의 타일은 제외). */
    fun adopt(toGen: Int, slideIdx: Int, fromGen: Int) {
        if (slideIdx < 0) return
        for (t in tiles.values) {
            if (t.slideIdx != slideIdx && t.gen == fromGen) t.gen = toGen
        }
    }

    fun advanceGeneration(generation: Int) {
        currentGeneration = generation
        requests.invalidate()
    }

    /** 대기 중인 요청을 무효화하고 모든 타일 비트맵을 해제한다. */
    fun clear() {
        requests.invalidate()
        for (t in tiles.values) t.bmp.recycle()
        tiles.clear()
    }

    /** 캐시된 타일 요청 — 같은 세대 타일이 없고 allowDispatch면 렌더를 요청한다(완료 시 onTileReady). */
    fun request(slideIdx: Int, zoom: Float, col: Int, row: Int, gen: Int, allowDispatch: Boolean): Tile? {
        val key = key(slideIdx, zoom, col, row)
        val cached = tiles[key]
        if (cached != null && cached.gen == gen) return cached
        if (allowDispatch) {
            requests.begin(key, gen.toLong())?.let { token ->
                val scaleSrc = TILE_PX / zoom
                val bmp = try {
                    Bitmap.createBitmap(TILE_PX, TILE_PX, Bitmap.Config.ARGB_8888)
                } catch (e: Throwable) {
                    // Frees the gate slot when allocation fails, since no callback will ever run.
                    requests.cancel(token)
                    throw e
                }
                try {
                    renderRequest(
                        slideIdx, col * scaleSrc, row * scaleSrc,
                        scaleSrc, scaleSrc, zoom, bmp,
                    ) {
                        completeRequest(this, token, key, bmp, gen, slideIdx, zoom, col, row)
                    }
                } catch (e: Throwable) {
                    requests.cancel(token)
                    bmp.recycle()
                    throw e
                }
            }
        }
        // A tile from another generation is still returned so the caller can draw it while a new
        // one renders.
        return cached
    }

    /** 현재 줌과 정확히 일치하지 않는 캐시 타일 — 오버레이 폴백.
     *  현재 세대 타일을 우선하고, 그다음 줌 차이가 가장 작은 배율을 고른다. */
    fun fallbacks(slideIdx: Int, zoom: Float, out: ArrayList<Tile>) {
        out.clear()
        // 고른 배율의 **모든** 타일을 폴백으로 담는다.
        val best = tiles.values
            .asSequence()
            .filter { it.slideIdx == slideIdx && it.zb != zoom }
            .minWithOrNull(compareBy({ if (it.gen == currentGeneration) 0 else 1 }, { abs(it.zb - zoom) }))
            ?: return
        val bestZoom = best.zb
        // Every tile at that zoom is added, whatever its generation.
        for (t in tiles.values) if (t.slideIdx == slideIdx && t.zb == bestZoom) out.add(t)
    }

    private fun key(slideIdx: Int, zoom: Float, col: Int, row: Int): String =
        "$slideIdx:${(zoom * 100).toInt()}:$col:$row"

    private fun evict() {
        while (tiles.size > MAX_TILES) {
            val it = tiles.entries.iterator()
            if (!it.hasNext()) return
            it.next().value.bmp.recycle()
            it.remove()
        }
    }

    companion object {
        const val TILE_PX = 512                // 렌더 비트맵 타일 한 변(정사각, px)
        private const val MAX_TILES = 60       // ~60MB(512² ARGB)
        private const val MAX_PENDING = 8

        /**
         * A render asked for by [request] finished: the tile is kept (and [onTileReady] told) when
         * its token is still the latest for [key] at the generation current now, otherwise its
         * bitmap is freed.
         */
        @JvmStatic
        fun completeRequest(
            cache: SlideTileCache,
            token: LatestRequestGate.Token<String>,
            key: String,
            bmp: Bitmap,
            gen: Int,
            slideIdx: Int,
            zoom: Float,
            col: Int,
            row: Int,
        ) {
            // Checked against the generation current when rendering finishes;
            // advanceGeneration in between invalidates the request.
            when (cache.requests.complete(token, cache.currentGeneration.toLong())) {
                LatestRequestGate.Completion.ACCEPT -> {
                    // A replaced tile under the same key gives up its bitmap here.
                    cache.tiles.put(key, Tile(bmp, gen, slideIdx, zoom, col, row))?.bmp?.recycle()
                    cache.evict()
                    cache.onTileReady?.invoke()
                }
                LatestRequestGate.Completion.DISCARD -> bmp.recycle()
                LatestRequestGate.Completion.DUPLICATE -> {}
            }
        }
    }
}
