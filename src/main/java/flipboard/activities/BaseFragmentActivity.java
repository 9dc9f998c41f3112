package flipboard.activities;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragment pages, which are shown inside its activities.
 */
public abstract class BaseFragmentActivity extends Fragment {
}
