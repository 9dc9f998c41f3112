/*
 * A Robolectric test launches the activity named by system properties with parsed extras and
 * drives it through its lifecycle. It then prints the view tree, the latest toast and dialog, the
 * next started activity and any result. settle() from AppTest runs before and after
 * finishPageLoads, so work posted by the page-load callbacks has run before anything is printed.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import flipboard.AppTest;

/**
 * The start: launches -Dactivity with -Dextras ("key=value;key:int=3;key:bool=true") under
 * Robolectric, with the server stand-in running, and prints what the screen shows.
 * Run: mvn -q test -Dtest=Launch -Dactivity=flipboard.activities.JsonExplorerActivity -Dextras="sectionId=section/front"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppTest {
    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName(System.getProperty("activity")));
        String extras = System.getProperty("extras", "");
        // Empty pieces come from an empty property or a trailing or doubled ';'. Every other piece
        // must contain '='. The key is split off at the first '=', so a value may itself contain
        // '='.
        for (String pair : extras.split(";")) {
            if (pair.isEmpty()) {
                continue;
            }
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // The type suffix is cut by its length, so "count:int=3" puts the int 3 under "count".
            // For ":bool" keys, parseBoolean makes anything other than "true", in any case, false.
            // Keys with no suffix get String values.
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(System.getProperty("activity")), intent);
        // An activity may finish itself inside onCreate. The later lifecycle steps are then
        // skipped, and the finish is reported at the end.
        Activity activity = controller.create().get();
        if (!activity.isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        settle();
        finishPageLoads(activity.getWindow().getDecorView());
        settle();
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // Robolectric hands back the earliest intent this activity started, with its component and
        // flattened extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: " + started.getComponent() + " " + describe(started.getExtras()));
        }
        if (activity.isFinishing()) {
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("finished: result " + shadowOf(activity).getResultCode() + " "
                    + describe(result != null ? result.getExtras() : null));
        }
    }

    /**
     * Flattens extras into space-separated "key=value" pairs in the bundle's key order; a null
     * bundle gives an empty string.
     */
    private static String describe(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (String key : bundle.keySet()) {
            text.append(key).append('=').append(bundle.get(key)).append(' ');
        }
        return text.toString().trim();
    }

    /** Robolectric's web views never finish loading: tell each client its page has finished. */
    private static void finishPageLoads(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getWebViewClient() != null) {
            shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, ((WebView) view).getUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Resource ids carry a package in their top byte, so an id whose top byte is zero is never
        // looked up by name.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        // For a row of a list in a choice mode, prints the checked state of its adapter position.
        // A negative position means the view is not a positioned row, so nothing is added.
        if (view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            int position = list.getPositionForView(view);
            if (list.getChoiceMode() != AbsListView.CHOICE_MODE_NONE && position >= 0) {
                line.append(list.isItemChecked(position) ? " [checked]" : " [unchecked]");
            }
        }
        System.out.println(line);
        // Toolbar menu items are not child views, so each visible one is printed as an extra line
        // under the toolbar.
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    System.out.println(indent + "  menu: " + item.getTitle());
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
