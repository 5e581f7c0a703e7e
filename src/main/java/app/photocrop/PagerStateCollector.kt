/*
 * Pushes the editor's observed state into the pager screen, with the constructor's kind choosing
 * what each emitted value means: 0 is the page list, 1 is the current page index and any other
 * kind is a loading flag. Each value is cast to the type its kind expects, so a collector must
 * only be attached to the matching flow.
 */
package app.photocrop

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import photoeditor.data.PageState

class PagerStateCollector(
    private val presenter: PhotoFilterFragment,
    private val kind: Int
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Page-list updates refresh the adapter, the page indicator, the visibility of the
        // navigation bar and the selected filter.
        when (kind) {
            0 -> {
                val pages = value as List<PageState>
                presenter.pagerAdapter.submitList(pages)

                presenter.updatePageIndicator()
                // The page navigation bar shows only when there are at least two pages, so a
                // single page hides it.
                presenter.binding!!.layoutPageNav.visibility =
                    if (pages.size > 1) View.VISIBLE else View.GONE
                presenter.selectFilter(presenter.viewModel.currentIndex.value)
            }

            1 -> {
                val index = value as Int

                // The pager only moves, without animation, when it is not already on the emitted
                // index, which skips a redundant jump when the change came from a swipe.
                if (presenter.binding!!.viewPager.currentItem != index) {
                    presenter.binding!!.viewPager.setCurrentItem(index, false)
                }

                presenter.updatePageIndicator()
                presenter.selectFilter(
                    index
                )
            }

            else -> {
                val loading = value as Boolean

                val adapter = presenter.pagerAdapter
                val index = presenter.viewModel.currentIndex.value

                // The loading flag is always applied to the page at the index current when the
                // flag arrives.
                adapter.setLoading(loading, index)
            }
        }
    }
}
