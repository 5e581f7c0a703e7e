/*
 * Routes one pager's page events by kind. Kind 0 turns the home screen's pull-to-refresh on only
 * while the pager is idle, and kind 1 forwards scroll progress to a PoolBuffer. Any other kind
 * treats selection as onboarding navigation: it records the new screen in the app session, logs
 * the move with analytics and updates the onboarding title.
 */
package app.browse;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.onboard.OnboardActivity;

import app.analytics2.AnalyticsLogger;
import app.databinding.HomeBinding;
import app.widgets.PoolBuffer;
import session.AppSession;

/** Page listener: kind 0 is the home pager, 1 drives a pager indicator, else the onboarding pager. */
public final class PagerChangeListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {

    public final int kind;
    /**
     * Cast per kind: MainActivity for 0, PoolBuffer for 1, OnboardActivity otherwise; a mismatch
     * throws ClassCastException in the callback that casts.
     */
    public final Object target;

    public PagerChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }


    @Override
    public final void onPageScrollStateChanged(int state) {
        switch (kind) {
            case 0: {
                // Pull-to-refresh only while the pager is idle.
                MainActivity activity = (MainActivity) target;
                SwipeRefreshLayout swipeRefreshLayout = ((HomeBinding) activity.binding).refreshLayout;
                if (swipeRefreshLayout != null) {
                    // State 0 is ViewPager.SCROLL_STATE_IDLE, so refresh is enabled when idle and
                    // disabled while dragging or settling.
                    swipeRefreshLayout.setEnabled(state == 0);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        switch (kind) {
            case 0:
                break;
            case 1:
                ((PoolBuffer) target).onPageScrolled(position, positionOffset);
                break;
            default:
                return;
        }
    }

    @Override
    public final void onPageSelected(int index) {
        switch (kind) {
            case 0:
            case 1:
                break;
            default: {
                OnboardActivity activity = (OnboardActivity) target;
                String fromScreen = AppSession.getInstance().getCurrentScreen();
                // A start time of -1 means no start was recorded, so the stay time is forced to 0;
                // otherwise, with a start of 1000 and a current time of 4000, the stay is 3000 ms.
                long screenStart = AppSession.getInstance().screenStartTime;
                final String toScreen;
                long stayTime = System.currentTimeMillis() - screenStart;
                if (screenStart == -1L) {
                    stayTime = 0L;
                }
                // The previous time for the screen being left comes from the analytics event map
                // and defaults to 0 when absent.
                Long previousTime = (Long) AnalyticsLogger.eventMap.get(fromScreen);
                if (previousTime == null) {
                    previousTime = 0L;
                }
                // Index 0 and 1 map to the first two onboarding screens; every other index maps to
                // the third.
                if (index == 0) {
                    toScreen = "onboarding1";
                    // The session's current screen is updated before logging, while the log still
                    // receives the earlier screen name captured above.
                    AppSession.getInstance().setCurrentScreen(toScreen);
                    AnalyticsLogger.logScreenGo(fromScreen, toScreen, previousTime, stayTime);
                    ((TextView) activity.getBinding().title).setText(activity.getString(R.string.all_doc_reader));
                } else if (index == 1) {
                    toScreen = "onboarding2";
                    AppSession.getInstance().setCurrentScreen(toScreen);
                    AnalyticsLogger.logScreenGo(fromScreen, toScreen, previousTime, stayTime);
                    ((TextView) activity.getBinding().title).setText(activity.getString(R.string.onetap_to_edit));
                } else {
                    toScreen = "onboarding3";
                    AppSession.getInstance().setCurrentScreen(toScreen);
                    AnalyticsLogger.logScreenGo(fromScreen, toScreen, previousTime, stayTime);
                    ((TextView) activity.getBinding().title).setText(activity.getString(R.string.scan_and_convert));
                }
                break;
            }
        }
    }
}
