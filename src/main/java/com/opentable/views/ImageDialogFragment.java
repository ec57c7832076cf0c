package com.opentable.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.opentable.R;

/**
 * Display an image dialog. Just construct and call DialogFragment.show to display.
 * Set a bitmap with the static method or setBitmap. Tap screen to close.
 */
public class ImageDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String ARG_BITMAP = "bitmap";

    ImageView imageView;

    /**
     * Static factory method to create a new ImageDialogFragment instance.
     */
    public static ImageDialogFragment newInstance(Bitmap bitmap) {
        // create a new instance
        ImageDialogFragment frag = new ImageDialogFragment();

        // save our bitmap, but turn it into arguments
        Bundle args = new Bundle();
        // The bitmap travels as a Parcelable in the arguments, so a recreated fragment gets it
        // back.
        args.putParcelable(ARG_BITMAP, bitmap);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Replaces the arguments, which is only allowed before the fragment is added. The new bitmap
     * is shown at the next onCreateView.
     */
    public void setBitmap(Bitmap bitmap) {
        // save our bitmap, but turn it into arguments
        Bundle args = new Bundle();
        args.putParcelable(ARG_BITMAP, bitmap);
        setArguments(args);
    }

    /**
     * Constructor.
     */
    public ImageDialogFragment() {
        super();
    }

    /**
     * Intercept the onCreate prior to onCreateView to set the style before the layout
     * is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show this dialog without a title
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // load our arguments (bitmap)
        Bitmap bitmap = getArguments().getParcelable(ARG_BITMAP);

        // pull our view from layout XML
        View content = inflater.inflate(R.layout.image_dialog, container, false);
        imageView = (ImageView) content.findViewById(R.id.image);

        // show the bitmap
        imageView.setImageBitmap(bitmap);

        // intercept clicks on both container AND imageView. that lets clicks anywhere
        // close the image.
        content.setOnClickListener(this);
        imageView.setOnClickListener(this);

        // permit cancellation when touching outside the image's bounds
        getDialog().setCanceledOnTouchOutside(true);

        return content;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Open fades in and close fades out. Other transitions return null, which means no custom
        // animation.
        if ((transit & FragmentTransaction.TRANSIT_FRAGMENT_OPEN) != 0) {
            return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        } else if ((transit & FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) != 0) {
            return AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // tapping closes this dialog
        dismiss();
    }
}
