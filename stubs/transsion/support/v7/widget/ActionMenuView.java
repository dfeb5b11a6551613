// Stand-in for transsion.support.v7.widget.ActionMenuView (the maker's support library, served by
// no registry): the framework's android.widget.ActionMenuView does the work (getMenu, visibility).
package transsion.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Declares only the (Context, AttributeSet) constructor and adds no behavior.
 */
public class ActionMenuView extends android.widget.ActionMenuView {

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
