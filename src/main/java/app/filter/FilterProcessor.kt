/*
 * Turns an input bitmap into a processed bitmap using an integer mode fixed at construction. Modes
 * 0, 1 and 3 call the native document filter and fall back to the untouched input on any error;
 * mode 2 and unknown modes run a GPUImage shader pass; mode 4 only copies. Every path first goes
 * through prepareBitmap, which reads the mutable downscale flag, so set that flag before calling
 * process. process stores its output in result while holding this instance's monitor.
 */
package app.filter

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import com.bruno.nativeft.NativeLib
import jp.co.cyberagent.android.gpuimage.GPUImage as WidgetRegistry
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter as BrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter as ContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as CustomFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter as SharpenFilter
import q5.FilterEntry
import photoeditor.data.FilterType
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer as TextureHolder
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter as ShaderProgram
import kotlin.Pair as DocRange
import arrays.ArrayUtils

class FilterProcessor(val context: Context, mode: Int) {
    /**
     * Filled in init with contrast, brightness and sharpen entries, in that order, for every mode.
     */
    val filters: ArrayList<FilterEntry>
    val mode: Int
    var result: Bitmap? = null
    /**
     * When true, prepareBitmap shrinks large images. It is read on each call, so a change applies
     * from the next process.
     */
    var downscale = false
    /**
     * Serializes concurrent process calls on this instance, so one filter run finishes before the
     * next one writes result.
     */
    @Synchronized
    fun process(bitmap: Bitmap) {
        result = applyFilter(context, bitmap)
    }

    /**
     * Returns a new bitmap instead of the input instance. Without downscaling it is a mutable
     * ARGB_8888 copy.
     */
    fun prepareBitmap(bitmap: Bitmap): Bitmap {
        if (downscale) {
            val width = bitmap.width
            val height = bitmap.height
            val dimens: Array<Int>
            // If either side is 250 or less, the size is kept. Otherwise a side over 1000 divides
            // both sides by 10 (3000x2000 becomes 300x200); if not, both are divided by 5 (800x600
            // becomes 160x120).
            if (width <= 250 || height <= 250) {
                dimens = arrayOf(width, height)
            } else {
                val pair: DocRange<Int, Int> = if (width > 1000 || height > 1000) {
                    DocRange(width / 10, height / 10)
                } else {
                    DocRange(width / 5, height / 5)
                }
                dimens = arrayOf(pair.first, pair.second)
            }
            val scaled = Bitmap.createScaledBitmap(bitmap, dimens[0], dimens[1], true)
            // createScaledBitmap can return the source itself when the size does not change, as in
            // the 250-or-less case. Copying then keeps the caller's bitmap untouched.
            return if (scaled === bitmap) bitmap.copy(Bitmap.Config.ARGB_8888, true)!! else scaled
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true)!!
    }

    /**
     * The numbers match the DRAW_MODE constants below. On any Throwable, the native branches
     * return the original input instance, not the prepared copy.
     */
    fun applyFilter(ctx: Context, bitmap: Bitmap): Bitmap {
        val modifiedBitmap: Bitmap
        when (mode) {
            1 -> {
                modifiedBitmap = try {
                    val nativeObj = NativeLib()
                    val bitmap1 = prepareBitmap(bitmap)
                    // The native filter is only run on ARM ABIs
                    val abis = ArrayUtils.listOf(*Build.SUPPORTED_ABIS)
                    // On other ABIs, the prepared copy is returned with no native step.
                    if (abis.contains("armeabi-v7a") || abis.contains("arm64-v8a")) {
                        // The call's return value is ignored and bitmap1 itself is returned, so
                        // any output must come from writing into it.
                        nativeObj.filterDocument(ctx, bitmap1, 0)
                    }
                    bitmap1
                } catch (e: Throwable) {
                    e.printStackTrace()
                    bitmap
                }
            }
            2 -> {
                val bitmap1 = prepareBitmap(bitmap)
                val wr = WidgetRegistry(ctx)
                // A GPUImageFilter built with its default shaders, rendered over the prepared
                // copy.
                val filter = CustomFilter()
                wr.setFilter(filter)
                modifiedBitmap = wr.getBitmapWithFilterApplied(bitmap1)
            }
            0 -> {
                modifiedBitmap = try {
                    val nativeObj = NativeLib()
                    val bitmap1 = prepareBitmap(bitmap)
                    val densities =
                        nativeObj.filterDocument(ctx, bitmap1, 2)
                    // A return of 1 keeps the natively processed copy. Any other value sends that
                    // copy through a default GPU filter pass.
                    if (densities == 1) {
                        bitmap1
                    } else {
                        val wr = WidgetRegistry(ctx)
                        val filter = CustomFilter()
                        wr.setFilter(filter)
                        wr.getBitmapWithFilterApplied(bitmap1)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    bitmap
                }
            }
            3 -> {
                modifiedBitmap = try {
                    val nativeObj = NativeLib()
                    val bitmap1 = prepareBitmap(bitmap)
                    val densities =
                        nativeObj.filterDocument(ctx, bitmap1, 1)
                    if (densities == 1) {
                        bitmap1
                    } else {
                        val wr = WidgetRegistry(ctx)
                        val filter = ContrastFilter()
                        filter.setContrast(2.062f)
                        wr.setFilter(filter)
                        wr.getBitmapWithFilterApplied(bitmap1)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    bitmap
                }
            }
            // No processing beyond prepareBitmap.
            4 -> modifiedBitmap = prepareBitmap(bitmap)
            else -> {
                val bitmap1 = prepareBitmap(bitmap)
                val wr = WidgetRegistry(ctx)
                // The fragment shader replaces each RGB channel c with 1.0 - c and keeps alpha, so
                // white (1,1,1) becomes black. Any mode outside 0 to 4 ends up here.
                val filter2 = CustomFilter("""attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}""",
                        """varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;

void main()
{
    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);
    
    gl_FragColor = vec4((1.0 - textureColor.rgb), textureColor.w);
}"""
                )
                wr.setFilter(filter2)
                modifiedBitmap = wr.getBitmapWithFilterApplied(bitmap1)
            }
        }
        return modifiedBitmap
    }

    companion object {
        private const val DRAW_MODE_MAGIC = 0
        private const val DRAW_MODE_LEGACY = 1
        private const val DRAW_MODE_SAP = 2
        private const val DRAW_MODE_FASTER = 3
        private const val DRAW_MODE_NONE = 4
    }

    init {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val configurationInfo = activityManager.deviceConfigurationInfo
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x00020000 is ES 2.0.
        // Anything lower fails construction before the filters are built.
        if (configurationInfo.reqGlEsVersion < 0x00020000) {
            throw IllegalStateException("OpenGL ES 2.0 is not supported on this phone.")
        }
        // This shader program samples the input texture unchanged and is given to a renderer.
        val shaderProgram = ShaderProgram(
            """attribute vec4 position;
attribute vec4 inputTextureCoordinate;
 
varying vec2 textureCoordinate;
 
void main()
{
    gl_Position = position;
    textureCoordinate = inputTextureCoordinate.xy;
}""", """varying highp vec2 textureCoordinate;
 
uniform sampler2D inputImageTexture;
 
void main()
{
     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);
}"""
        )
        TextureHolder(shaderProgram)
        filters = ArrayList(3)
        this.mode = mode
        when (mode) {
            DRAW_MODE_NONE -> {
                filters.add(FilterEntry(FilterType.CONTRAST, ContrastFilter()))
                filters.add(FilterEntry(FilterType.BRIGHTNESS, BrightnessFilter()))
                filters.add(FilterEntry(FilterType.SHARPEN, SharpenFilter()))
            }
            DRAW_MODE_MAGIC -> {
                filters.add(FilterEntry(FilterType.CONTRAST, ContrastFilter()))
                filters.add(FilterEntry(FilterType.BRIGHTNESS, BrightnessFilter()))
                filters.add(FilterEntry(FilterType.SHARPEN, SharpenFilter()))
            }
            DRAW_MODE_LEGACY -> {
                filters.add(FilterEntry(FilterType.CONTRAST, ContrastFilter()))
                filters.add(FilterEntry(FilterType.BRIGHTNESS, BrightnessFilter()))
                filters.add(FilterEntry(FilterType.SHARPEN, SharpenFilter()))
            }
            DRAW_MODE_SAP -> {
                filters.add(FilterEntry(FilterType.CONTRAST, ContrastFilter()))
                filters.add(FilterEntry(FilterType.BRIGHTNESS, BrightnessFilter()))
                filters.add(FilterEntry(FilterType.SHARPEN, SharpenFilter()))
            }
            DRAW_MODE_FASTER -> {
                filters.add(FilterEntry(FilterType.CONTRAST, ContrastFilter()))
                filters.add(FilterEntry(FilterType.BRIGHTNESS, BrightnessFilter()))
                filters.add(FilterEntry(FilterType.SHARPEN, SharpenFilter()))
            }
            else -> {
                filters.add(FilterEntry(FilterType.CONTRAST, ContrastFilter()))
                filters.add(FilterEntry(FilterType.BRIGHTNESS, BrightnessFilter()))
                filters.add(FilterEntry(FilterType.SHARPEN, SharpenFilter()))
            }
        }
    }
}
