/*
 * Fills a NativeAdView from a NativeAd and tolerates layouts that lack asset views. It finds the
 * media, headline, body, call-to-action and icon views by resource id and registers them with the
 * ad view. It then copies the ad's text, icon and media into them, hides the assets the ad does
 * not supply, and attaches the ad. Unlike NativeAds.populateNativeView, each later cast is
 * type-checked and each view is null-checked, so a missing view is skipped instead of throwing.
 */
package ads2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.LinkedHashMap;

public abstract class NativeAdBinder {
    public static final LinkedHashMap cache = new LinkedHashMap();

    public static void bind(NativeAd ad, NativeAdView adView) {
        // 1. Media View (video)
        View mediaExisting = adView.findViewById(R.id.ad_media);
        // A null lookup result is accepted and leaves the ad view without a media view, which the
        // next check handles.
        adView.setMediaView((MediaView) mediaExisting);
        MediaView mediaView = adView.getMediaView();
        if (mediaView != null) {
            mediaView.setMediaContent(ad.getMediaContent());
        }

        // 2. Headline
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        // 3. Body
        adView.setBodyView(adView.findViewById(R.id.ad_body));

        // 4. Call to Action
        adView.setCallToActionView(adView.findViewById(R.id.tvActionBtnTitle));

        // 5. Icon
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // Bind headline text
        TextView headline = adView.getHeadlineView() instanceof TextView
                ? (TextView) adView.getHeadlineView()
                : null;
        // A headline view that is absent or is not a TextView is left untouched.
        if (headline != null) {
            headline.setText(ad.getHeadline());
        }

        // Bind body text
        if (ad.getBody() == null) {
            View body = adView.getBodyView();
            if (body != null) {
                // A missing body uses INVISIBLE, so the view keeps its space in the layout; a
                // missing icon below uses GONE instead.
                body.setVisibility(View.INVISIBLE);
            }
        } else {
            View body = adView.getBodyView();
            if (body != null) {
                body.setVisibility(View.VISIBLE);
            }
            TextView bodyTextView = adView.getBodyView() instanceof TextView
                    ? (TextView) adView.getBodyView()
                    : null;
            if (bodyTextView != null) {
                bodyTextView.setText(ad.getBody());
            }
        }

        // Bind call to action
        if (ad.getCallToAction() == null) {
            View cta = adView.getCallToActionView();
            if (cta != null) {
                cta.setVisibility(View.INVISIBLE);
            }
        } else {
            View cta = adView.getCallToActionView();
            if (cta != null) {
                cta.setVisibility(View.VISIBLE);
            }
            // Text is set only when the call-to-action view is a Button; a view of another type
            // only has its visibility changed.
            Button ctaButton = adView.getCallToActionView() instanceof Button
                    ? (Button) adView.getCallToActionView()
                    : null;
            if (ctaButton != null) {
                ctaButton.setText(ad.getCallToAction());
            }
        }

        // Bind icon
        NativeAd.Image icon = ad.getIcon();
        if (icon != null) {
            // The drawable is set only on an ImageView, but the visibility change below applies to
            // any icon view.
            ImageView iconView = adView.getIconView() instanceof ImageView
                    ? (ImageView) adView.getIconView()
                    : null;
            if (iconView != null) {
                Drawable drawable = icon.getDrawable();
                iconView.setImageDrawable(drawable);
            }
            // Make icon visible
            View iconViewGeneric = adView.getIconView();
            if (iconViewGeneric != null) {
                iconViewGeneric.setVisibility(View.VISIBLE);
            }
        } else {
            View iconViewGeneric = adView.getIconView();
            if (iconViewGeneric != null) {
                iconViewGeneric.setVisibility(View.GONE);
            }
        }

        // Attach ad to view
        adView.setNativeAd(ad);

        // Video controller
        if (ad.getMediaContent() != null) {
            VideoController vc = ad.getMediaContent().getVideoController();
            if (vc != null && vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new EmptyVideoCallback());
            }
        }
    }
}
