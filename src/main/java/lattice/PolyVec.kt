package lattice

import params.LatticeParams
import shared.Poly

/** One row of the public matrix: [LatticeParams.columns] polynomials. */
class PolyVec(params: LatticeParams) {
    @JvmField
    val polys: Array<Poly> = Array(params.columns) { Poly(params) }
}
