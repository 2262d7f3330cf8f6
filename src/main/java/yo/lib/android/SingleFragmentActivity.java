package yo.lib.android;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * An activity that shows one fragment in its container view: doCreate sets the content, then the
 * fragment from createFragment is added unless one is restored.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {
    protected final Context appContext;
    private final int containerId;

    /**
     * The framework creates activities with a no-argument constructor, so subclasses need one that
     * calls this.
     */
    public SingleFragmentActivity(Context appContext, int containerId) {
        this.appContext = appContext;
        this.containerId = containerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // doCreate runs first so the container view exists before the add. If doCreate calls
        // finish(), no fragment is added.
        doCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, and adding another would
        // stack two in the container.
        if (!isFinishing() && getSupportFragmentManager().findFragmentById(containerId) == null) {
            getSupportFragmentManager().beginTransaction().add(containerId, createFragment(savedInstanceState)).commit();
        }
    }

    protected abstract void doCreate(Bundle savedInstanceState);

    protected abstract Fragment createFragment(Bundle savedInstanceState);
}
