package com.jaltatec.blesports.gps;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the map fragments. The host activity learns through MapFragmentListener when the map
 * can take overlays.
 */
public abstract class MapFragmentBase extends Fragment implements IMapAdapter {
    protected EMapType mMapType = EMapType.NORMAL;

    /**
     * Call before the fragment is added.
     */
    @Override
    public void setMapType(EMapType mapType) {
        mMapType = mapType;
    }

    /**
     * Subclasses set up their map before calling through, so the host finds it ready.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof MapFragmentListener) {
            ((MapFragmentListener) getActivity()).onMapReady();
        }
    }

    public interface MapFragmentListener {
        void onMapReady();
    }
}
