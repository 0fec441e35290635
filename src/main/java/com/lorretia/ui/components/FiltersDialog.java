/*
 * Shows a full-screen dialog where the user picks product filters. A list of filter types sits on
 * one side, and the other side shows one of four panes: a price range seek bar, a checkable value
 * list, a color list or an availability checkbox. showDialog clones the caller's filters into a
 * working list and a backup list, marks the entries that were already applied, and opens on the
 * price pane. Each pane writes selection flags or price bounds into the working list. Apply sends
 * that list through done and appliedFilter to strip what is not chosen, then passes the result to
 * the caller's callback. Reset rebuilds the working list from the backup, so showDialog must run
 * before any pane or button is used.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.analytics.TrackingFeature;
import com.lorretia.entities.Filter;
import com.lorretia.entities.FilterValues;
import com.lorretia.ui.adapters.FilterColorAdapter;
import com.lorretia.ui.adapters.FilterCommonAdapter;
import com.lorretia.ui.adapters.FilterTypeListAdapter;
import com.lorretia.ui.callbacks.IClickCallback;
import com.lorretia.utils.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class FiltersDialog extends Dialog {

    private Activity activity;
    /**
     * mFilterList is the editable working copy and tempFilterList holds untouched clones for
     * reset. mAppliedfilterList is the caller's list of filters in force when the dialog opened.
     * resetFilterList and mCopyOfFilterList are rebuilt from scratch by reset and done.
     */
    private List<Filter> mFilterList, mAppliedfilterList,resetFilterList,mCopyOfFilterList;
    private ListView filterListView;
    private TextView applyBtn, resetBtn, minActualPriceView, maxActualPriceView,
    		minAppliedPriceView, maxAppliedPriceView,changedPriceView;
    private FilterTypeListAdapter filterTypeListAdapter;
    private Context mContext;
    private ViewGroup seekBar_layout;
    private String mCategoryId;

    /**
     * The actual bounds come from the first entry of the working list. An applied price of 0/0
     * means no price has been chosen in this session.
     */
    private Integer mMinActualPrice,mMaxActualPrice;
    private Integer mMinAppliedPrice=0, mMaxAppliedPrice=0;

    private RangeSeekBar<Integer> rangeSeekBar;
	private List<FilterValues> commonFilterValues;
	private List<FilterValues> colorFilterValue;
	private FilterCommonAdapter filterCommonAdapter;
	private FilterColorAdapter filterColorAdapter;
    private CheckBox avaliability_checkBox;
	private List<Filter> tempFilterList;
	
	/**
	 * These filter codes are compared case-insensitively everywhere. The availability filter's
	 * code "SF_INSTCK" is written inline instead.
	 */
	private final String PRICE_FILTER="SF_PRC",COLOR_FILTER="SF_CLR",RESET_FILTER="SF_RST";
	/**
	 * This flag is true once the seek bar has been built for the current session, so returning to
	 * the price row does not add a second bar. showDialog and reset clear it after removing the
	 * old bar.
	 */
	private boolean priceFilter;

    /**
     * Builds the views once. The filter lists stay null until showDialog fills them, so the list
     * click handlers must not fire before then.
     */
    public FiltersDialog(Context context, Activity activity) {
        super(context, android.R.style.Theme_Light);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = context;
        this.activity = activity;

        setCancelable(true);
        setContentView(R.layout.category_filters);

        filterListView = (ListView) findViewById(R.id.filter_list);
        applyBtn = (TextView) findViewById(R.id.filter_apply_btn);
        resetBtn = (TextView) findViewById(R.id.filter_reset_btn);

        // Back button
        ImageView backButton = (ImageView) findViewById(R.id.dialog_back_button);
        TextView titleTv = (TextView) findViewById(R.id.dialog_title_tv);
        titleTv.setText(context.getString(R.string.filter_label));

        // Closes without calling the callback. The next showDialog clones fresh lists, so edits
        // that were not applied do not carry over.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        filterTypeListAdapter = new FilterTypeListAdapter(mContext);
        filterListView.setAdapter(filterTypeListAdapter);
    }
	
	/**
	 * Back closes the dialog the same way the back button does, without applying anything.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
	

    /**
     * done clones the working list before trimming it, so the dialog's own state is unchanged. The
     * cast holds because showDialog always creates mFilterList as an ArrayList and reset only
     * clears and refills it.
     */
    private View.OnClickListener getApplyOnClickListener(final IClickCallback<List<Filter>> iClickCallback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iClickCallback.onClick(done((ArrayList<Filter>) mFilterList));
                dismiss();
            }
        };
    }

    /**
     * Restores defaults in place and keeps the dialog open. Nothing reaches the callback until
     * Apply is pressed.
     */
    private View.OnClickListener getResetOnClickListener(final IClickCallback<List<Filter>> iClickCallback) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
            }
        };
    }


    /**
     * Highlights the tapped row and tells the adapter which row is selected. It then chooses a
     * pane by the row's filter code, and any code other than price, color or availability falls
     * through to the common value list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            view.findViewById(R.id.filter_background).setBackgroundColor(Color.DKGRAY);

            filterTypeListAdapter.setSelectedPosition(index);

            if(mFilterList.get(index).getFilterCode().equalsIgnoreCase(PRICE_FILTER)){
	             priceFilter(index);
            }else if(mFilterList.get(index).getFilterCode().equalsIgnoreCase(COLOR_FILTER)){
	            colorFilter(index);
		     }else if(mFilterList.get(index).getFilterCode().equalsIgnoreCase("SF_INSTCK")){
		            avaliabilityFilter(index);
			 }else{
				 commonFilter(index);
			 }
           
        }
    };

    /**
     * Clones each filter twice, so edits never touch the caller's mainFilterList and reset always
     * has a pristine copy. The listeners are registered again on every call so they capture this
     * call's callback.
     */
    public void showDialog(IClickCallback<List<Filter>> iClickCallback, List<Filter> mainFilterList,
                           List<Filter> applyFilterList, String mCategoryId) {
        TrackingFeature.getInstance().sendViewEvent(activity, "FilterView");
        this.mCategoryId = mCategoryId;
        tempFilterList=new ArrayList<Filter>();
        mFilterList=new ArrayList<Filter>();
        for (Filter filter:mainFilterList) {
        	mFilterList.add(filter.getClone(filter));
        	tempFilterList.add(filter.getClone(filter));
        }
        mAppliedfilterList=applyFilterList;
               
        // Clearing the applied price to 0/0 stops bounds from an earlier session leaking in when
        // the applied list has no price entry.
        mMinAppliedPrice=0;
        mMaxAppliedPrice=0;
        if(seekBar_layout!=null){
        	// Removes the previous session's bar; without this a second seek bar would be stacked
        	// into the same layout.
        	seekBar_layout.removeView(rangeSeekBar);
        }
        priceFilter=false;
        // Setting up applied minimum and maximum price for price dialog
        for(int i=0;i<mAppliedfilterList.size();i++){
        	// The price entry keeps its minimum at value index 0 and its maximum at index 1. Each
        	// is parsed as a float and then truncated, so "499.99" becomes 499.
        	if(mAppliedfilterList.get(i).getFilterCode().equalsIgnoreCase(PRICE_FILTER)){
        		mMinAppliedPrice=(int) Float.parseFloat(mAppliedfilterList.get(i).getFilterValues().get(0).values);
        		mMaxAppliedPrice=(int) Float.parseFloat(mAppliedfilterList.get(i).getFilterValues().get(1).values);
        	}
        }        
        // Assumes the first working filter is the price filter and has at least two values. An
        // empty mainFilterList makes get(0) throw IndexOutOfBoundsException here.
        mMinActualPrice= (int) Float.parseFloat(mFilterList.get(0).getFilterValues().get(0).values);
        mMaxActualPrice= (int) Float.parseFloat(mFilterList.get(0).getFilterValues().get(1).values);
        
        // Setting up for the selection if applied filter available
        setFilterSelectedState();
        // Apply on item click of filter type list view
        filterListView.setOnItemClickListener(itemClickListener);
        
        applyBtn.setOnClickListener(getApplyOnClickListener(iClickCallback));
        resetBtn.setOnClickListener(getResetOnClickListener(iClickCallback));

        filterTypeListAdapter.setFilterList(mFilterList);
        filterTypeListAdapter.notifyDataSetChanged();
        filterTypeListAdapter.setSelectedPosition(0);
        filterListView.setSelection(0);

        // Opens on row 0. priceFilter only shows the price pane if that row's code is SF_PRC;
        // otherwise the panes keep whatever visibility they had.
        priceFilter(0);
        show();
    }
    
    /**
     * Shows only the availability pane. Ticking the checkbox sets the row's selected flag, which
     * isAvailabilitySelected later reads when Apply is pressed.
     */
    void avaliabilityFilter(final int position){
    	 findViewById(R.id.filter_price_layout).setVisibility(View.GONE);
         findViewById(R.id.filter_common_layout).setVisibility(View.GONE);
         findViewById(R.id.filter_color_layout).setVisibility(View.GONE);
         findViewById(R.id.filter_availability_layout).setVisibility(View.VISIBLE);
         
         List<FilterValues> filterCheckbox = null;
         if(!mAppliedfilterList.isEmpty()){
        	 filterCheckbox = getAppliedValues(mFilterList.get(position).getFilterCode());
         }
         
         avaliability_checkBox=(CheckBox)findViewById(R.id.hide_ofs_check);
         // The listener is attached before setChecked runs below, so that call fires it too. This
         // simply writes the same selected value back and refreshes the type list.
         avaliability_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(avaliability_checkBox.isChecked()){
					mFilterList.get(position).setSelected(true);
				}else{
					mFilterList.get(position).setSelected(false);
				}

				filterTypeListAdapter.setFilterList(mFilterList);
		        filterTypeListAdapter.notifyDataSetChanged();
			}
		});

         // The box follows the row's selected state, which setFilterSelectedState seeds from the
         // applied value and the listener keeps in step with the user's changes.
         if(mFilterList.get(position).isSelected()){
        	 mFilterList.get(position).setSelected(true);
        	 avaliability_checkBox.setChecked(true);
         }
         if(!mFilterList.get(position).isSelected()){
        	 mFilterList.get(position).setSelected(false);        
        	 avaliability_checkBox.setChecked(false);
       }

         filterTypeListAdapter.setFilterList(mFilterList);
        filterTypeListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Shows the common value list, backed by the row's own FilterValues list. Each tap therefore
     * toggles a flag directly inside the working filter.
     */
    void commonFilter(final int position){
    	findViewById(R.id.filter_price_layout).setVisibility(View.GONE);
        findViewById(R.id.filter_common_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.filter_color_layout).setVisibility(View.GONE);
        findViewById(R.id.filter_availability_layout).setVisibility(View.GONE);
        
        ListView commonListView= (ListView) findViewById(R.id.filter_common_listView);
        commonFilterValues=mFilterList.get(position).getFilterValues();
        
        filterCommonAdapter= new FilterCommonAdapter(mContext, commonFilterValues,mFilterList.get(position).getName());
        commonListView.setAdapter(filterCommonAdapter);

        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int index, long id) {
				if(commonFilterValues.get(index).isSelected()){
					commonFilterValues.get(index).setSelected(false);
				}else{
					commonFilterValues.get(index).setSelected(true);				
				}
				// Marks the row selected if any value is selected. The loop sets false for each
				// unselected value until it meets a selected one and breaks. For example, with
				// values [A off, B on], A sets false, then B sets true and stops. With no value
				// on, the row ends unselected.
				for(FilterValues value:commonFilterValues){
					if(value.isSelected()){
						mFilterList.get(position).setSelected(true);
				        filterTypeListAdapter.setFilterList(mFilterList);
				        filterTypeListAdapter.notifyDataSetChanged();
						break;
					}else{
						mFilterList.get(position).setSelected(false);
				        filterTypeListAdapter.setFilterList(mFilterList);
				        filterTypeListAdapter.notifyDataSetChanged();
					}
				}
				filterCommonAdapter.setSelectedPosition(commonFilterValues);
			}
		});
    }

    /**
     * Works like commonFilter, but uses the color layout and the color adapter. The row is
     * selected while at least one color is on.
     */
    void colorFilter(final int position){
    	findViewById(R.id.filter_price_layout).setVisibility(View.GONE);
         findViewById(R.id.filter_common_layout).setVisibility(View.GONE);
         findViewById(R.id.filter_color_layout).setVisibility(View.VISIBLE);
         findViewById(R.id.filter_availability_layout).setVisibility(View.GONE);

         ListView colorListView= (ListView) findViewById(R.id.filter_color_listView);
         colorFilterValue=mFilterList.get(position).getFilterValues();

         filterColorAdapter=new FilterColorAdapter(mContext, colorFilterValue, mFilterList.get(position).getName());
         colorListView.setAdapter(filterColorAdapter);
         colorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int index, long id) {
					if(colorFilterValue.get(index).isSelected()){
						colorFilterValue.get(index).setSelected(false);
					}else{
						colorFilterValue.get(index).setSelected(true);				
					}
					for(FilterValues value:colorFilterValue){
						if(value.isSelected()){
							mFilterList.get(position).setSelected(true);
					        filterTypeListAdapter.setFilterList(mFilterList);
					        filterTypeListAdapter.notifyDataSetChanged();
							break;
						}else{
							mFilterList.get(position).setSelected(false);
					        filterTypeListAdapter.setFilterList(mFilterList);
					        filterTypeListAdapter.notifyDataSetChanged();
						}
					}
					filterColorAdapter.setSelectedPosition(colorFilterValue);
				}
			});
    }
    
    /**
     * Returns the applied entry's own value list for the first code match, ignoring case, and not
     * a copy of it. If nothing matches, it returns a new empty list.
     */
    private List<FilterValues> getAppliedValues(String filterCode){
    	List<FilterValues> filterValues= new ArrayList<FilterValues>();
		for (int i = 0; i < mAppliedfilterList.size(); i++) {
			if(filterCode.equalsIgnoreCase(mAppliedfilterList.get(i).getFilterCode())){
				return mAppliedfilterList.get(i).getFilterValues();
			}
		}
    	return filterValues;
    }

    
    /**
     * Acts only when the row is the price filter. The seek bar is built on the first visit of each
     * session; later visits just show the pane holding the existing bar.
     */
    void priceFilter(final int position){
    	if(mFilterList.size()>0 && mFilterList.get(position).getFilterCode().equalsIgnoreCase(PRICE_FILTER)){
	    	findViewById(R.id.filter_price_layout).setVisibility(View.VISIBLE);
	        findViewById(R.id.filter_common_layout).setVisibility(View.GONE);
	        findViewById(R.id.filter_color_layout).setVisibility(View.GONE);
	        findViewById(R.id.filter_availability_layout).setVisibility(View.GONE);
	        
	        List<FilterValues> appliedFilterValues=new ArrayList<FilterValues>();
	        if(!mAppliedfilterList.isEmpty()){
	        	appliedFilterValues=getAppliedValues(mAppliedfilterList.get(position).getFilterCode());
	        	
	        }
            if(mFilterList.size()>0 && !priceFilter){
            	onPriceChanged(position,appliedFilterValues);
            }
	    }	        
    }
        
    
    /**
     * Fills the price labels and builds the seek bar. It shows the applied bounds when either one
     * is set, and the actual bounds otherwise. With actual 100–5000 and applied 0/0, the labels
     * show 100 and 5000.
     */
    void onPriceChanged(final int position,List<FilterValues> appliedFilterValues){
    	minAppliedPriceView = (TextView) findViewById(R.id.min_price);
        maxAppliedPriceView = (TextView) findViewById(R.id.max_price);
        minActualPriceView = (TextView) findViewById(R.id.fixed_min_price_label);
        maxActualPriceView = (TextView) findViewById(R.id.fixed_max_price_label);

        changedPriceView = (TextView) findViewById(R.id.changed_price);
                
        priceFilter=true;
        
	    if(mMinAppliedPrice>0 || mMaxAppliedPrice>0){
           minAppliedPriceView.setText(mMinAppliedPrice.toString());
           maxAppliedPriceView.setText(mMaxAppliedPrice.toString());
	    }
	    else{
	           minAppliedPriceView.setText(mMinActualPrice.toString());
	           maxAppliedPriceView.setText(mMaxActualPrice.toString());

	    }
	    // Clamps the displayed bounds to the actual range. With actual 100–5000 and applied
	    // 50–6000, the labels end up as 100 and 5000.
	    if(mMinActualPrice>mMinAppliedPrice){
			minAppliedPriceView.setText(mMinActualPrice.toString());
		}
		if(mMaxActualPrice<mMaxAppliedPrice){
			maxAppliedPriceView.setText(mMaxActualPrice.toString());
			
		}
           minActualPriceView.setText(mMinActualPrice.toString());
           maxActualPriceView.setText(mMaxActualPrice.toString());
           
           UiHelper.getInstance().applyRupeeFontBoldStyle(minAppliedPriceView);
           UiHelper.getInstance().applyRupeeFontBoldStyle(maxAppliedPriceView);
           UiHelper.getInstance().applyRupeeFontBoldStyle(minActualPriceView);
           UiHelper.getInstance().applyRupeeFontBoldStyle(maxActualPriceView);

           // Thumb steps depend on which ends of the range differ from the actual price range
           if(minAppliedPriceView.getText().toString().equalsIgnoreCase(minActualPriceView.getText().toString()) && 
               maxAppliedPriceView.getText().toString().equalsIgnoreCase(maxActualPriceView.getText().toString())){
	           // The four branches cover every pairing of equal and different label ends, so
	           // rangeSeekBar is always assigned. The comparison runs on label text after
	           // clamping, so an applied range clamped back to the actual bounds counts as equal.
	           rangeSeekBar = new RangeSeekBar<Integer>(mMinActualPrice,mMaxActualPrice,0,0, mContext,changedPriceView);

           }
           else if(!minAppliedPriceView.getText().toString().equalsIgnoreCase(minActualPriceView.getText().toString()) &&
               !maxAppliedPriceView.getText().toString().equalsIgnoreCase(maxActualPriceView.getText().toString())){
	           rangeSeekBar = new RangeSeekBar<Integer>(mMinActualPrice,mMaxActualPrice,100,100, mContext,changedPriceView);
           }
           else if(!minAppliedPriceView.getText().toString().equalsIgnoreCase(minActualPriceView.getText().toString())){
        	   rangeSeekBar = new RangeSeekBar<Integer>(mMinActualPrice,mMaxActualPrice,100,0, mContext,changedPriceView);
           }
           else if(!maxAppliedPriceView.getText().toString().equalsIgnoreCase(maxActualPriceView.getText().toString())){
        	   rangeSeekBar = new RangeSeekBar<Integer>(mMinActualPrice,mMaxActualPrice,0,100, mContext,changedPriceView);
           }

           // Each drag stores the new bounds in the applied fields that appliedFilter reads on
           // Apply.
           rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
	           @Override
	           public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
	        	   minAppliedPriceView.setText(minValue.toString());
	        	   maxAppliedPriceView.setText(maxValue.toString());
	        	   mMinAppliedPrice=minValue;
	        	   mMaxAppliedPrice=maxValue;
	        	   changedPriceView.setVisibility(View.INVISIBLE);
	               UiHelper.getInstance().applyRupeeFontBoldStyle(minAppliedPriceView);
	               UiHelper.getInstance().applyRupeeFontBoldStyle(maxAppliedPriceView);
	               // The first setFilterSelected and setSelected calls are overridden by the
	               // branch below. A range covering the whole actual range leaves the row
	               // unselected. For example, with actual 100–5000, dragging to 100–3000 fails the
	               // 5000 <= 3000 test, so the row becomes selected.
	               filterTypeListAdapter.setFilterSelected(0);
	               mFilterList.get(position).setSelected(true);
	               if(mMinActualPrice>=minValue && mMaxActualPrice<=maxValue){
	            	   mFilterList.get(position).setSelected(false);
	            	   filterTypeListAdapter.setFilterSelected(1);
	               }
	               else{
	            	   mFilterList.get(position).setSelected(true);
	            	   filterTypeListAdapter.setFilterSelected(0);
	               }
	               filterTypeListAdapter.setFilterList(mFilterList);
	               filterTypeListAdapter.notifyDataSetChanged();
	           }
	       });


           // The bar reference is kept so that showDialog and reset can remove it from this layout
           // later.
           seekBar_layout = (ViewGroup) findViewById(R.id.seekBar_layout);
           seekBar_layout.addView(rangeSeekBar);
           
    }
    
    /**
     * Rebuilds the working list from the backup clones, and builds a separate all-unselected list
     * that the adapter displays. Emptying the applied list means getAppliedValues finds nothing.
     */
    void reset(){
    	resetFilterList=new ArrayList<Filter>();
         
        mFilterList.clear();
        for (Filter filter:tempFilterList){
        	resetFilterList.add(filter.getClone(filter));
        	mFilterList.add(filter.getClone(filter));
        }
        
        for(int i=0;i<resetFilterList.size();i++){
        	resetFilterList.get(i).setSelected(false);
         }
        mAppliedfilterList=new ArrayList<Filter>();
        filterTypeListAdapter.setFilterList(resetFilterList);
        filterTypeListAdapter.notifyDataSetChanged();
        filterTypeListAdapter.setSelectedPosition(0);
        filterListView.setSelection(0);
        // Setting the applied price to the actual bounds makes appliedFilter drop the price entry
        // on Apply. Removing the bar and clearing the flag lets priceFilter(0) build a fresh
        // full-range bar.
        seekBar_layout.removeView(rangeSeekBar);
        priceFilter=false;
        mMinAppliedPrice=mMinActualPrice;
        mMaxAppliedPrice=mMaxActualPrice;
        priceFilter(0);
        CheckBox availCheckBox=(CheckBox)findViewById(R.id.hide_ofs_check);
        availCheckBox.setChecked(false);
        //To uncheck the values of common and color filters
        for(Filter filter:resetFilterList){
        	if(!filter.getFilterCode().equalsIgnoreCase(COLOR_FILTER) && !filter.getFilterCode().equalsIgnoreCase("SF_INSTCK") && 
        			!filter.getFilterCode().equalsIgnoreCase(PRICE_FILTER) && !filter.getFilterCode().equalsIgnoreCase(RESET_FILTER)){
        		for(FilterValues filterValue:filter.getFilterValues() ){
					if (filterValue.isSelected()) {
						filterValue.setSelected(false);
					} 					
				}
        	}
        	else if(filter.getFilterCode().equalsIgnoreCase(COLOR_FILTER)){
        		for(FilterValues filterValue:filter.getFilterValues() ){
					if (filterValue.isSelected()) {
						filterValue.setSelected(false);
					}
					if(filterValue.isNotApplied()){
						filterValue.setNotApplied(false);
					}
		       }
        	}
        }
    }

    /**
     * Trims a clone of the given list and returns it, even when empty. If any filters remain,
     * their display names are joined for tracking: names Brand and Size give ",Brand,Size", and
     * substring(1) turns that into "Brand,Size".
     */
    List<Filter> done(ArrayList<Filter> lastAppliedFilter) {
    	mCopyOfFilterList = new ArrayList<Filter>();
    	for (Filter filter:lastAppliedFilter) {
    		mCopyOfFilterList.add(filter.getClone(filter));
		}
    	
    	List<Filter> trackingFilter= appliedFilter(mCopyOfFilterList);
         
        //Setting Tracking map data
        if(trackingFilter.size()>0){
        	String fileterName="";
        	for (Filter filter : trackingFilter) {
        			fileterName=fileterName.concat(","+filter.getDisplayName());
			}
        	String commaRemoval=fileterName.substring(1);
        	GtmTracking.getInstance().trackFilter(commaRemoval);
        }
        
		return trackingFilter;
    }
     

    /**
     * Mutates the given list in place and returns it. After each removal, i or j is decremented so
     * the element that shifted into the removed slot is still checked.
     */
    List<Filter> appliedFilter(List<Filter> lastAppliedFilter){
		//Removing unselected values from filterValues
        for(int i=0; i<lastAppliedFilter.size(); i++) {
        	if(lastAppliedFilter.get(i).getFilterCode().equalsIgnoreCase("SF_INSTCK") || lastAppliedFilter.get(i).getFilterCode().equalsIgnoreCase(PRICE_FILTER)
        			|| lastAppliedFilter.get(i).getFilterCode().equalsIgnoreCase(RESET_FILTER)){
	        	if(lastAppliedFilter.get(i).getFilterCode().equalsIgnoreCase(PRICE_FILTER)){
	        		List<FilterValues> aplliedPriceValues=new ArrayList<FilterValues>();
		        	 if(!mAppliedfilterList.isEmpty()){
		        		 aplliedPriceValues=getAppliedValues(lastAppliedFilter.get(i).getFilterCode());
		        	 }
		        	 // Writes the applied bounds into values 0 and 1 when the range was narrowed.
		        	 // The entry is removed when it equals the actual range or is still 0/0, since
		        	 // then no price was chosen.
		        	 if(mMinActualPrice<mMinAppliedPrice || mMaxActualPrice>mMaxAppliedPrice){
			        	lastAppliedFilter.get(i).getFilterValues().get(0).setValues(mMinAppliedPrice.toString());
			        	lastAppliedFilter.get(i).getFilterValues().get(1).setValues(mMaxAppliedPrice.toString());
		        	}
		        	if(mMinActualPrice.intValue()==mMinAppliedPrice.intValue() && mMaxActualPrice.intValue()==mMaxAppliedPrice.intValue()){
						lastAppliedFilter.remove(i);								
						i--;
					}
		        	if(mMinAppliedPrice==0 && mMaxAppliedPrice==0 ){
		        		lastAppliedFilter.remove(i);								
		        		i--;
		        	}
	        	}
	        	else if(lastAppliedFilter.get(i).getFilterCode().equalsIgnoreCase("SF_INSTCK")){
	        		// A ticked availability box is sent as a single value "false", with any second
	        		// value removed. An unticked box is sent as "true". setFilterSelectedState
	        		// reads "true" back as an unselected row.
	        		if(isAvailabilitySelected()){
	        			if(lastAppliedFilter.get(i).getFilterValues().size()>1){
	        				lastAppliedFilter.get(i).getFilterValues().remove(1);
	        			}
	        			lastAppliedFilter.get(i).getFilterValues().get(0).setValues("false");
	        		}
	        		else{
	        			lastAppliedFilter.get(i).getFilterValues().get(0).setValues("true");
	        		}
	        	}
	        	else if(lastAppliedFilter.get(i).getFilterCode().equalsIgnoreCase(RESET_FILTER)){
	        		lastAppliedFilter.remove(i);
	        		i--;
	        	}
        	}
        	else{
        		// Drops each value that is not selected, and removes the whole filter once it has
        		// no values left. For example, [Red on, Blue off] becomes [Red], and [Blue off] is
        		// removed entirely.
        		List<FilterValues> filterValues=lastAppliedFilter.get(i).getFilterValues();
            	List<FilterValues> appliedFilterValues=new ArrayList<FilterValues>();
            	 if(!mAppliedfilterList.isEmpty()){
            		 appliedFilterValues=getAppliedValues(lastAppliedFilter.get(i).getFilterCode());
            	 }
            	
            	for(int j=0; j<filterValues.size(); j++){
            		if(!filterValues.get(j).isSelected()){
            			if(!appliedFilterValues.isEmpty() && isApplied(filterValues.get(j).values, appliedFilterValues) && filterValues.get(j).isSelected()){
            			}
            			else{	 
	            			filterValues.remove(j);
	            			if(filterValues.size()==0){
	            				lastAppliedFilter.remove(i);
	            				i--;
	            			}
	            			j--;        					
            			}        				
            		}
            	}
        	}
        }
        return lastAppliedFilter;
    }
    
    /**
     * Reads the selected flag of the first availability row in the working list, or returns false
     * if there is none.
     */
    private boolean isAvailabilitySelected(){
    	for(Filter filter:mFilterList){
    		if(filter.getFilterCode().equalsIgnoreCase("SF_INSTCK")){
    			return filter.isSelected();
    		}
    	}
    	return false;
    }

    /**
     * Tells whether a value string appears in the list, ignoring case.
     */
    private boolean isApplied(String appliedFilterName, List<FilterValues> filterValues){
		for(int i=0;i<filterValues.size();i++){
			if(appliedFilterName.equalsIgnoreCase(filterValues.get(i).values)){
				return true;
			}
		}
		return false;
	}

    
    /**
     * Matches working rows to applied filters by name, ignoring case, and marks those rows
     * selected. The exception is an availability entry whose first value is "true", which stays
     * unselected. Each working value whose string matches any applied value is then marked
     * selected.
     */
    private void setFilterSelectedState(){
    	for(int m=0;m<mFilterList.size();m++){
    		for(int k=0;k<mAppliedfilterList.size();k++){
    			if(mAppliedfilterList.get(k).getName().equalsIgnoreCase(mFilterList.get(m).getName())){
    				if(mAppliedfilterList.get(k).getFilterCode().equalsIgnoreCase("SF_INSTCK") && mAppliedfilterList.get(k).getFilterValues().get(0).values.equalsIgnoreCase("true")){
    					mFilterList.get(m).setSelected(false);
    				}
    				else{
    					mFilterList.get(m).setSelected(true);
    				}
    				for(int n=0;n<mAppliedfilterList.get(k).getFilterValues().size();n++){
    				for(int l=0;l<mFilterList.get(m).getFilterValues().size();l++){
    					if(mAppliedfilterList.get(k).getFilterValues().get(n).getValues().equalsIgnoreCase(mFilterList.get(m).getFilterValues().get(l).getValues())){
    						mFilterList.get(m).getFilterValues().get(l).setSelected(true);
    					}
    					}
                    }
    			}
    		}
    	}
    }
	/**
	 * Lets callers close the dialog through a plain method call.
	 */
	public void onDismiss() {
		dismiss();		
	}
}
