package app.parsing

import androidx.room.a0_2

/**
 * Reports a comma right before the closing bracket of a JSON [entity] ("object" or "array") as
 * an error of [lexer], at the comma's position, with a hint on how the input should look.
 */
fun failTrailingComma(lexer: a0_2, entity: String) {
    a0_2.s(
        lexer,
        "Trailing comma before the end of JSON $entity",
        lexer.b - 1,
        "Trailing commas are non-complaint JSON and not allowed by default.",
        0
    )
}
