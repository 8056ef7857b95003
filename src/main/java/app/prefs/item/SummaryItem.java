/*
 * A base for preference rows that show a title, an optional summary and an optional icon. Each
 * setter stores its value and, only when a holder is bound, refreshes the one matching view.
 * bindViews refreshes every view from the stored fields, so values set before binding are not
 * lost. Subclasses call the super versions of findViews and bindViews before handling their own
 * widgets.
 */
package app.prefs.item;

import com.nordalin.android.screenlockpro.R;

import app.prefs2.PrefsScreen.Item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class SummaryItem extends Item {
    public String title;
    public Drawable icon;
    public int iconRes;
    public String summary;

    public SummaryItem(String title) {
        this.title = title;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        if (isBound())
            ((SummaryItemHolder) holder).updateIconRes();
    }

    public void setIcon(Drawable modernDrawable) {
        this.icon = modernDrawable;
        if (isBound())
            ((SummaryItemHolder) holder).updateIconDrawable();
    }

    public void setSummary(String summary) {
        this.summary = summary;
        if (isBound())
            ((SummaryItemHolder) holder).updateSummary();
    }

    public abstract class SummaryItemHolder extends ItemHolder {

        public ImageView iconView;
        public TextView titleView, summaryView;

        public SummaryItemHolder(Context context, ViewGroup group) {
            super(context, group);
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup grp) {
            return inflater.inflate(R.layout.com_nordalin_android_igprefs_prefs_title_summery, grp, false);
        }

        @Override
        public void findViews(View v) {
            iconView = v.findViewById(R.id.igview_icon);
            titleView = v.findViewById(R.id.igview_title);
            summaryView = v.findViewById(R.id.igview_summery);
        }

        @Override
        public void bindViews() {
            titleView.setText(title);
            updateSummary();
            updateIconRes();
            updateIconDrawable();
        }

        /**
         * The icon is hidden only when neither a resource nor a drawable is set; bindViews calls
         * this before updateIconDrawable, so when both are set the drawable is the one shown.
         */
        public final void updateIconRes() {
            if (iconRes != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconRes);
            } else if (icon == null) {
                iconView.setVisibility(View.GONE);
            }
        }

        public final void updateIconDrawable() {

            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(icon);
            } else if (iconRes == 0) {
                iconView.setVisibility(View.GONE);
            }
        }

        /**
         * The summary is parsed as HTML, so simple tags are rendered; a null summary removes the
         * line from the layout instead of leaving a blank gap.
         */
        public final void updateSummary() {
            if (summary != null) {
                summaryView.setVisibility(View.VISIBLE);
                //noinspection deprecation
                summaryView.setText(Html.fromHtml(summary));
            } else {
                summaryView.setVisibility(View.GONE);
            }
        }


    }
}
