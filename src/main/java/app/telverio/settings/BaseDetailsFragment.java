/*
 * Abstract base for settings detail screens hosted by a DetailsActivity. Subclasses supply the
 * content view, title and setup logic, and this class wires them into the fragment lifecycle.
 * onCreateView builds the view first. onActivityCreated then sets the activity title and calls
 * setupDetails, so setup code can rely on the view already existing.
 */
package app.telverio.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nordalin.android.app.screenlockapp.base.DetailsActivity;
import com.nordalin.android.screenlockpro.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.colorpicker.ColorBus.BusEvent;

public abstract class BaseDetailsFragment extends Fragment {

    public abstract void setupDetails(@NotNull DetailsActivity activity);

    public abstract boolean hasMasterSwitch(@NotNull DetailsActivity activity);

    public abstract View createContentView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @NotNull
    public abstract String getTitle();

    public void onEventReceived(@NotNull BusEvent busEvent) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be a DetailsActivity; any other host makes this
        // line throw ClassCastException.
        DetailsActivity detailsActivity = (DetailsActivity) getActivity();

        String title = getTitle();
        if (!(title == null)) {
            detailsActivity.setTitle(getTitle());
        }

        // Runs after onCreateView and after the title is set, so subclasses may call requireView
        // and read the toolbar here.
        setupDetails(detailsActivity);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null from createContentView selects the generic panel container layout below.
        View view = createContentView(inflater, container, savedInstanceState);
        if (view != null) {
            return view;
        } else {
            // Fall back to the generic panel container
            return inflater.inflate(R.layout.ig_panel_frame_container, container, false);
        }
    }
}
