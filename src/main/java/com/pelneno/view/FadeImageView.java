/*
 * An ImageView that fades each new bitmap in, from fully transparent to opaque over 300 ms; the
 * other setImage methods do not fade.
 */
package com.pelneno.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * 图片加载完成时淡入显示的ImageView
 */
public class FadeImageView extends ImageView {

	public FadeImageView(Context context) {
		super(context);
	}

	public FadeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(300);
		startAnimation(fade);
	}
}
