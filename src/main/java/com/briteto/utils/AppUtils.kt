/*
 * Keeps the user's text and brush drawing settings as properties backed directly by
 * SharedPreferences. Every read goes to the store, and every write is queued with apply(). Font
 * size, color and name share one preference file, and brush color and size share another.
 */
package com.briteto.utils

import android.content.Context
import android.graphics.Color
import com.synedor.documentreader.wordoffice.common.App

object AppUtils {
    /**
     * Returns 60 until a value is set. apply() updates the in-memory copy at once, so a read right
     * after the setter already sees the new value.
     */
    var fontSize : Float
        get() = App.getMyApp().getSharedPreferences("v4_font", Context.MODE_PRIVATE).getFloat("_f_size", 60f)
        set(value) = App.getMyApp().getSharedPreferences("v4_font", Context.MODE_PRIVATE).edit().putFloat("_f_size", value).apply()

    var fontColor : Int
        get() = App.getMyApp().getSharedPreferences("v4_font", Context.MODE_PRIVATE).getInt("_f_color", Color.parseColor("#2B2D35"))
        set(value) = App.getMyApp().getSharedPreferences("v4_font", Context.MODE_PRIVATE).edit().putInt("_f_color", value).apply()

    /**
     * getString is given a non-null default, and toString turns the platform String? into a
     * non-null String.
     */
    var font : String
        get() = App.getMyApp().getSharedPreferences("v4_font", Context.MODE_PRIVATE).getString("_f_name", "Roboto").toString()
        set(value) = App.getMyApp().getSharedPreferences("v4_font", Context.MODE_PRIVATE).edit().putString("_f_name", value).apply()

    /**
     * Brush values live in their own file, so clearing the font file leaves them intact.
     */
    var brushColor : Int
        get() = App.getMyApp().getSharedPreferences("Brush_color", Context.MODE_PRIVATE).getInt("_brush_color", Color.parseColor("#2B2D35"))
        set(value) = App.getMyApp().getSharedPreferences("Brush_color", Context.MODE_PRIVATE).edit().putInt("_brush_color", value).apply()

    var brushSize : Float
        get() = App.getMyApp().getSharedPreferences("Brush_color", Context.MODE_PRIVATE).getFloat("_brush_size", 15f)
        set(value) = App.getMyApp().getSharedPreferences("Brush_color", Context.MODE_PRIVATE).edit().putFloat("_brush_size", value).apply()


}
