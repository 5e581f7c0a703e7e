package com.synedor.documentreader.wordoffice.scan

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.back.BackPressHandler
import app.photocrop.PhotoFilterFragment
import com.briteto.pdfreader.photoeditor.data.PageInfo
import com.synedor.documentreader.wordoffice.R
import editor.PhotoEditorViewModel
import editor.PageInfoLoader
import kotlinx.coroutines.launch
import photoeditor.ActivityViewModelSource
import photoeditor.data.FilterType

/**
 * The page editor (crop, filters, adjustments) of the scanner and image-to-PDF flows. It is opened
 * with "extra_pages" (page Uris or [PageInfo]s), shows [PhotoFilterFragment] in fragment_container
 * and returns the edited pages as "result_pages" (see PhotoSaveCoroutine); back on its first screen
 * asks before discarding ([BackPressHandler] kind 5).
 */
class PhotoEditorWBActivity : AppCompatActivity() {

    /**
     * The editor's shared state, scoped to this activity so its fragments see the same pages.
     * Callers read it as a Lazy (`viewModel.value`); the store, factory and extras come from
     * [ActivityViewModelSource] kinds 1, 0 and 2.
     */
    val viewModel: Lazy<PhotoEditorViewModel> = ViewModelLazy(
        PhotoEditorViewModel::class,
        { ActivityViewModelSource(this, 1).invoke() as ViewModelStore },
        { ActivityViewModelSource(this, 0).invoke() as ViewModelProvider.Factory },
        { ActivityViewModelSource(this, 2).invoke() as CreationExtras },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_editor_wb)
        onBackPressedDispatcher.addCallback(this, BackPressHandler(this, 5))
        // After a recreation the view model and the fragment are still there.
        if (savedInstanceState != null) return
        val model = viewModel.value
        lifecycleScope.launch {
            model.pagesState.value = PageInfoLoader(model, application).loadPageInfos(launchPages())
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, PhotoFilterFragment())
            .commit()
    }

    /**
     * The pages of the launch intent. Scanner callers send plain image Uris, which start without
     * crop and unfiltered; the image-to-PDF flow sends [PageInfo]s as they are.
     */
    private fun launchPages(): ArrayList<PageInfo> {
        @Suppress("DEPRECATION")
        val extras: ArrayList<Parcelable> = intent.getParcelableArrayListExtra("extra_pages") ?: ArrayList()
        val pages = ArrayList<PageInfo>()
        for (item in extras) {
            when (item) {
                is PageInfo -> pages.add(item)
                is Uri -> pages.add(PageInfo(item, null, FilterType.NONE))
            }
        }
        return pages
    }
}
