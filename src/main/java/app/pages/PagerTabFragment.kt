package app.pages

import androidx.fragment.app.Fragment

/**
 * A page of the home screen's tab pager (PdfPagerAdapter): a fragment shown under a tab title.
 * The home file tabs (app.recent.ui.FileListFragment) are such pages.
 */
abstract class PagerTabFragment : Fragment()
