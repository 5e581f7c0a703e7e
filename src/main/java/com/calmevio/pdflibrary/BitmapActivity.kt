/*
 * Shows the bitmap held in the companion's bitmapCropped, then recycles and clears it when the
 * activity is destroyed for good (not when it is recreated for a configuration change).
 */
package com.calmevio.pdflibrary

import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.artifex.mupdfdemo.databinding.ActivityBitmapBinding

class BitmapActivity : AppCompatActivity() {
    lateinit var binding:ActivityBitmapBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding=ActivityBitmapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bitmapCropped?.also {
            binding.img.setImageBitmap(it)
        }
    }

    override fun onDestroy() {
        // Once recycled and cleared, the bitmap cannot be shown again, so a new one must be stored
        // before each launch.
        if (!isChangingConfigurations) {
            bitmapCropped?.recycle()
            bitmapCropped=null
        }
        super.onDestroy()
    }
    companion object{
        var bitmapCropped: Bitmap?=null
    }
}
