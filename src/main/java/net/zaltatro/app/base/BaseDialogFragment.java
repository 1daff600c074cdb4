/*
 * A base dialog fragment that cannot be cancelled, has no title, and is sized to 80% of the screen
 * width with a transparent window background. Subclasses supply the content view, which must
 * contain btn_positive and btn_negative; clicks on both buttons go to the subclass's onClick.
 */
package net.zaltatro.app.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.zaltatro.nuorui.R;

/**
 * @description: Dialog抽象类
 */

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With cancelable false, the back key and outside touches do not dismiss the dialog. The
        // style is set before super.onCreate, so it is in place before the dialog is built.
        setCancelable(false);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            if (dialog.getWindow() != null) {
                // On a screen 1080 px wide the dialog is 864 px wide, and its height wraps the
                // content. The transparent window background lets the layout's own background
                // show.
                dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    /**
     * 创建Dialog layout
     *
     * @param inflater  LayoutInflater
     * @param container ViewGroup
     * @return contentView
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createContentView(inflater, container, savedInstanceState);
        // The content view must contain both buttons. If either id is missing, findViewById
        // returns null and the setOnClickListener call throws a NullPointerException.
        Button btn_positive = (Button)rootView.findViewById(R.id.btn_positive);
        Button btn_negative = (Button)rootView.findViewById(R.id.btn_negative);
        btn_negative.setOnClickListener(this);
        btn_positive.setOnClickListener(this);
        return rootView;
    }
}
