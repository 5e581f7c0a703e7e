package drawing

/**
 * How strokes on a drawing pad look. [com.welvelin.draw.DrawView.setLineType] picks its stroke
 * strategy from the constant's name: a name holding "DASH" draws dashed, "CHISEL" a chisel tip,
 * "ERASER" clears what is under it, and any other draws plain strokes (e.g. [SIGNING], the line
 * the signature pad starts with).
 */
enum class LineType {
    PEN,
    DASHED,
    CHISEL_TIP,
    ERASER,
    SIGNING,
}
