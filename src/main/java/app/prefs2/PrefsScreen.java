/*
 * Builds a scrolling settings screen inside a given FrameLayout and fills it with card-styled
 * groups of rows. The constructor replaces the container's content with an inflated ScrollView and
 * creates one Handler on the main looper, which is handed to every group and row. addGroup
 * inflates a card for an ItemGroup, gives the group the context and handler, then builds a view
 * for each queued Item; items added to the group after that are built at once. Each Item creates
 * an ItemHolder that inflates, finds and binds its views in its constructor. The Item keeps that
 * holder so it can push later changes to the screen.
 */
package app.prefs2;

import com.nordalin.android.screenlockpro.R;


import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.Vector;

@SuppressWarnings({"unchecked", "unused", "CanBeFinal"})
public final class PrefsScreen {


    public Context context;
    public ScrollView scrollView;
    public LinearLayout content;
    public FrameLayout container;
    public Handler handler;


    public PrefsScreen(FrameLayout prefsContainer) {
        container = prefsContainer;
        context = container.getContext();
        handler = new Handler(Looper.getMainLooper());

        // Any earlier content of the container is dropped, so building a second screen on it
        // replaces the first.
        container.removeAllViews(
        );

        scrollView = ((ScrollView) LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs, null, false)
                .findViewById(R.id.ig_ui_scrollview));
        content = scrollView.findViewById(R.id.ig_ui_container);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        container.addView(scrollView, lp);
    }


    public ItemGroup addGroup(ItemGroup itemGroup) {
        // Context and handler must be set before the loop, because addItemView uses them and
        // addItem checks context to decide whether to build a view at once.
        itemGroup.context = context;
        itemGroup.handler = handler;

        itemGroup.groupView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs_group, content, false);
        itemGroup.cardView = itemGroup.groupView.findViewById(R.id.ig_ui_group);
        itemGroup.groupContainer = itemGroup.cardView.findViewById(R.id.ig_ui_group_container);

        for (Item item : itemGroup.items) {
            itemGroup.addItemView(item);
        }

        content.addView(itemGroup.groupView);

        return itemGroup;
    }


    public static abstract class Item {
        public Handler handler;
        public Context context;
        public ItemHolder holder;
        public boolean enabled = true;
        /**
         * A locked item is forced to stay disabled and gets a Pro badge when its holder is built.
         */
        public boolean locked;

        public boolean isBound() {
            return holder != null;
        }

        public void setEnabled(boolean enabled) {
            // Example: on a locked item, setEnabled(true) still stores false and disables the
            // views.
            if (locked) {
                enabled=false;
            }
            this.enabled = enabled;
            if (isBound()) {
                // When the root is a ViewGroup, it is disabled together with every descendant, so
                // its child widgets stop responding too.
                if (holder.view instanceof ViewGroup) {
                    setEnabledRecursive((ViewGroup) holder.view, enabled);
                } else {
                    holder.view.setEnabled(enabled);
                }
            }
        }

        public abstract ItemHolder createHolder(Context context, ViewGroup parent);

        public abstract class ItemHolder {
            public ViewGroup group;
            public Context context;
            public View view;

            public ItemHolder(Context context, ViewGroup group) {
                this.context = context;
                this.group = group;
                this.view = inflateView(LayoutInflater.from(context), this.group);
                findViews(view);
                bindViews();
                if (locked){
                    // Item.holder is still null at this point, so this call only stores the flag;
                    // addItemView applies it to the views after the holder is stored.
                    setEnabled(false);
                    addProBadge();
                }
            }

            public abstract View inflateView(LayoutInflater inflater, ViewGroup grp);

            public abstract void findViews(View v);

            public abstract void bindViews();

            public void addProBadge() {
                // 7 dp converted to pixels, for example 14 px at a density of 2.0, with a vertical
                // padding of a third of that, 4 px after integer division.
                int padding_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        7, context.getResources().getDisplayMetrics());


                TextView textView = new TextView(view.getContext());
                textView.setTextAppearance(view.getContext(), android.R.style.TextAppearance_Small);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.com_nordalin_android_igprefs_prefs_promark);
                textView.setText("Pro");
                textView.setGravity(Gravity.END);
                textView.setPadding(padding_px, padding_px / 3, padding_px, padding_px / 3);
                textView.setTextSize(8);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                // ALIGN_PARENT_END follows the layout direction and exists from API 17 on; older
                // versions fall back to the right edge.
                layoutParams.addRule(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? RelativeLayout.ALIGN_PARENT_END :
                        RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                // The row's root view must be a RelativeLayout for the badge to be added.
                textView.setLayoutParams(layoutParams);
                ((RelativeLayout) view).addView(textView);
            }

            /**
             * Scrolls the row into view and highlights it.
             */
            public void reveal() {
                // Posting waits until the view has been laid out, so its width and height are
                // known; the rectangle is in the view's own coordinates and asks the enclosing
                // ScrollView to bring the row on screen.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()));
                        animateHighlight();
                    }
                });
            }

            public void animateHighlight() {
                ObjectAnimator colorFade = new ObjectAnimator();
                colorFade.setTarget(view);
                colorFade.setPropertyName("backgroundColor");
                // Fades from the view's drawing-cache background color to a fixed highlight color
                // and back; ArgbEvaluator blends each color channel separately instead of treating
                // the int as a single number.
                colorFade.setIntValues(view.getDrawingCacheBackgroundColor(), Color.parseColor("#78909C"),
                        view.getDrawingCacheBackgroundColor());
                colorFade.setDuration(500);
                colorFade.setEvaluator(new ArgbEvaluator());
                colorFade.setRepeatMode(ValueAnimator.REVERSE);
                // REVERSE with four repeats gives five runs of 500 ms, 2.5 seconds in all.
                colorFade.setRepeatCount(4);
                colorFade.setInterpolator(new AccelerateInterpolator());
                colorFade.start();
                colorFade.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        final TypedValue value = new TypedValue();
                        // Once the flash ends, the row gets the theme's selectable background back
                        // in place of the plain color the animator left.
                        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
                        view.setBackgroundResource(value.resourceId);
                    }
                });
            }
        }

        public final void setEnabledRecursive(ViewGroup group, boolean enabled) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    setEnabledRecursive((ViewGroup) child, enabled);
                } else {
                    child.setEnabled(enabled);
                }
            }
            group.setEnabled(enabled);
        }
    }


    public static final class ItemGroup {
        public Context context;
        public Handler handler;
        public Vector<Item> items = new Vector<>();
        public FrameLayout groupView;
        public CardView cardView;
        public LinearLayout groupContainer;
        public boolean showDivider = true;
        /**
         * True until the first row is added, so no divider is placed above it.
         */
        public boolean pendingDivider = true;


        public ItemGroup(boolean showDivider) {
            this.showDivider = showDivider;
        }

        public void addItem(Item item) {
            items.add(item);
            // Before the group is added to a screen, the item is only queued; addGroup builds its
            // view later.
            if (context != null)
                addItemView(item);
        }


        public final void addItemView(Item item) {
            // Example: three rows with showDivider give row, divider, row, divider, row; with
            // showDivider false, pendingDivider is cleared and no divider is ever added.
            if (showDivider && !pendingDivider) {
                View divider = LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs_divider, groupContainer, false);
                groupContainer.addView(divider);
            } else pendingDivider = false;
            item.context = context;
            item.handler = handler;
            // The holder is stored only after createHolder returns, so isBound is false while the
            // holder is being built.
            item.holder = item.createHolder(context, groupContainer);
            // Reapplies the stored enabled flag now that a holder exists, which disables the views
            // of locked items.
            item.setEnabled(item.enabled);
            groupContainer.addView(item.holder.view);
        }
    }
}
