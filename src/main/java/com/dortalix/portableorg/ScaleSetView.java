/*
 * Edits named presets of twelve values each, kept as a Gson-serialized TrackList in the default
 * SharedPreferences under "ScaleSetList". Choosing an entry in the dropdown copies its values onto
 * the PianoView2 table; the save button copies the table back into the current preset, and the add
 * flow swaps the dropdown for a name field with OK and cancel that appends a new preset. Indices
 * below 29 are the built-in presets seeded when the stored list is empty; they cannot be saved
 * over or deleted. Each save rewrites the whole list and rebuilds the dropdown adapter, and a seek
 * bar sets semitoneOffset in the range -9 to 9.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ScaleSetView extends ViewGroup implements Action{

	PianoView2 scaleTable;
	SeekBar offsetSeekBar;
	TextView offsetLabel;
	TextView titleLabel;
	DropdownTextView scaleSpinner;
	ImageButton saveButton;
	ImageButton addButton;
	EditText nameEditText;
	ImageButton okButton;
	ImageButton cancelButton;
	ImageButton deleteButton;
	

	Context context;
	/**
	 * Kept in -9..9; the seek bar holds it as progress 0..18.
	 */
	int semitoneOffset;
	/**
	 * Position in scaleSets of the selected preset; starts at 0 and is -1 after a delete.
	 */
	int selectedIndex;
	TrackList scaleSets;
	/**
	 * Preset that save and delete act on; null until a selection, an add, or after a delete.
	 */
	Track currentScale;
	public static ScaleSetView instance;
	String[] scaleNames;
	SharedPreferences prefs;
	String prefScaleKey = "PrefScaleIndex";
	boolean modified;

	public ScaleSetView(Context c)
	{
		super(c);

		context = c;
		instance = this;

		scaleTable = new PianoView2(c);
		offsetLabel = new TextView(c);
		offsetSeekBar = new SeekBar(c);
		titleLabel = new TextView(c);
		scaleSpinner = new DropdownTextView(c);
		saveButton = new ImageButton(c);
		addButton = new ImageButton(c);
		nameEditText = new EditText(c);
		okButton = new ImageButton(c);
		cancelButton = new ImageButton(c);
		deleteButton = new ImageButton(c);

		scaleTable.setListener(this);
		
		saveButton.setBackgroundResource(R.drawable.border_rounded);
		saveButton.setImageResource(android.R.drawable.ic_menu_save);
		okButton.setBackgroundResource(R.drawable.border_rounded);
		okButton.setImageResource(android.R.drawable.ic_menu_set_as);
		addButton.setBackgroundResource(R.drawable.border_rounded);
		addButton.setImageResource(android.R.drawable.ic_menu_add);
		cancelButton.setBackgroundResource(R.drawable.border_rounded);
		cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		deleteButton.setBackgroundResource(R.drawable.border_rounded);
		deleteButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);


		this.prefs = PreferenceManager.getDefaultSharedPreferences(c);

		Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		titleLabel.setText(c.getString(R.string.menu_settings));
		titleLabel.setTypeface(bold);
		titleLabel.setTextSize(12.0f);
		titleLabel.setGravity(Gravity.CENTER);
		offsetLabel.setTextColor(0xffffffff);
		
	    this.setBackgroundResource(R.drawable.bg_panel);

	    addView(scaleSpinner);
		addView(scaleTable);
		addView(offsetSeekBar);
		addView(offsetLabel);
		addView(saveButton);
		addView(addButton);
		addView(okButton);
		addView(nameEditText);
		addView(cancelButton);
		addView(deleteButton);

		okButton.setVisibility(GONE);
		nameEditText.setVisibility(GONE);
		cancelButton.setVisibility(GONE);

		nameEditText.setTextSize(12.0f);
		nameEditText.setPadding(0,0,0,0);

		// Progress 0..18 maps to offsets -9..9, so 9 is the neutral middle.
		offsetSeekBar.setMax(18);
		offsetSeekBar.setProgress(9);
		offsetLabel.setText("0/9");

		offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{



			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}



			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				
			}



			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				if(fromUser)
				{
					// Example: progress 12 gives offset 3, which is passed on to the table;
					// non-user changes only relabel.
					semitoneOffset = progress-9;
					
					scaleTable.setSelectedValue(semitoneOffset);
				}

				offsetLabel.setText(String.valueOf(semitoneOffset)+"/9");

			}});

		saveButton.setOnClickListener(new View.OnClickListener()
		{



			public void onClick(View v) 
			{
				// the first 29 entries are the built-in presets and stay read-only
				if(selectedIndex < 29) return;

				if(currentScale != null)
				{
					for(int i=0; i<12; i++)
					{
						// Each of the twelve keys is copied from the table into the selected
						// preset before the whole list is written.
						currentScale.setValue(i, scaleTable.getKeyCount(i));
						
					}
				}

				saveScaleSets();
			}
		});

		
		addButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				setEditMode(1);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Edit mode is left before validation, so an empty name returns to the dropdown
				// with only a toast and nothing is added.
				setEditMode(0);

				String s = nameEditText.getText().toString();

				if(s == null || s.length()==0)
				{
					Toast.makeText(context, "Please enter Scale Name", Toast.LENGTH_SHORT).show();

					return;
				}

				// Names are not checked for duplicates; a repeated name becomes another entry.
				Track t = new Track(s);

				for(int i=0; i<12; i++)
				{
					t.setValue(i, scaleTable.getKeyCount(i));
				}

				scaleSets.add(t);

				// New presets are appended, so with the 29 built-ins in place the first one lands
				// at index 29 and can be deleted.
				selectedIndex = scaleSets.size()-1;

				currentScale = t;
				
				deleteButton.setEnabled(selectedIndex >= 29 ? true : false);
				
				scaleSpinner.setText(s);
				
				saveScaleSets();

				return;
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				setEditMode(0);

				return;
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(currentScale != null)
				{
					// The spinner text is reset even when a built-in preset stays in the list;
					// after a removal no entry is selected, so the next pick of any entry loads it.
					if(selectedIndex >= 29)
					{
						
						scaleSets.remove(currentScale);
						currentScale = null;
						selectedIndex = -1;
						
					}
					scaleSpinner.setText(context.getString(R.string.SCALE));
					
				}
				
				// Runs even when nothing was removed, rewriting the list and rebuilding the
				// dropdown.
				saveScaleSets();	
			}
		});
		
		offsetLabel.setGravity(Gravity.CENTER);


		loadScaleSets();

		refreshScaleList();
	}

	/**
	 * Called by scaleTable, which registers this view as its listener; while a built-in or nothing
	 * is selected, the selection moves to entry 1 without loading its values, so the table keeps
	 * its keys.
	 */
	@Override
	public void perform()
	{
		if(selectedIndex < 29)
		{
			selectScale(1, false);
		}
	}
	
	String[] getScaleNames()
	{
		if(scaleSets==null) return null;

		return scaleSets.getNames();
	}


	/**
	 * Builds a fresh adapter from the current names on each call and wires picks to selectScale
	 * with apply set.
	 */
	public void refreshScaleList()
	{
		String[] scaleSets = getScaleNames();

		if(scaleSets == null) return;

		ArrayList<String> list = new ArrayList<String>(scaleSets.length);

		for(int i=0; i<scaleSets.length; i++)
		{
			list.add(scaleSets[i]);    
		}

		ArrayAdapter<String> adapter = new StringListAdapter(MainActivity.This, R.layout.dropdown_item, list);
		
		if(scaleSpinner == null) return;
		
		scaleSpinner.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.dropdown_item);
		scaleSpinner.setPadding(15, 5, 5, 5);

		scaleSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
				selectScale(position, true);
			}
		});


		if(scaleSpinner.getItemCount() > 0 && selectedIndex < scaleSpinner.getItemCount())
		{
			scaleSpinner.setSelectedIndex(selectedIndex);
		}


	}

	void loadScaleSets()
	{
		Gson gsonAdapter = new Gson();
		// With no stored list the default is an empty string, for which Gson returns null, so the
		// list is then created empty and seeded.
		String json = prefs.getString("ScaleSetList", "");


		scaleSets = gsonAdapter.fromJson(json, TrackList.class);


		if(scaleSets == null)
		{
			scaleSets = new TrackList();
		}

		// Seeding only happens for an empty list; the seeded entries are written to preferences on
		// the next save.
		if(scaleSets.size() == 0)
		{
			// The 29 entries added below occupy indices 0 to 28, which is why 29 is the read-only
			// threshold used elsewhere.
			Track t = null;

			t = new Track("-");
			scaleSets.add(t);
			
			t = new Track(context.getString(R.string.C_major));
			scaleSets.add(t);
			
			t = new Track(context.getString(R.string.F_major));
			t.setValueFor(Note.NOTE_B, -5);
			scaleSets.add(t);
			
			t = new Track(context.getString(R.string.Bb_major));
			t.setValueFor(Note.NOTE_B, -4);
			t.setValueFor(Note.NOTE_C, 4);
			scaleSets.add(t);
			
			
			t = new Track(context.getString(R.string.Eb_major));
			t.setValueFor(Note.NOTE_E, -4);
			t.setValueFor(Note.NOTE_F, 4);
			t.setValueFor(Note.NOTE_A, -4);
			t.setValueFor(Note.NOTE_B, -1);
			scaleSets.add(t);
			
			
			t = new Track(context.getString(R.string.Ab_major));
			t.setValueFor(Note.NOTE_E, -5);
			t.setValueFor(Note.NOTE_A, -5);
			t.setValueFor(Note.NOTE_B, -5);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_minor));
			t.setValueFor(Note.NOTE_Ad, 2);
			t.setValueFor(Note.NOTE_B, -2);
			scaleSets.add(t);


			t = new Track(context.getString(R.string.A_harmonic)); 
			t.setValueFor(Note.NOTE_Ad, 2);
			t.setValueFor(Note.NOTE_B, -3);
			t.setValueFor(Note.NOTE_A, -2);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_harmonic)); 
			t.setValueFor(Note.NOTE_Ad, 2);
			t.setValueFor(Note.NOTE_B, -3);
			t.setValueFor(Note.NOTE_F, 4);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.Eb_minor)); 
			t.setValueFor(Note.NOTE_Dd, 2);
			t.setValueFor(Note.NOTE_E, -3);
			t.setValueFor(Note.NOTE_B, -4);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.Cm7_LYDIAN)); 
			t.setValueFor(Note.NOTE_E, -5);
			t.setValueFor(Note.NOTE_A, -5);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_dorian)); 
			t.setValueFor(Note.NOTE_F, 3);
			t.setValueFor(Note.NOTE_Fd, -1);
			t.setValueFor(Note.NOTE_B, -1);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_natural_minor)); 
			t.setValueFor(Note.NOTE_Dd, 2);
			t.setValueFor(Note.NOTE_E, -3);
			t.setValueFor(Note.NOTE_G, -4);
			t.setValueFor(Note.NOTE_B, -4);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_jazz_pentatonic));
			scaleSets.add(t);

			t = new Track(context.getString(R.string.Bebop_minor));
			t.setValueFor(Note.NOTE_D, -4);
			t.setValueFor(Note.NOTE_B, -1);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_chromatic));
			t.setValueFor(Note.NOTE_E, -1);
			t.setValueFor(Note.NOTE_F, 1);
			t.setValueFor(Note.NOTE_B, -1);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_hungarian_minor));
			t.setValueFor(Note.NOTE_E, -4);
			t.setValueFor(Note.NOTE_F, 4);
			t.setValueFor(Note.NOTE_B, -1);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_spanish_phrygian));
			t.setValueFor(Note.NOTE_B, -5);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_harmonic_scale));
			t.setValueFor(Note.NOTE_G, 4);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_minor_lydian));
			t.setValueFor(Note.NOTE_C, 4);
			t.setValueFor(Note.NOTE_F, 4);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_minor_major));
			t.setValueFor(Note.NOTE_E, -4);
			t.setValueFor(Note.NOTE_F, 4);
			t.setValueFor(Note.NOTE_B, -1);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_phrygian_dominant));
			t.setValueFor(Note.NOTE_F, 5);
			scaleSets.add(t);
			
			t = new Track(context.getString(R.string.C_double_harmonic));
			t.setValueFor(Note.NOTE_F, 4);
			t.setValueFor(Note.NOTE_B, -1);
			scaleSets.add(t);
			
			t = new Track(context.getString(R.string.C_neapolitan_minor));
			t.setValueFor(Note.NOTE_C, 4);
			t.setValueFor(Note.NOTE_F, 4);
			t.setValueFor(Note.NOTE_B, -4);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_neapolitan_major));
			t.setValueFor(Note.NOTE_E, -4);
			t.setValueFor(Note.NOTE_F, 4);
			t.setValueFor(Note.NOTE_B, -1);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_hirajoshi));
			t.setValueFor(Note.NOTE_C, 4);
			t.setValueFor(Note.NOTE_B, -5);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_yo));
			t.setValueFor(Note.NOTE_C, 4);
			t.setValueFor(Note.NOTE_F, 1);
			t.setValueFor(Note.NOTE_G, 4);
			t.setValueFor(Note.NOTE_B, -4);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_iwato));
			t.setValueFor(Note.NOTE_C, 4);
			t.setValueFor(Note.NOTE_F, 4);
			t.setValueFor(Note.NOTE_B, -4);
			scaleSets.add(t);

			t = new Track(context.getString(R.string.C_in));
			t.setValueFor(Note.NOTE_C, 4);
			t.setValueFor(Note.NOTE_F, 1);
			t.setValueFor(Note.NOTE_G, 4);
			t.setValueFor(Note.NOTE_B, -4);
			scaleSets.add(t);			

		}



	}

	public void refreshTable()
	{
		scaleTable.resetKeys();
	}

	void saveScaleSets() 
	{
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();

		// commit writes synchronously, unlike the apply used in selectScale.
		String json = gson.toJson(scaleSets);
		editor.putString("ScaleSetList", json);
		editor.commit();

		refreshScaleList();
	}

	/**
	 * The caller must pass a valid position; the preset becomes current and its twelve values are
	 * pushed onto the table.
	 */
	public void applyScaleSet(int position)
	{
		currentScale = scaleSets.get(position);

		for(int i=0; i<12; i++)
		{
			scaleTable.setKeyValue(i, currentScale.getValue(i));
			
		}

		
	}


	/**
	 * Ignores positions past the end, and re-picking the current index returns early without
	 * reloading values. Otherwise the position is stored under prefScaleKey, the label updated and
	 * the popup closed.
	 */
	public void selectScale(int position, boolean apply)
	{
		scaleNames = getScaleNames();

		if(scaleNames != null && scaleNames.length > position)
		{
			if(selectedIndex == position) return;
			
			if(apply) applyScaleSet(position);

			selectedIndex = position;

			// The delete state follows the new selectedIndex.
			deleteButton.setEnabled(selectedIndex >= 29 ? true : false);

			String s = scaleNames[position];

			scaleSpinner.setText(s);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(prefScaleKey, position);
			editor.apply();

			if(!modified) modified = true;

			scaleSpinner.setSelectedIndex(position);	
			scaleSpinner.dismissPopup();
		}
		else
			scaleSpinner.dismissPopup();
	}

	public void setOffset(int offset)
	{
		semitoneOffset = offset;
		
		// Example: offset -3 sets progress 6 and the label "-3/9"; the seek bar listener then sees
		// a non-user change and only relabels.
		offsetSeekBar.setProgress(offset+9);
		
		offsetLabel.setText(String.valueOf(semitoneOffset)+"/9");
	}

	/**
	 * Mode 0 shows the dropdown, add and delete; any other value shows the name field, OK and
	 * cancel. The save button stays as it is.
	 */
	public void setEditMode(int mode)
	{
		if(mode == 0)
		{
			scaleSpinner.setVisibility(VISIBLE);
			nameEditText.setVisibility(GONE);
			cancelButton.setVisibility(GONE);
			okButton.setVisibility(GONE);	
			addButton.setVisibility(VISIBLE);
			deleteButton.setVisibility(VISIBLE);
			
		}
		else
		{
			scaleSpinner.setVisibility(GONE);
			nameEditText.setVisibility(VISIBLE);
			cancelButton.setVisibility(VISIBLE);
			okButton.setVisibility(VISIBLE);	
			addButton.setVisibility(GONE);
			deleteButton.setVisibility(GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if(!changed) return;

		int padding = 10;
		int w = right-left;
		int h = bottom-top;
		
		// Worked example with w=400, h=200: h14 = 50 and h34 = 150, so the top row holds the
		// dropdown from 10 to 240 and square buttons at 240, 290 and 340, the table spans y 50 to
		// 150 and the seek bar y 150 to 200.
		int h14 = h/4;
		int h34 = h*3/4;
		
		
		
		scaleSpinner.layout(padding, padding, w-h14*3-padding, h14);
		
		nameEditText.layout(padding, padding, w-h14*2-padding, h14);

		saveButton.layout(w-h14-padding, padding, w-padding, h14);

		// OK shares the save button's slot and cancel shares add's; they were added later, so they
		// draw on top while edit mode shows them.
		okButton.layout(w-h14-padding, padding, w-padding, h14);

		addButton.layout(w-h14*2-padding, padding, w-h14-padding, h14);
		cancelButton.layout(w-h14*2-padding, padding, w-h14-padding, h14);
		deleteButton.layout(w-h14*3-padding, padding, w-h14*2-padding, h14);
		
		
		scaleTable.layout(padding, h14, w-padding, h34);
		
		offsetSeekBar.layout(padding, h34, w-padding, h);
		
		// The label's right edge is w-h-padding, 190 in the example above, so it overlaps the left
		// part of the seek bar.
		offsetLabel.layout(padding, h34, w-h-padding, h);
		
		
	}

	
}
