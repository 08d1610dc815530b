/*
 * Stand-in for the XToast floating-toast library (not served by any registry here); only the
 * members ObvoVo.showXToast calls. show() inflates the content layout and lays it over the
 * activity's content frame at the given gravity; after the duration it is removed again.
 */
package com.hjq.xtoast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class XToast<X extends XToast<?>> {
    private final Activity mActivity;
    private View mContentView;
    private int mDuration = 2000;
    private int mGravity = Gravity.CENTER;

    public XToast(Activity activity) {
        mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public X setContentView(int layoutId) {
        mContentView = LayoutInflater.from(mActivity).inflate(layoutId, new FrameLayout(mActivity), false);
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setDuration(int ms) {
        mDuration = ms;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setGravity(int gravity) {
        mGravity = gravity;
        return (X) this;
    }

    @SuppressWarnings("unchecked")
    public X setText(int viewId, CharSequence text) {
        ((TextView) mContentView.findViewById(viewId)).setText(text);
        return (X) this;
    }

    /** Shows the view over the activity for the duration, then removes it. */
    @SuppressWarnings("unchecked")
    public X show() {
        final View view = mContentView;
        final ViewGroup frame = mActivity.findViewById(android.R.id.content);
        if (view == null || frame == null) return (X) this;
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() == frame) frame.removeView(view);
            }
        }, mDuration);
        return (X) this;
    }
}
