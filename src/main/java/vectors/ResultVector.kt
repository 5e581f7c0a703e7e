package vectors

import params.LatticeParams
import shared.Poly

/** The product of the matrix with a vector: one polynomial per matrix row. */
class ResultVector(params: LatticeParams) {
    @JvmField
    val polys: Array<Poly> = Array(params.rows) { Poly(params) }
}
