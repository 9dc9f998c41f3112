/*
 * Wraps a fixed view as a DetailPage with no inner pages, so flips always go to a neighbouring
 * page.
 */
package flipboard.app.flip;

import android.view.View;

/**
 * A plain view as a detail page.
 */
public class ViewDetailPage implements DetailPage {
    private final View view;

    public ViewDetailPage(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }
}
