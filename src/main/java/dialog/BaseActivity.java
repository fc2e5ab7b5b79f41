package dialog;

import android.app.Activity;

// The app's base screen: MainActivity takes all it needs from Activity
public class BaseActivity extends Activity {
}
