/*
 * Supplies a view pager with tab fragments and their titles, kept in two parallel lists that
 * addFragment fills and that getItem, getCount and getPageTitle read by position.
 */
package app.pdf

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.model.PdfList
import app.pages.PagerTabFragment

class PdfPagerAdapter(fm: FragmentManager, pdfList: ArrayList<PdfList>) :
    FragmentPagerAdapter(fm) {
    private val fragments: ArrayList<PagerTabFragment> = ArrayList()
    private val titles: ArrayList<String> = ArrayList()
    /**
     * Each fragment and its title are added together, so index n in both lists refers to the same
     * tab.
     */
    fun addFragment(fragment: PagerTabFragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

}
