/*
 * Shares one ViewBinding shape between two layouts, told apart by variant. Variant 0 holds a
 * drawing screen under a RelativeLayout: six cards, a DrawView, a frame, three images, two texts
 * and a VerticalSeekBar. Variant 1 puts a ConstraintLayout's linear layouts, buttons, image
 * buttons, frame, toolbar, text view and ViewPager2 into the same fields. Field names describe
 * positions, not view kinds; in variant 1, seekBar holds the ViewPager2 and titleText holds the
 * toolbar. getRoot casts rootView according to the variant.
 */
package app.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.briteto.widgets.VerticalSeekBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.welvelin.draw.DrawView;

public final class ImageEditBinding implements androidx.viewbinding.ViewBinding {

    /**
     * The constructors here set only 0 or 1. getRoot treats any value other than 0 as the
     * ConstraintLayout case.
     */
    public final int variant;
    public final ViewGroup rootView;

    /**
     * Fields are typed broadly enough to hold either layout's views. A caller must cast them
     * according to variant; for example, drawView is a DrawView in variant 0 but an
     * AppCompatImageButton in variant 1.
     */
    public final ViewGroup cardFirst;
    public final ViewGroup cardSecond;
    public final View cardThird;
    public final View cardFourth;
    public final ViewGroup cardFifth;
    public final View cardSixth;
    public final View drawView;
    public final FrameLayout frameContainer;
    public final View imageFirst;
    public final ImageView imageSecond;
    public final View imageThird;
    public final View titleText;
    public final TextView subtitleText;

    public final View seekBar;

    /**
     * Variant 0: each parameter goes to the field of the same name, one to one.
     */
    public ImageEditBinding(RelativeLayout rootView, CardView cardFirst, CardView cardSecond, CardView cardThird, CardView cardFourth, CardView cardFifth, CardView cardSixth, DrawView drawView, FrameLayout frameContainer, ImageView imageFirst, ImageView imageSecond, ImageView imageThird, TextView titleText, TextView subtitleText, VerticalSeekBar seekBar) {
        this.variant = 0;
        this.rootView = rootView;
        this.cardFirst = cardFirst;
        this.cardSecond = cardSecond;
        this.cardThird = cardThird;
        this.cardFourth = cardFourth;
        this.cardFifth = cardFifth;
        this.cardSixth = cardSixth;
        this.drawView = drawView;
        this.frameContainer = frameContainer;
        this.imageFirst = imageFirst;
        this.imageSecond = imageSecond;
        this.imageThird = imageThird;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.seekBar = seekBar;
    }

    @Override
    public final View getRoot() {
        // The root type depends on the layout this binding was built from
        switch (variant) {
            case 0:
                return (RelativeLayout) rootView;
            default:
                // This default covers variant 1, whose constructor stores a ConstraintLayout in
                // rootView.
                return (ConstraintLayout) rootView;
        }
    }


    /**
     * Although the root parameter is named relativeLayout, it is a ConstraintLayout. Views fill
     * the fields by position: three LinearLayouts go to cardFirst, cardSecond and cardFifth, the
     * buttons to cardThird, cardFourth and cardSixth, and the two image buttons to drawView and
     * imageSecond. imageSecond accepts the image button because AppCompatImageButton is an
     * ImageView subclass.
     */
    public ImageEditBinding(ConstraintLayout relativeLayout, LinearLayout linearLayout, LinearLayout linearLayout2, MaterialButton materialButton, MaterialButton materialButton2, LinearLayout linearLayout3, MaterialButton materialButton3, AppCompatImageButton appCompatImageButton, LinearLayout linearLayout4, AppCompatImageButton appCompatImageButton2, LinearLayout linearLayout5, FrameLayout frameLayout, MaterialToolbar materialToolbar, MaterialTextView materialTextView, ViewPager2 viewPager2) {
        this.variant = 1;
        this.rootView = relativeLayout;
        this.cardFirst = linearLayout;
        this.cardSecond = linearLayout2;
        this.cardThird = materialButton;
        this.cardFourth = materialButton2;
        this.cardFifth = linearLayout3;
        this.cardSixth = materialButton3;
        this.drawView = appCompatImageButton;
        this.imageFirst = linearLayout4;
        this.imageSecond = appCompatImageButton2;
        this.imageThird = linearLayout5;
        this.frameContainer = frameLayout;
        this.titleText = materialToolbar;
        this.subtitleText = materialTextView;
        this.seekBar = viewPager2;
    }

}
