package task;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the collage screen (CollagePDFActivity): an AppCompatActivity, so it has the support
 * action bar, options menu and up navigation that screen uses. It adds nothing of its own because
 * its one subclass calls nothing beyond AppCompatActivity.
 */
public class TaskActivity extends AppCompatActivity {
}
