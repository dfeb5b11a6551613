// Stand-in for the activity base of transsion.support.v7 (the maker's support library, served by
// no registry): getSupportActionBar and startSupportActionMode, handing on to the framework's
// Activity.getActionBar and Activity.startActionMode.
package transsion.support.v7.app;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import transsion.support.v7.view.ActionMode;

/**
 * Each getSupportActionBar call wraps the framework bar anew, or gives null when there is none;
 * startSupportActionMode creates one wrapper at the first callback, shares it across all callbacks
 * and returns it.
 */
public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        final ActionMode[] holder = new ActionMode[1];
        android.view.ActionMode mode = startActionMode(new android.view.ActionMode.Callback() {
            private ActionMode wrap(android.view.ActionMode m) {
                if (holder[0] == null) {
                    holder[0] = new ActionMode(m);
                }
                return holder[0];
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode m, Menu menu) {
                return callback.onCreateActionMode(wrap(m), menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode m, Menu menu) {
                return callback.onPrepareActionMode(wrap(m), menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode m, MenuItem item) {
                return callback.onActionItemClicked(wrap(m), item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode m) {
                callback.onDestroyActionMode(wrap(m));
            }
        });
        return mode == null ? null : holder[0] != null ? holder[0] : new ActionMode(mode);
    }
}
