// Stand-in for transsion.support.v7.app.ActionBar (the maker's support library, served by no
// registry): the members the file manager calls, handing on to the framework's android.app.ActionBar.
package transsion.support.v7.app;

/**
 * Forwards each call unchanged to the wrapped framework bar.
 */
public class ActionBar {
    private final android.app.ActionBar mBar;

    public ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void setTitle(int resId) {
        mBar.setTitle(resId);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
