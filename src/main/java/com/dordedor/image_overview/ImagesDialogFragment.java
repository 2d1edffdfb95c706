/*
 * Builds a full-screen dialog that shows one image, either a file on the device or a link. The two
 * factories check their input and return null when there is nothing to show. Otherwise they store
 * a single argument, keyed by path or by link. onCreate applies a full-screen theme. onCreateView
 * inflates the layout, makes both the image and the close view dismiss the dialog, then hands the
 * stored argument to Picasso, preferring the path if both keys are present.
 */
package com.dordedor.image_overview;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dordedor.R;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows one image, a local file or a link, full screen. A tap on the image or on close dismisses it.
 */
public class ImagesDialogFragment extends DialogFragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_LINK = "link";

    public static ImagesDialogFragment newInstance(File file) {
        // A null or missing file gives null instead of a fragment, so callers must check the
        // result before showing it.
        if (file == null || !file.exists()) {
            return null;
        }
        return create(ARG_PATH, file.getAbsolutePath());
    }

    public static ImagesDialogFragment newInstanceForImagelink(String link) {
        // The second check rejects a link made only of spaces; the trimmed form is what gets
        // stored and loaded.
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(link.trim())) {
            return null;
        }
        return create(ARG_LINK, link.trim());
    }

    private static ImagesDialogFragment create(String key, String value) {
        ImagesDialogFragment fragment = new ImagesDialogFragment();
        Bundle args = new Bundle();
        args.putString(key, value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the full-screen theme is applied to it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_overview, container, false);
        ImageView imgOverview = view.findViewById(R.id.imgOverview);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        imgOverview.setOnClickListener(dismissListener);
        view.findViewById(R.id.imgOverviewClose).setOnClickListener(dismissListener);

        Bundle args = getArguments();
        // fit() sizes the image to the view's bounds and centerInside() keeps the whole image
        // visible; with neither key in the arguments the image view stays empty.
        if (args != null && args.containsKey(ARG_PATH)) {
            Picasso.with(getContext()).load(new File(args.getString(ARG_PATH))).fit().centerInside().into(imgOverview);
        } else if (args != null && args.containsKey(ARG_LINK)) {
            Picasso.with(getContext()).load(args.getString(ARG_LINK)).fit().centerInside().into(imgOverview);
        }
        return view;
    }
}
