/*
 * Shows the radar screen as a single-fragment activity. The app context and fragment container id
 * go to the base class; doCreate hides any action bar and inflates the map layout, and
 * createFragment supplies a new RadarFragment.
 */
package yo.radar;

import android.os.Bundle;
import android.view.InflateException;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import rs.lib.locale.Translator;
import yo.app.R;
import yo.host.Host;
import yo.lib.android.SingleFragmentActivity;

public class RadarActivity extends SingleFragmentActivity {
    public RadarActivity() {
        super(Host.geti().appContext, R.id.fragment_container);
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.hide();
        }

        try {
            setContentView(R.layout.activity_map);
        } catch (InflateException ie) {
            // If the layout cannot be inflated, the user sees a translated "Error" toast and the
            // activity closes instead of running without a view.
            Toast.makeText(this, Translator.translate("Error"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new RadarFragment();
    }
}
