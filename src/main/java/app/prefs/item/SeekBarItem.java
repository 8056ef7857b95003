/*
 * A preference row with a seek bar, keeping max and progress in the item and copying them to the
 * bar on bind or through setMax and setProgress. While the bar moves, each new value is stored in
 * pendingProgress and progressRunnable is posted. When a drag ends, the bar's value becomes the
 * item's progress and commitRunnable is posted. Both runnables run on the main-thread handler and
 * read the fields when they run, so the item's progress changes only at the end of a drag.
 */
package app.prefs.item;

import com.nordalin.android.screenlockpro.R;


import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.text.DecimalFormat;

public class SeekBarItem extends SummaryItem {
    public int max;
    public int progress;

    public SeekBarListener listener;

    public int pendingProgress;
    public SeekBarItem self = this;
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onProgressCommitted(self, pendingProgress);
        }
    };
    public final Runnable commitRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onProgressChanged(self, progress);
        }
    };


    public SeekBarItem(String title) {
        super(title);
    }

    /**
     * The description is not stored in the item, so it reaches the bar only if a holder already
     * exists.
     */
    public void setDescription(String description){
        if (isBound()) ((SeekBarItemHolder) holder).seekBar.setContentDescription(description);
    }


    public void setMax(int max) {
        this.max = max;
        if (isBound()) ((SeekBarItemHolder) holder).seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (isBound()) ((SeekBarItemHolder) holder).seekBar.setProgress(progress);
    }



    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent) {
        return new SeekBarItemHolder(context, parent);
    }


    public class SeekBarItemHolder extends SummaryItemHolder implements SeekBar.OnSeekBarChangeListener {
        public SeekBar seekBar;


        public SeekBarItemHolder(Context mContext, ViewGroup group) {
            super(mContext, group);
            new DecimalFormat("   0");
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup grp) {
            return inflater.inflate(R.layout.com_nordalin_android_igprefs_prefs_seekbar, grp, false);
        }

        @Override
        public void findViews(View v) {
            super.findViews(v);
            seekBar = v.findViewById(R.id.igview_seekbar);
            // The listener is attached before bindViews runs, so setting the progress during
            // binding can already report a change.
            seekBar.setOnSeekBarChangeListener(this);
        }

        @Override
        public void bindViews() {
            super.bindViews();
            seekBar.setMax(max);
            seekBar.setProgress(progress);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            pendingProgress = progress;
            if (listener != null) {
                handler.post(progressRunnable);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SeekBarItem.this.progress = this.seekBar.getProgress();
            if (listener != null) {
                handler.post(commitRunnable);
            }
        }
    }


    public interface SeekBarListener {
        void onProgressChanged(SeekBarItem self, int progress);

        void onProgressCommitted(SeekBarItem self, int progress);
    }
}
