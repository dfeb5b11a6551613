// Stand-in for transsion.support.v7.widget.SearchView (the maker's support library, served by no
// registry): the framework's android.widget.SearchView does the work (setOnQueryTextListener,
// setQuery, clearFocus, setMaxWidth, setSearchableInfo).
package transsion.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behavior; the nested listener only renames the framework interface and declares no
 * methods.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The framework's listener under the support library's name; setOnQueryTextListener takes it. */
    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {
    }
}
