/*
 * Shows a loading dialog whose two background images scroll sideways without end: a linear
 * ValueAnimator runs from 1 to 0 every 2.5 seconds and shifts both images by a fraction of the
 * first image's width. setBackground must be called once the content views exist so findViewById
 * finds them, start begins the loop, and close stops it and dismisses.
 */
package com.melsatro.dialogs;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class LoadingDialog extends Dialog {
    private final ValueAnimator _animator;
    private ImageView _backgroundOne;
    private ImageView _backgroundTwo;

    public LoadingDialog(Context context) {
        super(context);
        _animator = ValueAnimator.ofFloat(1, 0);
        _animator.setRepeatCount(ValueAnimator.INFINITE );
        _animator.setInterpolator(new LinearInterpolator());
        _animator.setDuration(2500);
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                if (_backgroundOne == null ) {
                    return;
                }
                float animatedVal = (float) va.getAnimatedValue();
                float imageWidth = _backgroundOne.getWidth();
                // With width 200 and value 0.5, the first image sits at 100 and the second at 100
                // - 200 + 10 = -90, so the second spans -90 to 110 and overlaps the first by 10
                // px.
                float pos = (imageWidth * animatedVal);
                _backgroundOne.setTranslationX(pos);
                if (_backgroundTwo != null) {
                    _backgroundTwo.setTranslationX(pos - imageWidth + 10);
                }
            }
        });
    }

    public void setBackground(int idBgOne, int idBgTwo) {
        _backgroundOne = findViewById(idBgOne);
        _backgroundTwo = findViewById(idBgTwo);
    }

    public void start() {
        _animator.start();
    }

    @Override
    public void cancel() {
        _animator.cancel();
    }

    public void close() {
        _animator.cancel();
        dismiss();
    }

}
