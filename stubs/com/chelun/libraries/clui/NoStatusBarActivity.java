// Replacement for the clui base activity: a plain androidx FragmentActivity that draws no status bar
// view of its own (the app's BaseActivity extends it).
package com.chelun.libraries.clui;

import androidx.fragment.app.FragmentActivity;

public class NoStatusBarActivity extends FragmentActivity {
}
