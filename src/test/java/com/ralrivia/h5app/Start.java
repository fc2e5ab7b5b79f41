package com.ralrivia.h5app;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import dialog.ThemedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's start (not a test): Robolectric starts MainActivity as Android would and a ThemedDialog opens over it.
// Run it with: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        System.out.println("WebView loaded: " + url);

        ThemedDialog dialog = new ThemedDialog(activity, 0);
        dialog.setContentView(android.R.layout.simple_list_item_1);
        dialog.setTitle("Event page");
        dialog.show();
        TextView text = dialog.findViewById(android.R.id.text1);
        text.setText(url);
        TextView title = dialog.findViewById(android.R.id.title);
        System.out.println("Dialog title: " + title.getText());
        System.out.println("Dialog text1: " + text.getText());
    }
}
