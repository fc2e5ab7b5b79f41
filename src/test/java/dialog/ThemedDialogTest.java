/*
 * Checks that a ThemedDialog shown over a Robolectric MainActivity passes its work through its
 * delegate: the theme it picks, content that is set, replaced, added and found, the title,
 * cancelling with back, and an options menu that is built, closed and built again. The anonymous
 * subclass records each menu it creates and each panel close. The tests run the main looper by
 * hand, so posted work such as menu preparation finishes before the asserts.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrivia.h5app.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemedDialogTest {

    /**
     * Declared before the dialog field, which is built from it.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // Counts the options menus the dialog builds and closes
    private Menu menu;
    private int menusCreated;
    private int menusClosed;
    /**
     * Theme 0 is the case the first test checks is swapped for the default dialog theme.
     */
    private final ThemedDialog dialog = new ThemedDialog(activity, 0) {
        @Override
        public boolean onCreateOptionsMenu(Menu created) {
            // Keeps the latest menu so a test can see invalidation empty it.
            menu = created;
            menusCreated++;
            created.add("Item");
            return true;
        }

        @Override
        public void onPanelClosed(int featureId, Menu closed) {
            menusClosed++;
        }
    };

    /**
     * Idles the looper for 100 ms so pending panel work runs, then sends a menu key straight to
     * the decor view.
     */
    private void pressMenu(int action) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void themeZeroTakesTheAppDialogThemeAndOthersPassThrough() {
        // Zero turns into Theme_Material_Light_Dialog, while a nonzero id is stored unchanged.
        assertEquals(android.R.style.Theme_Material_Light_Dialog, dialog.delegate.themeResId);
        int alert = android.R.style.Theme_Material_Dialog_Alert;
        assertEquals(alert, new ThemedDialog(activity, alert).delegate.themeResId);
    }

    @Test
    public void contentIsSetReplacedAddedAndFound() {
        dialog.setContentView(android.R.layout.simple_list_item_1);
        assertNotNull(dialog.findViewById(android.R.id.text1));

        View view = new View(activity);
        view.setId(1);
        dialog.setContentView(view);
        assertSame(view, dialog.findViewById(1));
        // Replacing the content drops the views of the earlier layout.
        assertNull(dialog.findViewById(android.R.id.text1));

        View added = new View(activity);
        added.setId(2);
        dialog.addContentView(added, new ViewGroup.LayoutParams(10, 10));
        assertSame(view, dialog.findViewById(1));
        assertSame(added, dialog.findViewById(2));

        // Setting content with params removes both the replaced view and the added one.
        dialog.setContentView(new View(activity), new ViewGroup.LayoutParams(10, 10));
        assertNull(dialog.findViewById(1));
        assertNull(dialog.findViewById(2));
    }

    @Test
    public void titleShows() {
        dialog.setTitle("Event");
        dialog.show();
        TextView title = dialog.findViewById(android.R.id.title);
        assertEquals("Event", title.getText().toString());
        // A title from a string resource updates the same title view.
        dialog.setTitle(android.R.string.ok);
        assertEquals(activity.getString(android.R.string.ok), title.getText().toString());
    }

    @Test
    public void backCancelsTheShownDialog() {
        boolean[] cancelled = new boolean[1];
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        dialog.show();
        // Idling lets show finish before the keys arrive; down and up must both be consumed, and
        // the cancel shows only after another idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuAndLifecycleReachTheDelegate() {
        dialog.show();
        pressMenu(KeyEvent.ACTION_DOWN);
        assertEquals(1, menu.size());
        // Invalidating while shown clears the kept menu, and it is not filled again before the
        // next menu key.
        dialog.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, menu.size());

        pressMenu(KeyEvent.ACTION_DOWN);
        pressMenu(KeyEvent.ACTION_UP);
        // A menu key down and up opens the panel; onStop closes it once through the delegate's
        // closeAllPanels.
        dialog.onStop();
        assertEquals(1, menusClosed);

        // Dismissing invalidates the menu, so the next show and menu key create it exactly once
        // more.
        int created = menusCreated;
        dialog.dismiss();
        dialog.show();
        pressMenu(KeyEvent.ACTION_DOWN);
        assertEquals(created + 1, menusCreated);
    }
}
