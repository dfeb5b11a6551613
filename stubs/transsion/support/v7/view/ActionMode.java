// Stand-in for transsion.support.v7.view.ActionMode (the maker's support library, served by no
// registry): the members the file manager calls, handing on to the framework's android.view.ActionMode.
package transsion.support.v7.view;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Each member forwards unchanged to the wrapped framework mode; Callback mirrors the framework
 * callback but passes this wrapper type.
 */
public class ActionMode {
    private final android.view.ActionMode mMode;

    public ActionMode(android.view.ActionMode mode) {
        mMode = mode;
    }

    public void finish() {
        mMode.finish();
    }

    public void invalidate() {
        mMode.invalidate();
    }

    public void setTitle(int resId) {
        mMode.setTitle(resId);
    }

    public View getCustomView() {
        return mMode.getCustomView();
    }

    public void setCustomView(View view) {
        mMode.setCustomView(view);
    }

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
