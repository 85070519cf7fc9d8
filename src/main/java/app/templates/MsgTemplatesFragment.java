/*
 * Shows one row per message template, titled from TITLES and filled with the saved text under the
 * matching KEYS preference. onResume rebuilds the rows from preferences each time, so text changed
 * in the editor appears on return. Tapping a row starts the editor with that row's index as "md".
 */
package app.templates;

import app.data.PrefStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gmin.app.reservations.dds.free.EditMessageTemplatesAct;
import gmin.app.reservations.dds.free.R;

/**
 * Lists the five message templates with their current text; a tap opens EditMessageTemplatesAct
 * with "md" 0 to 4 (wa, sms, agency, tlg, vbr, as the editor maps them). The list is rebuilt on
 * each resume, so an edit shows on return.
 */
public class MsgTemplatesFragment extends Fragment {

    // index = the editor's "md" value
    private static final int[] TITLES = {
            R.string.policeContactDescription,
            R.string.businessContactDescription,
            R.string.personalContactDescription,
            R.string.accountantContactDescription,
            R.string.interestingContactDescription
    };

    /**
     * Preference key ids in the same order as TITLES. One index md serves both arrays, so they
     * must keep equal length and matching order.
     */
    private static final int[] KEYS = {
            R.string.preference_templates_wa,
            R.string.preference_templates_sms,
            R.string.preference_templates_agency,
            R.string.preference_templates_tlg,
            R.string.preference_templates_vbr
    };

    public MsgTemplatesFragment() {
        // The layout goes to the Fragment constructor, so no onCreateView is needed; fillList
        // finds its container in that view.
        super(R.layout.msg_tpl_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        fillList(getView());
    }

    private void fillList(View root) {
        // getView() is null before the view exists or after it is destroyed, and then nothing is
        // drawn.
        if (root == null) return;
        LinearLayout list = root.findViewById(R.id.msg_tpl_items);
        // Clearing the old rows first stops repeated resumes from stacking duplicate rows.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (int md = 0; md < TITLES.length; md++) {
            View row = inflater.inflate(R.layout.msg_tpl_item, list, false);
            ((TextView) row.findViewById(R.id.msg_tpl_item_title)).setText(getString(TITLES[md]));
            String text = PrefStore.getSettingFor(requireContext(), getString(KEYS[md]));
            ((TextView) row.findViewById(R.id.msg_tpl_item_text)).setText(text == null ? "" : text);
            // Copied to a final local because the listener cannot capture the changing loop
            // variable.
            final int mode = md;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireActivity(), EditMessageTemplatesAct.class);
                    intent.putExtra("md", mode);
                    startActivity(intent);
                }
            });
            list.addView(row);
        }
    }
}
