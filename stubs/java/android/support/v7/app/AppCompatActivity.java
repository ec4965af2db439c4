package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the appcompat library's AppCompatActivity (no registry serves it): a support-v4
 * FragmentActivity, which is all the app's subclass relies on.
 */
public class AppCompatActivity extends FragmentActivity {
}
