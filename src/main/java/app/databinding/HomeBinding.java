/*
 * Abstract base binding for a home screen with a drawer, bottom navigation, tabs and a nested
 * search bar binding. It only stores the views its constructor receives. It declares no dirty flag
 * and no rebind logic, and it gives the root view to the data-binding library with no binding
 * component and no observed fields.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import androidx.databinding.ViewDataBinding;

public abstract class HomeBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final BottomNavigationView bottomNav;

    @NonNull
    public final AppCompatButton actionButton;

    @NonNull
    public final FrameLayout fragmentContainer;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final FrameLayout leftFrame;

    @NonNull
    public final FrameLayout rightFrame;

    /**
     * Holds a separate ViewBinding for the search bar, not a view; that binding's own fields give
     * the search field, icons and title.
     */
    @NonNull
    public final SearchBarBinding searchBinding;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final MaterialButton tabButton;

    @NonNull
    public final LinearLayout bottomBar;

    @NonNull
    public final RelativeLayout headerLayout;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final View divider1;

    @NonNull
    public final View divider2;

    @NonNull
    public final View divider3;

    /** The layout's main ConstraintLayout (the drawer's content), which takes the window insets. */
    @NonNull
    public final ConstraintLayout mainContainer;

    /** The container the home banner sits in. */
    @NonNull
    public final LinearLayout adView;

    /**
     * All 21 views are assigned by position. Swapping two arguments of the same type, such as the
     * three dividers or the FrameLayouts, compiles but binds the wrong views.
     */
    public HomeBinding(View contentView, FrameLayout contentFrame, BottomNavigationView bottomNav, AppCompatButton actionButton,
                       FrameLayout fragmentContainer, CardView cardView, DrawerLayout drawerLayout,
                       FrameLayout leftFrame, FrameLayout rightFrame, SearchBarBinding searchBinding,
                       TextView titleView, MaterialButton tabButton, LinearLayout bottomBar,
                       RelativeLayout headerLayout, SwipeRefreshLayout refreshLayout, TabLayout tabLayout,
                       TextView tv_subtitle, View topDivider, View bottomDivider, View headerDivider,
                       ConstraintLayout mainContainer, LinearLayout adView
    ) {
        // contentView is the layout root handed to the library; no field of this class stores it.
        super(null, contentView, 0);
        this.contentFrame = contentFrame;
        this.bottomNav = bottomNav;
        this.actionButton = actionButton;
        this.fragmentContainer = fragmentContainer;
        this.cardView = cardView;
        this.drawerLayout = drawerLayout;
        this.leftFrame = leftFrame;
        this.rightFrame = rightFrame;
        this.searchBinding = searchBinding;
        this.titleView = titleView;
        this.tabButton = tabButton;
        this.bottomBar = bottomBar;
        this.headerLayout = headerLayout;
        this.refreshLayout = refreshLayout;
        this.tabLayout = tabLayout;
        // The parameter tv_subtitle becomes subtitleView.
        this.subtitleView = tv_subtitle;
        // The dividers map by position: topDivider goes to divider1, bottomDivider to divider2 and
        // headerDivider to divider3, so the field names do not say which divider each one is.
        this.divider1 = topDivider;
        this.divider2 = bottomDivider;
        this.divider3 = headerDivider;
        this.mainContainer = mainContainer;
        this.adView = adView;
    }
}
