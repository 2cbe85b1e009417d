/*
 * Binds Measure objects to rows built from row_meas_list, one row per list entry. getView inflates
 * a row only when it is given no recycled view, and caches the child views in a ViewHolder stored
 * as the row's tag. For each field it shows the text, or hides the view when the field is empty.
 * Each group layout is hidden when all of its fields are empty. Glycemia and ww print as stored
 * when their value is whole, and otherwise with one decimal in the default locale.
 */
package pl.garlezo.diapp.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import pl.garlezo.diapp.R;
import pl.garlezo.diapp.models.Measure;

public class MeasListAdapter extends ArrayAdapter<Measure> {
	
   /**
    * Used to get the inflater and the string resources for the unit suffixes.
    */
   Context context;
   String tags;
   /**
    * The same list given to super, so the positions ArrayAdapter reports index it directly.
    */
   ArrayList<Measure> items;
  
   /**
    * textViewResourceId is only handed to super, because getView inflates row_meas_list itself.
    */
   public MeasListAdapter(Context context, int textViewResourceId, ArrayList<Measure> items) {
      super(context, textViewResourceId, items);
      this.items = items;
      this.context = context;
   }
  
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      
      View row = convertView;
      ViewHolder holder = null;
      
      // A null convertView means a fresh row whose children are looked up once. A recycled row
      // brings its holder back through getTag, so no further lookups are needed.
      if(row == null) {
         holder = new ViewHolder();
      
         LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         row = inflater.inflate(R.layout.row_meas_list, parent, false);
         
         holder.glycemia = (TextView)row.findViewById(R.id.meas_list_row_text_glycemia);
         
         holder.tags = (TextView)row.findViewById(R.id.meas_list_row_text_tags);
         holder.insulin = (TextView)row.findViewById(R.id.meas_list_row_text_insulin);
         holder.insulinKind = (TextView)row.findViewById(R.id.meas_list_row_text_insulin_kind);
         
         holder.kcal = (TextView)row.findViewById(R.id.meas_list_row_text_kcal);
         holder.ww = (TextView)row.findViewById(R.id.meas_list_row_text_ww);
         
         holder.category = (TextView)row.findViewById(R.id.meas_list_row_text_category);
         
         holder.time = (TextView)row.findViewById(R.id.meas_list_row_text_time);
         
         holder.layoutGlycemia = (LinearLayout)row.findViewById(R.id.meas_list_row_linear_layout_glycemia);
         holder.layoutInsulin = (LinearLayout)row.findViewById(R.id.meas_list_row_linear_layout_insulin);
         holder.layoutMeal = (LinearLayout)row.findViewById(R.id.meas_list_row_linear_layout_meal);
         holder.layoutCategory = (LinearLayout)row.findViewById(R.id.category_tags_container);
         
         row.setTag(holder);
      
      }
      else {
         holder = (ViewHolder)row.getTag();
      }
      
      // Every string field is checked with isEmpty, so each must be non-null for every measure
      // shown.
      Measure measure = items.get(position);
      
      if (!measure.glycemia.isEmpty()) {
          holder.glycemia.setVisibility(View.VISIBLE);
          
          // "110" and "110.0" are both whole and are shown exactly as stored. "5.46" is not whole
          // and becomes "5.5".
          float testValue = Float.parseFloat(measure.glycemia);
          if (testValue == (int) testValue) {
        	  holder.glycemia.setText(measure.glycemia);        	  
          } else {
        	  holder.glycemia.setText(String.format(Locale.getDefault(), "%.1f", testValue));
          }
      }
      else {
          holder.glycemia.setVisibility(View.GONE);
      }
      
      if(!measure.tags.isEmpty()) {
    	  holder.tags.setVisibility(View.VISIBLE);
         holder.tags.setText(measure.tags);
      } else {
          holder.tags.setVisibility(View.GONE);
      }
      if(!measure.insulin.isEmpty()) {
    	  holder.insulin.setVisibility(View.VISIBLE);
         holder.insulin.setText(measure.insulin);
      } else {
          holder.insulin.setVisibility(View.GONE);
      }
      if(!measure.insulinKind.isEmpty()) {
    	  holder.insulinKind.setVisibility(View.VISIBLE);
         holder.insulinKind.setText(measure.insulinKind);        
      } else {
          holder.insulinKind.setVisibility(View.GONE);
      }
      
      if(!measure.kcal.isEmpty()) {
    	  holder.kcal.setVisibility(View.VISIBLE);
         // The kcal text is shown as stored, followed by the localized kcal unit.
         holder.kcal.setText(measure.kcal + " " + context.getString(R.string.kcal));
       } else {
           holder.kcal.setVisibility(View.GONE);
       }
      if(!measure.ww.isEmpty()) {
    	  holder.ww.setVisibility(View.VISIBLE);
		  // Same whole-or-one-decimal rule as glycemia, followed by the ww unit string.
		  float testValue = Float.parseFloat(measure.ww);
		  if (testValue == (int) testValue) {
			  holder.ww.setText(measure.ww + " "+ context.getString(R.string.ww));
		  } else {
	    	  holder.ww.setText(String.format(Locale.getDefault(), "%.1f", testValue) + " " + context.getString(R.string.ww));
		  }
      } else {
          holder.ww.setVisibility(View.GONE);
      }
      if(!measure.category.isEmpty()) {
    	  holder.category.setVisibility(View.VISIBLE);
         holder.category.setText(measure.category);
      } else {
          holder.category.setVisibility(View.GONE);
      }
      // The time is shown only when both time and date are present.
      if(!measure.time.isEmpty() && !measure.date.isEmpty()) {
    	  holder.time.setVisibility(View.VISIBLE);
         holder.time.setText(measure.time);
      } else {
          holder.time.setVisibility(View.GONE);
      }
      
      // Group layouts follow their fields: category hides only when category and tags are both
      // empty, insulin when amount and kind are both empty, and meal when ww and kcal are both
      // empty.
      if (measure.glycemia.isEmpty()) {
    	  holder.layoutGlycemia.setVisibility(View.GONE);
      } else {
    	  holder.layoutGlycemia.setVisibility(View.VISIBLE);
      }
      
      if (measure.category.isEmpty() && measure.tags.isEmpty()) {
    	  holder.layoutCategory.setVisibility(View.GONE);
      } else {
    	  holder.layoutCategory.setVisibility(View.VISIBLE);
      }
      
      if (measure.insulin.isEmpty() && measure.insulinKind.isEmpty()) {
    	  holder.layoutInsulin.setVisibility(View.GONE);
      } else {
    	  holder.layoutInsulin.setVisibility(View.VISIBLE);
      }
      
      if (measure.ww.isEmpty() && measure.kcal.isEmpty()) {
    	  holder.layoutMeal.setVisibility(View.GONE);
      } else {
    	  holder.layoutMeal.setVisibility(View.VISIBLE);
      }
      return row;
   }
  
   /**
    * Holds a row's child views so that recycled rows skip findViewById.
    */
   private class ViewHolder {
      TextView glycemia;
      TextView tags;
      TextView insulin;
      TextView insulinKind;
      TextView kcal;
      TextView ww;
      TextView category;
      TextView time;
      LinearLayout layoutGlycemia;
      LinearLayout layoutInsulin;
      LinearLayout layoutMeal;
      LinearLayout layoutCategory;
   }
   
}
