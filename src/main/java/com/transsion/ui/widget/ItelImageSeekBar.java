/*
 * Composite widget that pairs an image with an ItelSeekBar, both inflated from a layout resource
 * into this LinearLayout. The constructor reads an optional image resource from styled attributes
 * and sets the range to 0..100. Range, progress and listener calls are forwarded to the inner bar.
 * The max and mProgress fields are caches that the getters refresh from the bar.
 */
package com.transsion.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.transsion.ui.R;

public class ItelImageSeekBar extends LinearLayout{
    private ImageView image;
    private ItelSeekBar seekBar;
    /**
     * Cached copy of the inner bar's max. setProgress clamps against this value, not against the
     * bar itself.
     */
    private int max;
    private int mProgress;
    public ItelImageSeekBar(Context context) {
        this(context,null);
    }

    public ItelImageSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ItelImageSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public ItelImageSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.itel_image_seekbar, this);
        image = (ImageView) findViewById(R.id.itel_image);
        seekBar = (ItelSeekBar) findViewById(R.id.itel_seekbar);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.attrs_itelImageSeekBar);
        int image_res = typedArray.getResourceId(R.styleable.attrs_itelImageSeekBar_imageSeekBar_image,0);
        // Runs after inflation because setMax writes through to the inner bar, which must already
        // exist. The range starts at 100 whatever the layout attributes say.
        setMax(100);
        // A zero id means the attribute was absent, so the layout's own image background is kept.
        if(image_res!=0){
            image.setBackgroundResource(image_res);
        }
    }

    public ItelSeekBar getItelSeekBar() {
        return seekBar;
    }

    public void setMax(int max) {
        this.max = max;
        seekBar.setMax(max);
    }

    public int getMax() {
        max = seekBar.getMax();
        return max;
    }

    /**
     * Clamps to 0..max using the cached max. With max 100, 150 becomes 100 and -5 becomes 0. The
     * inner bar is only updated when the value differs from its current progress.
     */
    public void setProgress(int progress) {
        if(progress>max){
            progress = max;
        }
        if(progress<0){
            progress = 0;
        }
        if(progress!=getProgress()){
            mProgress = progress;
            seekBar.setProgress(progress);
        }
    }

    public int getProgress(){
        mProgress = seekBar.getProgress();
        return mProgress;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        if(seekBar!=null){
            seekBar.setOnSeekBarChangeListener(l);
        }
    }
}
