/*
 * Builds a view for editing a power icon drawable, with a live preview above two tabbed pages, one
 * for metallic and one for material settings. Each edit goes through updateIcon, which builds a
 * new drawable from the current one with the copy constructor, lets a StateUpdater change it, then
 * stores it in iconState and shows it in the preview. The pager adapter creates the two page
 * fragments and hands each one this customizer. Each page builds its list of items in onStart, and
 * every color pick or checkbox change goes back through updateIcon. Selecting tab 0 or 1 sets
 * metalBackground to true or false.
 */
package app.lock.icon;

import app.drawable.CheckerboardDrawable;
import app.prefs2.PrefsScreen.Item;
import app.prefs2.PrefsScreen.ItemGroup;
import app.prefs.item.ButtonItem;
import app.prefs.item.CheckBoxItem;
import app.colorpicker.ColorPicker;
import app.util2.UiHelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nordalin.android.screenlockpro.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class IconCustomizer
{
	public AppCompatActivity activity;
	/**
	 * Same object as IconCustomizer.this; the pager adapter stores it in each page fragment.
	 */
	public IconCustomizer self= this;
	/**
	 * Inflated with no parent, so the caller must attach it to a window or dialog for the editor
	 * to show.
	 */
	public View rootView;
	public ImageView preview;
	public TabLayout tabs;
	public ViewPager pager;
	/**
	 * Starts as the drawable the caller passes in, and is replaced by a new drawable on every
	 * edit, so it always holds the latest state. Read it again after editing instead of keeping
	 * the original reference.
	 */
	public MetalIconDrawable iconState;
	public IconCustomizer(AppCompatActivity activity,MetalIconDrawable iconState)
	{
		this.activity = activity;
		rootView= LayoutInflater.from(this.activity).inflate(R.layout.screenoffandlock_drawables_igpowericoncustomizer,null,false);
		preview = (ImageView) rootView.findViewById(R.id.imageView);
		tabs = (TabLayout) rootView.findViewById(R.id.tabLayout);
		pager = (ViewPager) rootView.findViewById(R.id.viewPager);
		this.iconState = iconState;
		preview.setImageDrawable(iconState);
		// The tabs get their entries when the adapter is set on the next line, because TabLayout
		// follows adapter changes on the pager. getTabAt below needs those tabs, or it returns
		// null.
		tabs.setupWithViewPager(pager);
		pager.setAdapter(new IconPagerAdapter(this.activity.getSupportFragmentManager()));
		// Opens on the page that matches the current icon type. The page listener is added only
		// afterwards, so this first selection doesn't replace the drawable.
		tabs.getTabAt(this.iconState.metalBackground ? 0 : 1).select();
		ViewPager.SimpleOnPageChangeListener pageListener = new  ViewPager.SimpleOnPageChangeListener()
			{
				@Override
				public void onPageSelected(final int position)
				{
					updateIcon(IconCustomizer.this, new StateUpdater()
						{
							@Override
							public void apply(ImageView preview,MetalIconDrawable iconState)
							{
								// Positions match the adapter's fragment order: 0 is metallic and
								// 1 is material. Any other position leaves the flag alone, but
								// updateIcon still swaps in a new copy.
								switch(position){
									case 0:{
										iconState.metalBackground = true;
										break;
									}
									case 1:{
										iconState.metalBackground = false;
										break;
									}
								}
							}
						});
				}
			};
		// register the page listener on the pager's listener list
		pager.addOnPageChangeListener(pageListener);
	}
	/**
	 * Order matters here: the updater changes the new copy while the preview and iconState still
	 * hold the old drawable. Only after that does the copy become current and get shown. An
	 * updater that reads customizer.iconState therefore sees the old values.
	 */
	public static void updateIcon(IconCustomizer customizer, StateUpdater updater)
	{
		MetalIconDrawable newMetalIcon= new MetalIconDrawable(customizer.iconState);
		updater.apply(customizer.preview, newMetalIcon);
		ImageView preview = customizer.preview;
		customizer.iconState = newMetalIcon;
		preview.setImageDrawable(newMetalIcon);
	}
	/**
	 * Base for the pager's pages. It carries the customizer the items write into and a title for
	 * the tab strip.
	 */
	public abstract static class IconPageFragment extends Fragment
	{
		/**
		 * Assigned by IconPagerAdapter when the fragment is created or found in the manager, and
		 * read by every item listener.
		 */
		public IconCustomizer customizer;

		@Override
		public void onAttach(Context context)
		{
			super.onAttach(context);
			context.getApplicationContext();
		}
		/**
		 * Reads only from the given resources, so the adapter can ask for a title before the
		 * fragment is attached.
		 */
		public abstract CharSequence getTitle(Resources res);
	}
	public static class MetallicIconsFragment extends IconPageFragment
	{
		/**
		 * FragmentManager needs a public no-argument constructor to recreate the fragment after
		 * the activity is recreated. Such a fragment gets its customizer from the adapter's loop
		 * over the manager's fragments.
		 */
		public MetallicIconsFragment()
		{
			
		}
		@Override
		public void onStart()
		{
			// onStart can run many times, for example each time the page returns to the
			// foreground. The panel is rebuilt from scratch each time so the items show the
			// current iconState.
			super.onStart();
			// Nothing is built when onCreateView gave no view.
			if(getView() == null)return;
			FrameLayout frameContainer = ((FrameLayout) getView().findViewById(R.id.frameContainer));
			Context context= frameContainer.getContext();
			Handler handler= new Handler(Looper.getMainLooper());
			// Clears the panel from an earlier onStart so items aren't stacked twice.
			frameContainer.removeAllViews();
			final View prefsContainer = LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs,null,false);
			final ScrollView scrollView = (ScrollView) prefsContainer.findViewById(R.id.ig_ui_scrollview);
			final LinearLayout container = (LinearLayout) scrollView.findViewById(R.id.ig_ui_container);
			frameContainer.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			final ItemGroup group= new ItemGroup(true);
			group.context = context;
			group.handler = handler;
			group.groupView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs_group, container, false);
			group.cardView = (CardView) group.groupView.findViewById(R.id.ig_ui_group);
			group.groupContainer = (LinearLayout) group.cardView.findViewById(R.id.ig_ui_group_container);
			// Adds views for any items the group already holds before the ones below are appended.
			for(Item item:group.items){
				group.addItemView(item);
			}
			// The group is attached first, and each item later gets its view through addItemView,
			// so items appear in the order they are added below.
			container.addView(group.groupView);
			final ButtonItem backgroundItem = new ButtonItem(getString(R.string.metallic_icon_background));
			backgroundItem.setSummary(getString(R.string.metallic_icon_background_description));
			// The swatch shows the color as it is when the page is built. It changes only when
			// this item's own picker returns a color.
			backgroundItem.setIcon(new CheckerboardDrawable(customizer.iconState.metalBackgroundColor));
			backgroundItem.listener = new ButtonItem.ButtonListener()
				{
					@Override
					public void onClick(final ButtonItem instance)
					{
						// The picker opens at the value in iconState at click time, so it reflects
						// earlier edits from any page.
						ColorPicker.show(instance.context, null, customizer.iconState.metalBackgroundColor, new ColorPicker.OnColorSelectedListener()
							{
								@Override
								public void onColorSelected(final int color)
								{
									// Swatch and summary change before the drawable is replaced.
									// The summary shows the hex value only after a pick; before
									// that it shows the description string.
									backgroundItem.setIcon(new CheckerboardDrawable(color));
									backgroundItem.setSummary(UiHelper.colorToHex(color));
									updateIcon(customizer, new StateUpdater()
										{
											@Override
											public void apply(ImageView preview, MetalIconDrawable iconState)
											{
												iconState.metalBackgroundColor = color;
											}
										});
								}
							});
						
					}
				};
			group.items.add(backgroundItem);
			if (group.context != null) group.addItemView(backgroundItem);
			final CheckBoxItem invertBackgroundItem = new CheckBoxItem(getString(R.string.metallic_icon_background_inverse));
			invertBackgroundItem.setSummary(getString(R.string.metallic_icon_background_inverse_description));
			// The swatch is black when the inverse flag is set and white otherwise, so the item's
			// icon mirrors the checkbox.
			invertBackgroundItem.setIcon(new CheckerboardDrawable(customizer.iconState.metalBackgroundColorInverse ? Color.BLACK : Color.WHITE));
			invertBackgroundItem.setChecked(customizer.iconState.metalBackgroundColorInverse);
			invertBackgroundItem.listener = new CheckBoxItem.CheckListener()
				{
					@Override
					public void onChecked(CheckBoxItem instance, final boolean checked)
					{
						invertBackgroundItem.setIcon(new CheckerboardDrawable(checked ? Color.BLACK : Color.WHITE));
						updateIcon(customizer, new StateUpdater()
							{

								@Override
								public void apply(ImageView previewIcon, MetalIconDrawable iconState)
								{
									iconState.metalBackgroundColorInverse = checked;
								}
							});
					}
				};
			group.items.add(invertBackgroundItem);
			if (group.context != null) group.addItemView(invertBackgroundItem);
			final ButtonItem foregroundCircleItem = new ButtonItem(getString(R.string.metallic_icon_power_circle_color));
			foregroundCircleItem.setSummary(getString(R.string.metallic_icon_power_circle_color_description));
			// Index 1 of the gradient holds the color the user picked (see the listener below), so
			// the swatch and the picker show that color.
			foregroundCircleItem.setIcon(new CheckerboardDrawable(customizer.iconState.foregroundCircleGradient[1]));
			foregroundCircleItem.listener = new ButtonItem.ButtonListener()
				{
					@Override
					public void onClick(final ButtonItem instance)
					{
						ColorPicker.show(instance.context, null, customizer.iconState.foregroundCircleGradient[1], new ColorPicker.OnColorSelectedListener()
							{
								@Override
								public void onColorSelected(final int color)
								{
									foregroundCircleItem.setIcon(new CheckerboardDrawable(color));
									foregroundCircleItem.setSummary(UiHelper.colorToHex(color));
									updateIcon(customizer, new StateUpdater()
										{
											@Override
											public void apply(ImageView preview, MetalIconDrawable iconState)
											{
												// Builds a two-stop gradient: darkenColor(color,
												// 0.90f) first, then the picked color itself. So for
												// a picked color C, foregroundCircleGradient[1] is C
												// again the next time the picker opens. A new array
												// is assigned instead of writing into the old one,
												// so the drawable being replaced keeps its own
												// gradient.
												iconState.foregroundCircleGradient = new int[]{MetalIconDrawable.darkenColor(color, 0.90f), color};
											}
										});
								}
							});
					}
				};
			group.items.add(foregroundCircleItem);
			if (group.context != null) group.addItemView(foregroundCircleItem);
			final ButtonItem foregroundLineItem = new ButtonItem(getString(R.string.metallic_icon_power_line_color));
			foregroundLineItem.setSummary(getString(R.string.metallic_icon_power_line_color_description));
			foregroundLineItem.setIcon(new CheckerboardDrawable(customizer.iconState.foregroundLineGradient[1]));
			foregroundLineItem.listener = new ButtonItem.ButtonListener()
				{
					@Override
					public void onClick(final ButtonItem instance)
					{
						ColorPicker.show(instance.context, null, customizer.iconState.foregroundLineGradient[1], new ColorPicker.OnColorSelectedListener()
							{
								@Override
								public void onColorSelected(final int color)
								{
									foregroundLineItem.setIcon(new CheckerboardDrawable(color));
									foregroundLineItem.setSummary(UiHelper.colorToHex(color));
									updateIcon(customizer, new StateUpdater()
										{
											@Override
											public void apply(ImageView preview, MetalIconDrawable iconState)
											{
												// Same two-stop rule as the circle gradient, with
												// the picked color at index 1.
												iconState.foregroundLineGradient = new int[]{MetalIconDrawable.darkenColor(color, 0.90f), color};
											}
										});
								}
							});
					}
				};
			group.items.add(foregroundLineItem);
			if (group.context != null) group.addItemView(foregroundLineItem);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// The layout gives the frameContainer that onStart fills; the items can't be built
			// here because onStart rebuilds them each time.
			return inflater.inflate(R.layout.ig_panel_frame_container, container, false);
		}

		@Override
		public CharSequence getTitle(Resources res)
		{
			return res.getText(R.string.icon_type_metallic);
		}
	}
	/**
	 * Same build as the metallic page, but with two color items that edit backgroundColor and
	 * foregroundColor. It uses the default public constructor.
	 */
	public static class MaterialIconsFragment extends IconPageFragment
	{
		@Override
		public void onStart()
		{
			super.onStart();
			if(getView() == null)return;
			FrameLayout frameContainer = ((FrameLayout) getView().findViewById(R.id.frameContainer));
			Context context= frameContainer.getContext();
			Handler handler= new Handler(Looper.getMainLooper());
			frameContainer.removeAllViews();
			final View prefsContainer = LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs,null,false);
			final ScrollView scrollView = (ScrollView) prefsContainer.findViewById(R.id.ig_ui_scrollview);
			final LinearLayout container = (LinearLayout) scrollView.findViewById(R.id.ig_ui_container);
			frameContainer.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
			final ItemGroup group= new ItemGroup(true);
			group.context = context;
			group.handler = handler;
			group.groupView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.com_nordalin_android_igprefs_group, container, false);
			group.cardView = (CardView) group.groupView.findViewById(R.id.ig_ui_group);
			group.groupContainer = (LinearLayout) group.cardView.findViewById(R.id.ig_ui_group_container);
			for(Item item:group.items){
				group.addItemView(item);
			}
			container.addView(group.groupView);
			final ButtonItem backgroundItem = new ButtonItem(getString(R.string.material_icon_background));
			backgroundItem.setSummary(getString(R.string.material_icon_background_description));
			backgroundItem.setIcon(new CheckerboardDrawable(customizer.iconState.backgroundColor));
			backgroundItem.listener = new ButtonItem.ButtonListener()
				{
					@Override
					public void onClick(final ButtonItem instance)
					{
						ColorPicker.show(instance.context, null, customizer.iconState.backgroundColor, new ColorPicker.OnColorSelectedListener()
							{
								@Override
								public void onColorSelected(final int color)
								{
									backgroundItem.setIcon(new CheckerboardDrawable(color));
									backgroundItem.setSummary(UiHelper.colorToHex(color));
									updateIcon(customizer, new StateUpdater()
										{
											@Override
											public void apply(ImageView preview, MetalIconDrawable iconState)
											{
												iconState.backgroundColor = color;
											}
										});
								}
							});
					}
				};
			group.items.add(backgroundItem);
			if (group.context != null) group.addItemView(backgroundItem);
			final ButtonItem foregroundItem = new ButtonItem(getString(R.string.material_icon_foreground));
			foregroundItem.setSummary(getString(R.string.material_icon_foreground_description));
			foregroundItem.setIcon(new CheckerboardDrawable(customizer.iconState.foregroundColor));
			foregroundItem.listener = new ButtonItem.ButtonListener()
				{
					@Override
					public void onClick(final ButtonItem instance)
					{
						ColorPicker.show(instance.context, null, customizer.iconState.foregroundColor, new ColorPicker.OnColorSelectedListener()
							{
								@Override
								public void onColorSelected(final int color)
								{
									foregroundItem.setIcon(new CheckerboardDrawable(color));
									foregroundItem.setSummary(UiHelper.colorToHex(color));
									updateIcon(customizer, new StateUpdater()
										{
											@Override
											public void apply(ImageView preview, MetalIconDrawable iconState)
											{
												iconState.foregroundColor = color;
											}
										});
								}
							});
					}
				};
			group.items.add(foregroundItem);
			if (group.context != null) group.addItemView(foregroundItem);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.ig_panel_frame_container, container, false);
		}

		@Override
		public CharSequence getTitle(Resources res)
		{
			return res.getText(R.string.icon_type_material);
		}
		
	}
	/**
	 * Declared as an inner class so it can reach the activity's resources and the customizer
	 * through self.
	 */
	public class IconPagerAdapter extends FragmentPagerAdapter
	{
		public List<IconPageFragment> fragments= new ArrayList<>();
		public IconPagerAdapter(FragmentManager instance)
		{
			// 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the visible
			// page is resumed, while the other page can still be started and so still runs its
			// onStart build.
			super(instance, 1);
			// The order of these two entries sets the tab positions the constructor's switch and
			// initial selection rely on.
			fragments.add(new MetallicIconsFragment());
			fragments.add(new MaterialIconsFragment());
			for(IconPageFragment fragment:fragments){
				fragment.customizer = self;
			}
			// The pager reuses the pages the manager holds already, such as those it restored when
			// the activity was recreated, so they are given this customizer too.
			for(Fragment fragment:instance.getFragments()){
				if(fragment instanceof IconPageFragment)((IconPageFragment) fragment).customizer = self;
			}
		}
		@Override
		public CharSequence getPageTitle(int position)
		{
			return fragments.get(position).getTitle(activity.getResources());
		}
		
		@Override
		public int getCount()
		{
			return fragments.size();
		}
		@Override
		public Fragment getItem(int position)
		{
			// FragmentPagerAdapter calls this only when the manager has no fragment for the
			// position yet. Otherwise it reuses the one it has, which is why the constructor also
			// updates the manager's fragments.
			return fragments.get(position);
		}

	}
	/**
	 * Callback that edits the new drawable before it is shown. The preview it receives still
	 * displays the previous drawable.
	 */
	public interface StateUpdater
	{
		void apply(ImageView preview, MetalIconDrawable iconState);
	}
}
