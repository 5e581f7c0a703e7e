package modelinfo

/**
 * The server's description of one version of a downloadable model. [hash] identifies the
 * version: a stored hash different from it means a newer model is available.
 */
class ModelInfo(@JvmField val hash: String?)
