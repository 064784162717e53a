package app.chooser;

import androidx.appcompat.app.AppCompatActivity;

import app.overlay.MonsterOverlay;

/**
 * Base of the app's screens (a toolbar of their own, set as the support action bar).
 */
public class BaseActivity extends AppCompatActivity {

    public MonsterOverlay overlay;
}
