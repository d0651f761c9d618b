/*
 * An empty support-library Fragment whose public no-argument constructor lets the framework
 * recreate it.
 */
package net.cylalix.app.country.ui.gateway;

import android.support.v4.app.Fragment;

public class GatewayNativeFragment extends Fragment {

    public GatewayNativeFragment() {
    }
}
