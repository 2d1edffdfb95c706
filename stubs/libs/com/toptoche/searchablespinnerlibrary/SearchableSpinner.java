// Stand-in for com.toptoche.searchablespinnerlibrary.SearchableSpinner, written from the app's calls.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Spinner whose tap opens a dialog (the set title, a search box, the matching items and the set
 * positive button that closes it); tapping an item selects it in the spinner.
 */
public class SearchableSpinner extends Spinner {

    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        positiveButton = text;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return super.performClick();
        }
        final List<String> all = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            all.add(String.valueOf(adapter.getItem(i)));
        }
        final List<Integer> shown = new ArrayList<>();
        final ArrayAdapter<String> items = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        EditText search = new EditText(getContext());
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(all, s.toString(), shown, items);
            }
        });
        filter(all, "", shown, items);
        ListView list = new ListView(getContext());
        list.setAdapter(items);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveButton != null ? positiveButton : getContext().getString(android.R.string.ok), null)
                .create();
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(shown.get(position));
            dialog.dismiss();
        });
        dialog.show();
        return true;
    }

    private static void filter(List<String> all, String query, List<Integer> shown, ArrayAdapter<String> items) {
        String needle = query.trim().toLowerCase(Locale.getDefault());
        shown.clear();
        items.clear();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).toLowerCase(Locale.getDefault()).contains(needle)) {
                shown.add(i);
                items.add(all.get(i));
            }
        }
    }
}
