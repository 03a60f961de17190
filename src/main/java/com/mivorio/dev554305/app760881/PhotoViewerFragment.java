/*
 * Builds one page of the photo viewer from its arguments: Glide loads the asset photo, the title
 * and caption are filled in, and a CaptionManager shows or hides the caption box. The caption's
 * visibility starts from the arguments, is carried across recreation through saved state, and can
 * be changed later through setCaptionVisible. The CaptionManager given to newInstance lives only
 * in a field, so a page the system rebuilds falls back to the shared instance in onCreate.
 */
package com.mivorio.dev554305.app760881;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of the photo viewer: an asset photo with its title and caption. */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String STATE_CAPTION_VISIBLE = "captionVisible";

    private CaptionManager captionManager;
    private boolean captionVisible;
    private View captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionVisible, CaptionManager captionManager) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        // The starting visibility goes under the same key that onSaveInstanceState uses, so
        // onCreate reads it with one getBoolean from whichever bundle it picks.
        args.putBoolean(STATE_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.captionManager = captionManager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so a caption hidden after creation stays hidden
        // after rotation.
        Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
        // With neither bundle holding the key, the caption shows.
        captionVisible = state.getBoolean(STATE_CAPTION_VISIBLE, true);
        if (captionManager == null) {
            captionManager = CaptionManager.getInstance(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + getArguments().getString(ARG_PATH))).into(photo);
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(getArguments().getString(ARG_CAPTION));
        captionView = view.findViewById(R.id.photo_caption_box);
        captionManager.showCaption(captionView, captionVisible);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without a view, setCaptionVisible only records the flag, and the next onCreateView
        // applies it.
        captionView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_CAPTION_VISIBLE, captionVisible);
    }

    /** Shows or hides the caption; force applies it to the view even when nothing changed. */
    public void setCaptionVisible(boolean visible, boolean force) {
        // An unchanged value is skipped unless force is set; force pushes the current value to the
        // view again.
        if (visible == captionVisible && !force) {
            return;
        }
        captionVisible = visible;
        if (captionView != null) {
            captionManager.showCaption(captionView, visible);
        }
    }
}
