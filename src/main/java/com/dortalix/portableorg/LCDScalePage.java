/*
 * Shows and edits a set of scales, each holding twelve values. A spinner picks a scale, the twelve
 * PianoScale keys hold its values, and a seek bar sets the selected key's offset from -9 to 9. The
 * whole ScaleSet is stored as Gson JSON under "ScaleSetList". When that list is empty it is seeded
 * with 29 built-in scales at indices 0 to 28, and only entries at 29 and above can be saved over
 * or deleted. selectScale loads a scale into the keys, saveScaleSet writes the set and rebuilds
 * the spinner, and setEditMode swaps the spinner and Add/Delete buttons for a name field with
 * Confirm and Cancel.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

public class LCDScalePage extends ViewGroup implements ScaleChangeListener {
    /**
     * Set to true on the first selectScale call that actually changes the index.
     */
    boolean hasSelected;
    PianoScale pianoScale;
    /**
     * Preference key under which selectScale writes the chosen index.
     */
    String prefKey = "PrefScaleIndex";
    /**
     * Last offset the user dragged on the seek bar, from -9 to 9; offsetLabel always shows this
     * value, not the seek bar position.
     */
    int pitchOffset = 0;
    Context context = null;
    TextView titleLabel = null;
    ImageButton saveButton = null;
    ImageButton addButton = null;
    ImageButton deleteButton = null;
    ImageButton confirmButton = null;
    ImageButton cancelButton = null;
    ScaleSet scaleSets = null;
    Scale currentScale = null;
    /**
     * Position in scaleSets.scales of the scale shown in the spinner, or -1 after a delete. It
     * starts at 0, so a first selectScale(0, ...) returns early without loading anything.
     */
    int selectedIndex = 0;
    SharedPreferences prefs = null;
    SSpinner scaleSpinner = null;
    EditText nameInput = null;
    /**
     * Cached by selectScale from getScaleNames on every call.
     */
    String[] scaleNames = null;
    SeekBar offsetBar = null;
    TextView offsetLabel = null;

    /**
     * Points at the most recently constructed page.
     */
    public static LCDScalePage instance = null;

    public LCDScalePage(Context context) {
        super(context);
        this.context = context;
        instance = this;
        this.pianoScale = new PianoScale(context);
        this.offsetLabel = new TextView(context);
        this.offsetBar = new SeekBar(context);
        this.titleLabel = new TextView(context);
        this.scaleSpinner = new SSpinner(context);
        this.saveButton = new ImageButton(context);
        this.addButton = new ImageButton(context);
        this.nameInput = new EditText(context);
        this.confirmButton = new ImageButton(context);
        this.cancelButton = new ImageButton(context);
        this.deleteButton = new ImageButton(context);
        // Gives each of the twelve keys a back-reference to this page; keys must hold at least
        // twelve entries.
        for (int i = 0; i < 12; i++) {
            this.pianoScale.keys[i].page = this;
        }
        this.saveButton.setBackgroundResource(R.drawable.btn);
        this.saveButton.setImageResource(android.R.drawable.ic_menu_save);
        this.confirmButton.setBackgroundResource(R.drawable.btn);
        this.confirmButton.setImageResource(android.R.drawable.ic_menu_set_as);
        this.addButton.setBackgroundResource(R.drawable.btn);
        this.addButton.setImageResource(android.R.drawable.ic_menu_add);
        this.cancelButton.setBackgroundResource(R.drawable.btn);
        this.cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        this.deleteButton.setBackgroundResource(R.drawable.btn);
        this.deleteButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        this.titleLabel.setText(context.getString(R.string.scales));
        this.titleLabel.setTypeface(typeface);
        this.titleLabel.setTextSize(12.0f);
        this.titleLabel.setGravity(Gravity.CENTER);
        this.offsetLabel.setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.backg);
        addView(this.scaleSpinner);
        addView(this.pianoScale);
        addView(this.offsetBar);
        addView(this.offsetLabel);
        addView(this.saveButton);
        addView(this.addButton);
        addView(this.confirmButton);
        addView(this.nameInput);
        addView(this.cancelButton);
        addView(this.deleteButton);
        // The edit-mode views start hidden, which matches the state setEditMode(0) produces.
        this.confirmButton.setVisibility(GONE);
        this.nameInput.setVisibility(GONE);
        this.cancelButton.setVisibility(GONE);
        this.nameInput.setTextSize(12.0f);
        this.nameInput.setPadding(0, 0, 0, 0);
        // A max of 18 centred at 9 gives offsets from -9 to 9, and the label starts at "0/9" to
        // match the centre position.
        this.offsetBar.setMax(18);
        this.offsetBar.setProgress(9);
        this.offsetLabel.setText("0/9");
        this.offsetBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change pitchOffset and the selected key. Programmatic
                // setProgress calls just redraw the label with the existing pitchOffset. Example:
                // dragging to 14 gives offset 5 and the label "5/9"; dragging to 0 gives -9.
                if (fromUser) {
                    int offset = progress - 9;
                    LCDScalePage.this.pitchOffset = offset;
                    PianoScaleKey selectedKey = LCDScalePage.this.pianoScale.selectedKey;
                    // With no key selected, only pitchOffset and the label change.
                    if (selectedKey != null) {
                        selectedKey.setValue(offset);
                    }
                }
                LCDScalePage.this.offsetLabel.setText(String.valueOf(LCDScalePage.this.pitchOffset) + "/9");
            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override // android.widget.SeekBar.OnSeekBarChangeListener
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // indices below 29 are the built-in scales, which are never saved over
                if (LCDScalePage.this.selectedIndex < 29) {
                    return;
                }
                // The key values are written into currentScale in place, so the list entry itself
                // carries them when the set is serialized.
                if (LCDScalePage.this.currentScale != null) {
                    for (int i = 0; i < 12; i++) {
                        LCDScalePage.this.currentScale.values[i] = LCDScalePage.this.pianoScale.keys[i].value;
                    }
                }
                LCDScalePage.this.saveScaleSet();
            }
        });
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                LCDScalePage.this.setEditMode(1);
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Edit mode is left before the name is checked, so an empty name still returns to
                // the normal view; it then shows a toast and adds nothing.
                LCDScalePage.this.setEditMode(0);
                String name = LCDScalePage.this.nameInput.getText().toString();
                if (name == null || name.length() == 0) {
                    Toast.makeText(LCDScalePage.this.context, "Please enter Scale Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new scale takes the twelve current key values and is appended at the end.
                // Example: with 29 built-ins and 2 user scales it lands at index 31, which becomes
                // selectedIndex.
                Scale scale = new Scale(name);
                for (int i = 0; i < 12; i++) {
                    scale.values[i] = LCDScalePage.this.pianoScale.keys[i].value;
                }
                LCDScalePage.this.scaleSets.scales.add(scale);
                LCDScalePage.this.selectedIndex = LCDScalePage.this.scaleSets.scales.size() - 1;
                LCDScalePage.this.currentScale = scale;
                // An appended scale normally sits at 29 or above, which enables Delete for it.
                LCDScalePage.this.deleteButton.setEnabled(LCDScalePage.this.selectedIndex >= 29);
                LCDScalePage.this.scaleSpinner.setText(name);
                LCDScalePage.this.saveScaleSet();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                LCDScalePage.this.setEditMode(0);
            }
        });
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // When a built-in scale is selected, nothing is removed; the spinner text is only
                // reset to the default name and the set is saved again.
                Scale scale = LCDScalePage.this.currentScale;
                if (scale != null) {
                    if (LCDScalePage.this.selectedIndex >= 29) {
                        // selectedIndex and currentScale are cleared, so the next pick of any
                        // position loads its scale.
                        LCDScalePage.this.scaleSets.scales.remove(scale);
                        LCDScalePage.this.selectedIndex = -1;
                        LCDScalePage.this.currentScale = null;
                    }
                    LCDScalePage.this.scaleSpinner.setText(LCDScalePage.this.context.getString(R.string.def_scale));
                }
                // Runs whether or not anything was removed, so the spinner is always rebuilt.
                LCDScalePage.this.saveScaleSet();
            }
        });
        this.offsetLabel.setGravity(Gravity.CENTER);
        // The null check below covers a missing or empty stored value as well as JSON that yields
        // no object.
        String json = this.prefs.getString("ScaleSetList", "");
        Gson gson = new Gson();
        this.scaleSets = gson.fromJson(json, ScaleSet.class);
        if (this.scaleSets == null) {
            this.scaleSets = new ScaleSet();
        }
        // Seeding happens only when the list is empty. After the first save the built-ins live in
        // the stored JSON, so their count and order must stay at 29 entries to keep the 29
        // boundary right.
        if (this.scaleSets.scales.size() == 0) {
            // The "-" placeholder takes index 0.
            Scale empty = new Scale("-");
            this.scaleSets.scales.add(empty);
            String plainName = this.context.getString(R.string.unaltered_scale);
            // The unaltered scale takes index 1, which is the one selectDefaultScale picks.
            Scale plain = new Scale(plainName);
            this.scaleSets.scales.add(plain);
            String shankarabharanamName = this.context.getString(R.string.Shankarabharanam);
            Scale shankarabharanam = new Scale(shankarabharanamName);
            shankarabharanam.put(12, -5);
            this.scaleSets.scales.add(shankarabharanam);
            Scale major = NoteNumberMapper.create(this.context.getString(R.string.Major), 12, -4, 1, 4);
            this.scaleSets.scales.add(major);
            Scale bluesMajor = NoteNumberMapper.create(this.context.getString(R.string.BluesMajor), 5, -4, 6, 4);
            bluesMajor.put(10, -4);
            bluesMajor.put(12, -1);
            this.scaleSets.scales.add(bluesMajor);
            Scale diminished = NoteNumberMapper.create(this.context.getString(R.string.Diminished), 5, -5, 10, -5);
            diminished.put(12, -5);
            this.scaleSets.scales.add(diminished);
            Scale naturalMinor = NoteNumberMapper.create(this.context.getString(R.string.NaturalMinor), 11, 2, 12, -2);
            this.scaleSets.scales.add(naturalMinor);
            Scale harmonicMinor = NoteNumberMapper.create(this.context.getString(R.string.HarmonicMinor), 11, 2, 12, -3);
            harmonicMinor.put(10, -2);
            this.scaleSets.scales.add(harmonicMinor);
            Scale melodicMinor = NoteNumberMapper.create(this.context.getString(R.string.MelodicMinor), 11, 2, 12, -3);
            melodicMinor.put(6, 4);
            this.scaleSets.scales.add(melodicMinor);
            Scale bluesMinor = NoteNumberMapper.create(this.context.getString(R.string.BluesMinor), 4, 2, 5, -3);
            bluesMinor.put(12, -4);
            this.scaleSets.scales.add(bluesMinor);
            Scale arabic = NoteNumberMapper.create(this.context.getString(R.string.Arabic), 5, -5, 10, -5);
            this.scaleSets.scales.add(arabic);
            Scale frenchAugmentedSixth = NoteNumberMapper.create(this.context.getString(R.string.FrenchAugmentedSixth), 6, 3, 7, -1);
            frenchAugmentedSixth.put(12, -1);
            this.scaleSets.scales.add(frenchAugmentedSixth);
            Scale romanian = NoteNumberMapper.create(this.context.getString(R.string.Romanian), 4, 2, 5, -3);
            romanian.put(8, -4);
            romanian.put(12, -4);
            this.scaleSets.scales.add(romanian);
            String greatMixolydeanName = this.context.getString(R.string.GreatMixolydean);
            Scale greatMixolydean = new Scale(greatMixolydeanName);
            this.scaleSets.scales.add(greatMixolydean);
            Scale spanish = NoteNumberMapper.create(this.context.getString(R.string.Spanish), 3, -4, 12, -1);
            this.scaleSets.scales.add(spanish);
            Scale greatHarmonicMinor = NoteNumberMapper.create(this.context.getString(R.string.GreatHarmonicMinor), 5, -1, 6, 1);
            greatHarmonicMinor.put(12, -1);
            this.scaleSets.scales.add(greatHarmonicMinor);
            Scale bluesMajor6 = NoteNumberMapper.create(this.context.getString(R.string.BluesMajor6), 5, -4, 6, 4);
            bluesMajor6.put(12, -1);
            this.scaleSets.scales.add(bluesMajor6);
            String augmentedName = this.context.getString(R.string.Augmented);
            Scale augmented = new Scale(augmentedName);
            augmented.put(12, -5);
            this.scaleSets.scales.add(augmented);
            String neopolitanName = this.context.getString(R.string.Neopolitan);
            Scale neopolitan = new Scale(neopolitanName);
            neopolitan.put(8, 4);
            this.scaleSets.scales.add(neopolitan);
            Scale ionian = NoteNumberMapper.create(this.context.getString(R.string.Ionian), 1, 4, 6, 4);
            this.scaleSets.scales.add(ionian);
            Scale bluesMajor5 = NoteNumberMapper.create(this.context.getString(R.string.BluesMajor5), 5, -4, 6, 4);
            bluesMajor5.put(12, -1);
            this.scaleSets.scales.add(bluesMajor5);
            String tangoName = this.context.getString(R.string.Tango);
            Scale tango = new Scale(tangoName);
            tango.put(6, 5);
            this.scaleSets.scales.add(tango);
            Scale spanish1 = NoteNumberMapper.create(this.context.getString(R.string.Spanish1), 6, 4, 12, -1);
            this.scaleSets.scales.add(spanish1);
            Scale dorian = NoteNumberMapper.create(this.context.getString(R.string.Dorian), 1, 4, 6, 4);
            dorian.put(12, -4);
            this.scaleSets.scales.add(dorian);
            Scale bluesMajor7 = NoteNumberMapper.create(this.context.getString(R.string.BluesMajor7), 5, -4, 6, 4);
            bluesMajor7.put(12, -1);
            this.scaleSets.scales.add(bluesMajor7);
            Scale phrygianDominant = NoteNumberMapper.create(this.context.getString(R.string.PhrygianDominant), 1, 4, 12, -5);
            this.scaleSets.scales.add(phrygianDominant);
            Scale discharge = NoteNumberMapper.create(this.context.getString(R.string.Discharge), 1, 4, 6, 1);
            discharge.put(8, 4);
            discharge.put(12, -4);
            this.scaleSets.scales.add(discharge);
            Scale phrygian = NoteNumberMapper.create(this.context.getString(R.string.Phrygian), 1, 4, 6, 4);
            phrygian.put(12, -4);
            this.scaleSets.scales.add(phrygian);
            Scale greatHijaz = NoteNumberMapper.create(this.context.getString(R.string.GreatHijaz), 1, 4, 6, 1);
            greatHijaz.put(8, 4);
            greatHijaz.put(12, -4);
            this.scaleSets.scales.add(greatHijaz);
        }
        // The spinner is built only after the list is loaded or seeded, so its positions match
        // list indices.
        refreshSpinner();
    }

    /**
     * Returns the names in list order, so a spinner position equals an index into
     * scaleSets.scales. Returns null only when there is no scale set.
     */
    String[] getScaleNames() {
        ScaleSet scaleSet = this.scaleSets;
        if (scaleSet == null) {
            return null;
        }
        String[] names = new String[scaleSet.scales.size()];
        Iterator<Scale> iterator = this.scaleSets.scales.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            names[i] = iterator.next().name;
            i++;
        }
        return names;
    }

    /**
     * Builds a fresh adapter from the current names on each call and rebinds the click listener.
     * It is called after every save, so added or deleted names show up at once.
     */
    public void refreshSpinner() {
        String[] scaleNames = getScaleNames();
        if (scaleNames == null) {
            return;
        }
        ArrayList<String> nameList = new ArrayList<>(scaleNames.length);
        for (int i = 0; i < scaleNames.length; i++) {
            nameList.add(scaleNames[i]);
        }
        // The adapter is built from MainActivity.This, not this page's context.
        ArrayAdapter<String> adapter = new StringListAdapter(MainActivity.This, R.layout.spinner_dropdown_item, nameList);
        if (this.scaleSpinner == null) {
            return;
        }
        this.scaleSpinner.adapter = adapter;
        this.scaleSpinner.popup.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        this.scaleSpinner.setPadding(15, 5, 5, 5);
        // A tap passes scaleChanged true, so the chosen scale's values are loaded into the keys.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LCDScalePage.this.selectScale(position, true);
            }
        };
        this.scaleSpinner.popup.setOnItemClickListener(onItemClickListener);
        // The popup selection is restored only when the list is non-empty and selectedIndex is
        // below the item count.
        if (this.scaleSpinner.adapter.getCount() <= 0 || this.selectedIndex >= this.scaleSpinner.adapter.getCount()) {
            return;
        }
        if (this.selectedIndex >= this.scaleSpinner.adapter.getCount()) {
            return;
        }
        this.scaleSpinner.popup.setSelection(this.selectedIndex);
    }

    /**
     * Acts only while a built-in scale (or nothing, at -1) is selected. It passes scaleChanged
     * false, so the key values and currentScale stay as they are; only the selection, spinner
     * name, stored index and Delete state change.
     */
    public void selectDefaultScale() {
        if (this.selectedIndex < 29) {
            selectScale(1, false);
        }
    }

    /**
     * commit writes synchronously before the spinner is rebuilt from the same list.
     */
    void saveScaleSet() {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putString("ScaleSetList", new Gson().toJson(this.scaleSets));
        edit.commit();
        refreshSpinner();
    }

    /**
     * An index at or beyond the name count only closes the popup. A valid index updates the
     * selection, spinner text, stored index and Delete state. Scale values are loaded into the
     * keys only when scaleChanged is true.
     */
    public void selectScale(int index, boolean scaleChanged) {
        this.scaleNames = getScaleNames();
        if (this.scaleNames != null && this.scaleNames.length > index) {
            // Picking the already selected index returns before anything is reloaded, so key edits
            // that were not saved survive reselection.
            if (this.selectedIndex == index) {
                return;
            }
            if (scaleChanged) {
                // The index was already checked against the name count, so get stays in range. The
                // twelve stored values are then pushed into the keys one by one.
                this.currentScale = this.scaleSets.scales.size() == 0 ? null : this.scaleSets.scales.get(index);
                for (int keyIndex = 0; keyIndex < 12; keyIndex++) {
                    this.pianoScale.keys[keyIndex].setValue(this.currentScale.values[keyIndex]);
                }
            }
            this.selectedIndex = index;
            // The Delete state follows the new selectedIndex.
            this.deleteButton.setEnabled(this.selectedIndex >= 29);
            String name = this.scaleNames[index];
            this.scaleSpinner.setText(name);
            // apply writes asynchronously, unlike the commit in saveScaleSet.
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putInt(this.prefKey, index);
            edit.apply();
            if (!this.hasSelected) {
                this.hasSelected = true;
            }
            if (index < this.scaleSpinner.adapter.getCount()) {
                this.scaleSpinner.popup.setSelection(index);
            }
            this.scaleSpinner.popup.dismiss();
            return;
        }
        this.scaleSpinner.popup.dismiss();
    }

    /**
     * Mode 0 shows the spinner with Add and Delete; any other value shows the name field with
     * Confirm and Cancel. The Save button is left visible in both modes.
     */
    public void setEditMode(int i) {
        if (i == 0) {
            this.scaleSpinner.setVisibility(VISIBLE);
            this.nameInput.setVisibility(GONE);
            this.cancelButton.setVisibility(GONE);
            this.confirmButton.setVisibility(GONE);
            this.addButton.setVisibility(VISIBLE);
            this.deleteButton.setVisibility(VISIBLE);
            return;
        }
        this.scaleSpinner.setVisibility(GONE);
        this.nameInput.setVisibility(VISIBLE);
        this.cancelButton.setVisibility(VISIBLE);
        this.confirmButton.setVisibility(VISIBLE);
        this.addButton.setVisibility(GONE);
        this.deleteButton.setVisibility(GONE);
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Skips the layout pass when the size has not changed.
        if (!changed) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        // The top row is a quarter of the height, and the seek bar row starts at three quarters.
        // Example: 400 by 200 gives rowHeight 50, sliderTop 150 and rightEdge 390, so Delete spans
        // 240 to 290, Add 290 to 340 and Save 340 to 390.
        int rowHeight = height / 4;
        int sliderTop = (height * 3) / 4;
        int rightEdge = width - 10;
        this.scaleSpinner.layout(10, 10, rightEdge - (rowHeight * 3), rowHeight);
        // The name field reaches into Delete's slot, and Cancel and Confirm share the slots of Add
        // and Save. This works because setEditMode never shows a view together with the view it
        // overlaps.
        this.nameInput.layout(10, 10, rightEdge - (rowHeight * 2), rowHeight);
        this.saveButton.layout(rightEdge - rowHeight, 10, rightEdge, rowHeight);
        this.confirmButton.layout(rightEdge - rowHeight, 10, rightEdge, rowHeight);
        this.addButton.layout(rightEdge - (rowHeight * 2), 10, rightEdge - rowHeight, rowHeight);
        this.cancelButton.layout(rightEdge - (rowHeight * 2), 10, rightEdge - rowHeight, rowHeight);
        this.deleteButton.layout(rightEdge - (rowHeight * 3), 10, rightEdge - (rowHeight * 2), rowHeight);
        this.pianoScale.layout(10, rowHeight, rightEdge, sliderTop);
        this.offsetBar.layout(10, sliderTop, rightEdge, height);
        // The label's right edge is width minus height minus 10; in the 400 by 200 example it ends
        // at 190, leaving the label over the bar's left part.
        this.offsetLabel.layout(10, sliderTop, (width - height) - 10, height);
    }
}
