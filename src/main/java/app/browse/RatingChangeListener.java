/*
 * Updates the rating dialog as the user moves the star bar. Each half-star value picks one of five
 * face images. The action button shows the feedback label below 4.5 stars and the rate-now label
 * at 4.5 and 5.0.
 */
package app.browse;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.R;

public final class RatingChangeListener implements android.widget.RatingBar.OnRatingBarChangeListener {
    public final ImageView ratingImage;
    public final AppCompatButton actionButton;
    public final MainActivity activity;


    public RatingChangeListener(ImageView ratingImage, AppCompatButton actionButton, MainActivity activity) {
        this.ratingImage = ratingImage;
        this.actionButton = actionButton;
        this.activity = activity;

    }


    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        String defaultTab = MainActivity.defaultTab;
        // The rating parameter is overwritten with the bar's current value, so the switch always
        // reads the bar itself.
        rating = ratingBar.getRating();

        // String.valueOf on a float gives text such as 2.5 or 3.0, and only the ten listed strings
        // change anything. Any other text, such as 0.0 when the bar is cleared, ends in default or
        // a failed equals check and leaves the image and text as they were.
        String ratingText = String.valueOf(rating);

        // Switch on the text form of the rating ("0.5" .. "5.0")
        int hashCode = ratingText.hashCode();
        TextView button = this.actionButton;
        ImageView image = this.ratingImage;
        MainActivity mainActivity = this.activity;

        // Each case label is the hashCode of the string its body compares against. The equals
        // check returns without changes if another string happens to share that hash.
        switch (hashCode) {

            case 47607:

                if (!ratingText.equals("0.5")) {
                    return;
                }

                // 0.5 and 1.0 break out to the shared lowest-face update after the switch, while
                // every other match sets its own image and text and returns.
                break;


            case 48563:

                if (!ratingText.equals("1.0")) {
                    return;
                }

                break;

            case 48568:

                if (!ratingText.equals("1.5")) {
                    return;
                }

                // Values come in pairs that share a face: 1.5 and 2.0 use ic_rate_2, 2.5 and 3.0
                // use ic_rate_3, and 3.5 and 4.0 use ic_rate_4.
                image.setImageResource(R.drawable.ic_rate_2);
                button.setText(mainActivity.getString(R.string.feedback));
                return;

            case 49524:

                if (!ratingText.equals("2.0")) {
                    return;
                }

                image.setImageResource(R.drawable.ic_rate_2);
                button.setText(mainActivity.getString(R.string.feedback));
                return;

            case 49529:

                if (!ratingText.equals("2.5")) {
                    return;
                }

                image.setImageResource(R.drawable.ic_rate_3);
                button.setText(mainActivity.getString(R.string.feedback));
                return;

            case 50485:

                if (!ratingText.equals("3.0")) {
                    return;
                }

                image.setImageResource(R.drawable.ic_rate_3);
                button.setText(mainActivity.getString(R.string.feedback));
                return;

            case 50490:

                if (!ratingText.equals("3.5")) {
                    return;
                }

                image.setImageResource(R.drawable.ic_rate_4);
                button.setText(mainActivity.getString(R.string.feedback));
                return;

            case 51446:

                if (!ratingText.equals("4.0")) {
                    return;
                }

                image.setImageResource(R.drawable.ic_rate_4);
                button.setText(mainActivity.getString(R.string.feedback));
                return;

            case 51451:

                if (!ratingText.equals("4.5")) {
                    return;
                }

                image.setImageResource(R.drawable.ic_rate_5);

                button.setText(mainActivity.getString(R.string.rate_now));
                return;
            case 52407:

                if (!ratingText.equals("5.0")) {
                    return;
                }

                image.setImageResource(R.drawable.ic_rate_5);
                button.setText(mainActivity.getString(R.string.rate_now));
                return;

            default:
                return;
        }

        // Reached only through the break in the 0.5 and 1.0 cases.
        image.setImageResource(R.drawable.ic_rate_1);
        button.setText(mainActivity.getString(R.string.feedback));
    }
}
