/*
 * Orders entries of tiles grouped by float key in ascending key order.
 */
package com.sysafen.ezteditor.feature.editor

class DocumentViewDrawTilesComparator : Comparator<Map.Entry<Float, List<TileCoverage>>> {
        override fun compare(a: Map.Entry<Float, List<TileCoverage>>, b: Map.Entry<Float, List<TileCoverage>>): Int =
            a.key.compareTo(b.key)
    }
