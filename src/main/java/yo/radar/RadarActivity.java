package yo.radar;

import android.os.Bundle;
import android.view.InflateException;
import android.widget.Toast;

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
        // The support action bar may be null, so it is touched only when present.
        androidx.appcompat.app.a_2 bar = c();
        if (bar != null) {
            bar.b();
        }

        try {
            setContentView(R.layout.activity_map);
        } catch (InflateException ie) {
            Toast.makeText(this, Translator.translate("Error"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
    }

    @Override
    protected androidx.fragment.app.d_2 createFragment(Bundle savedInstanceState) {
        return new RadarFragment();
    }
}
