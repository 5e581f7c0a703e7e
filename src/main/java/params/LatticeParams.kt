package params

/**
 * Shape of the public matrix of a module-lattice scheme (ML-DSA/Dilithium): [rows] x [columns]
 * polynomials of 256 coefficients mod q = 8380417. ML-DSA-44 is 4 x 4, -65 is 6 x 5, -87 is 8 x 7.
 */
class LatticeParams(@JvmField val rows: Int, @JvmField val columns: Int)
