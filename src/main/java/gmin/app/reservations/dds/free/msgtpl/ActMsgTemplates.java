/*
 * Hosts the message-template screen: it applies the default theme, inflates a container with
 * edge-to-edge insets on its root and places MsgTemplatesFragment in it.
 */
package gmin.app.reservations.dds.free.msgtpl;

import app.data.ThemeUtils;

import app.templates.MsgTemplatesFragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import gmin.app.reservations.dds.free.R;

public class ActMsgTemplates extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the theme before inflating the activity content.
        ThemeUtils.applyThemeWithDefault(this);

        setContentView(R.layout.msg_tpl_host);

        ThemeUtils.applyEdgeToEdge(this, R.id.root_layout);

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragment_container, MsgTemplatesFragment.class, null)
                    .commit();
        }
    }

}
