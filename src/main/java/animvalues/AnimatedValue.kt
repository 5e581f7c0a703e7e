package animvalues

/**
 * A value that an animation property is pinned to (a colour, a point, a scale): Lottie asks for
 * it on every frame and gets this same value back whatever the frame.
 */
interface AnimatedValue
