/*
 * Declares the work a ThemedDialog hands off: placing and finding content views, setting its
 * title, rebuilding its options menu, and hooks for its create, stop and dismiss steps.
 */
package dialog;

import android.view.View;
import android.view.ViewGroup;

// Does a ThemedDialog's content, title, menu and lifecycle work for it
public interface DialogDelegate {

    void addContent(View view, ViewGroup.LayoutParams params);

    <T extends View> T findViewOf(int id);

    void invalidateMenu();

    void onPreCreate();

    void onPostCreate();

    void onStopped();

    void onDismissed();

    void setContentLayout(int layoutResId);

    void setContentView(View view);

    void setContentView(View view, ViewGroup.LayoutParams params);

    void setTitleText(CharSequence title);
}
