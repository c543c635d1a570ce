/*
 * Builds a chord-sequencing screen. Three spinners pick chord family, key and scale mode, and
 * these label a row of seven palette buttons. Tapping a palette button appends a song chord button
 * to a 9 by 4 grid. Song chord buttons call back here to play their notes together or as an
 * arpeggio timed by the bpm seek bar, and to send note-offs through the application's MIDI sender
 * on the active channel. The song list can be serialized to an app-private directory and reloaded,
 * with saving, opening and most spinner choices gated behind a purchase check. Views are looked up
 * in onCreateView, wired in onActivityCreated and released in onDestroyView.
 */
package com.solnetra.midikontrol.chord;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MainActivity;
import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;
import com.solnetra.midikontrol.TheApplication;
import com.solnetra.midikontrol.midi.MidiCommander;
import com.solnetra.midikontrol.partials.OctaveChangeListener;
import com.solnetra.midikontrol.partials.OctaveChanger;
import com.solnetra.midikontrol.spinner.ItemSpinnerAdapter;
import com.solnetra.midikontrol.spinner.SpinnerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChordFragment extends Fragment implements
        OnPaletteChordClickListener,
        OnSongChordListener,
        OctaveChangeListener,
        OnVelocityChangeListener,
        OnChordNotesListener,
        OnBpmChangeListener{
    /**
     * Shared by every arpeggio runnable. It is set by onNotesStopped and cleared by
     * onArpeggioStep.
     */
    private boolean stopRequested = false;
    /**
     * Tempo in beats per minute that sets the arpeggio step delay; setBpm replaces it with the
     * passed value plus 45.
     */
    private int bpm = 80;
    private View rootView;
    // Container Activity must implement this interface
    public interface OnFragmentInteractionListener {

    }
    private FragmentActivity activity;
    /**
     * The three adapters are static, so all instances share them and each setup call replaces the
     * adapter of the previous instance.
     */
    private static ItemSpinnerAdapter chordGroupAdapter;
    private static ItemSpinnerAdapter keyAdapter;
    private static ItemSpinnerAdapter scaleModeAdapter;
    private MidiCommander chordPlayer;
    private Spinner chordGroupSpinner,
                    keySpinner,
                    scaleModeSpinner,
                    stepChangerSpinner;
    private GridLayout chordPaletteGrid;
    private PopupMenu popupMenu;
    private Button saveSongButton,openSongButton;
    private GridLayout songChordsGrid;
    private LinearLayout bpmFrame;
    private PaletteChordButton [] paletteChords;
    private ArrayList<SongChordButton> songChords;
    private OctaveChanger octaveChanger;
    private ArpeggioStepAndStyle arpeggioControl;
    /**
     * songChordWidth and songChordHeight stay 0 until the song grid's first layout pass.
     * nextSongSlot counts the song chord views placed in the grid and must equal
     * songChords.size(), because the sizing code looks up the newest view by that index.
     */
    private int songChordWidth,songChordHeight,nextSongSlot;
    private BpmSeekBar bpmSeekBar;
    private TextView bpmValueText;
    private Typeface typeface;

    /**
     * Needs typeface, loaded in onActivityCreated, and bpmValueText, found in onCreateView, so it
     * runs as the last step of setupViews.
     */
    private void applyTypeface(){
        TextView familyText = rootView.findViewById(R.id.familyText),
                keyText = rootView.findViewById(R.id.keyText),
                modeText = rootView.findViewById(R.id.modeText),
                paletteText = rootView.findViewById(R.id.paletteText),
                bpmText = rootView.findViewById(R.id.bpmText),
                saveSongText = rootView.findViewById(R.id.saveSongText),
                openSongText = rootView.findViewById(R.id.openSongText);

        familyText.setTypeface(this.typeface);
        keyText.setTypeface(this.typeface);
        modeText.setTypeface(this.typeface);
        paletteText.setTypeface(this.typeface);
        bpmText.setTypeface(this.typeface);
        saveSongText.setTypeface(this.typeface);
        openSongText.setTypeface(this.typeface);
        this.bpmValueText.setTypeface(this.typeface);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // clearSongChords uses songChordsGrid and songChords, so it has to run before those fields
        // are nulled below.
        clearSongChords();
        // Detaching the listeners keeps the octave and arpeggio controls from calling back into
        // this fragment after its views are gone.
        octaveChanger.setOctaveChangeListener(null);
        arpeggioControl.setOnArpeggioStepChangedListener(null);
        arpeggioControl.setOnArpeggioStyleChangedListener(null);
        songChordsGrid.removeAllViews();
        chordPaletteGrid.removeAllViews();
        // Nulling the fields lets the null checks in the layout listeners skip work once the view
        // is destroyed.
        rootView = null;
        activity =  null;
        chordPlayer = null;
        chordGroupSpinner = null;
        keySpinner = null;
        scaleModeSpinner = null;
        stepChangerSpinner = null;
        chordPaletteGrid = null;
        popupMenu  = null;
        saveSongButton = null;
        openSongButton = null;
        songChordsGrid = null;
        bpmFrame = null;
        paletteChords = null;
        songChords = null;
        octaveChanger = null;
        arpeggioControl = null;
        bpmSeekBar  = null;
        bpmValueText = null;
        typeface = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only view lookups happen here; wiring that needs the activity, the MIDI sender and the
        // typeface waits for onActivityCreated.
        this.rootView =  inflater.inflate(R.layout.fragment_chord, container, false);

        this.chordGroupSpinner = this.rootView.findViewById(R.id.chordGroupSpinner);
        this.keySpinner = this.rootView.findViewById(R.id.keySpinner);
        this.scaleModeSpinner = this.rootView.findViewById(R.id.scaleModeSpinner);
        this.chordPaletteGrid = this.rootView.findViewById(R.id.chordPaletteGrid);
        this.songChordsGrid = this.rootView.findViewById(R.id.songChordsGrid);

        /*
           Add listener to OctaveChangerSelector
         */
        octaveChanger = this.rootView.findViewById(R.id.octaveChangerSelector);
        this.octaveChanger.setOctaveChangeListener(this);
        /*
          Add listener to ArpeggioStepAndStyle
         */
            this.arpeggioControl = this.rootView.findViewById(R.id.arpeggioStepAndStyle);
        this.arpeggioControl.setOnArpeggioStepChangedListener(this);
        this.arpeggioControl.setOnArpeggioStyleChangedListener(this);

        this.stepChangerSpinner = this.rootView.findViewById(R.id.stepChangerSpinner);
        this.bpmFrame = this.rootView.findViewById(R.id.bpmChangerFrame);
        this.bpmValueText = this.rootView.findViewById(R.id.bpmValueTv);
        this.saveSongButton = this.rootView.findViewById(R.id.saveSongBtn);
        this.openSongButton = this.rootView.findViewById(R.id.openSongBtn);

        return  this.rootView;
    }


    /**
     * Maps a family label to one of five chord tables and returns the row at degree. For example
     * "Ninth" gives mode 2 and ninthChords.get(degree). A label other than the five listed leaves
     * mode at -1, which falls to majorTriads, the same table "Triad" selects.
     */
    public List<String> getChordNotes(String family, int degree){
        int mode = -1;
        switch(family){
            case "Triad":
                mode = 0;
                break;
            case "Seventh":
                mode = 1;
                break;
            case "Ninth":
                mode = 2;
                break;
            case "Sus2":
                mode = 3;
                break;
            case "Sus4":
                mode = 4;
                break;
        }
        List<List<String>> chordList;
        switch (mode){
            case 1:
                chordList = ChordTables.seventhChords;
                break;
            case 2:
                chordList = ChordTables.ninthChords;
                break;
            case 3:
                chordList = ChordTables.sus2Chords;
                break;
            case 4:
                chordList = ChordTables.sus4Chords;
                break;
            default:
                chordList = ChordTables.majorTriads;
        }
        return  chordList.get(degree);
    }

    /**
     * Set notes on all palette chords
     */
    @Override
    public void setChordNotes(int[] notes){
        // The same array is assigned to every palette button.
        for(int i=0; i < this.paletteChords.length;i++){
            this.paletteChords[i].notes = notes;
        }
    }

    @Override
    public void setVelocity(int value){
        for(int i=0; i < this.paletteChords.length;i++){
            this.paletteChords[i].noteCount = value;
        }
    }

    @Override
    public void onOctaveChange(int octave){
        for(int i=0; i < this.paletteChords.length;i++){
            this.paletteChords[i].setOctave(octave);
        }
    }

    /**
     * Set bpm value and update text label
     */
    @Override
    public void setBpm(int bpm){
        // The stored tempo is the passed value plus 45, so a value of 35 gives 80, and that result
        // is what the label shows.
        this.bpm = bpm + 45;
        this.bpmValueText.setText(String.valueOf(this.bpm));
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement OnFragmentInteractionListener throws a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * The click handler checks the purchase state on the hosting MainActivity first, then refuses
     * an empty song, and only then opens the filename dialog.
     */
    public void setupSaveButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity a = (MainActivity)v.getContext();
                if(!a.isPurchased()){
                    a.showUpgradeDialog();
                }else{
                    if(songChords.isEmpty()){
                        Toast.makeText(getContext(),"Nothing to Save", Toast.LENGTH_SHORT).show();
                    } else {
                        showSaveDialog();
                    }
                }
            }
        });
    }

    @Override
    public void onPaletteChordClicked(PaletteChordButton b) {
        // Capacity is rows times columns, 4 × 9 = 36 slots as set in setupSongGrid; a click when
        // every slot is used only shows a toast.
        if (this.nextSongSlot >= this.songChordsGrid.getRowCount() * this.songChordsGrid.getColumnCount() ) {
            Toast.makeText(getContext(), "no more empty chord slots", Toast.LENGTH_SHORT).show();
        } else {
            SongChordButton scb = new SongChordButton(getContext(), this.nextSongSlot, b);
            scb.setOnSongChordButtonClickedListener(this);
            this.songChords.add(scb);
            this.songChordsGrid.addView(scb);

            // Layout params exist only after addView, so sizing follows it. The 5 px margins on
            // each side plus the size from the song grid's layout listener fill one cell.
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) this.songChords.get(this.nextSongSlot).getLayoutParams();
            params.width = this.songChordWidth;
            params.height = this.songChordHeight;
            // Set the margins
            params.setMargins(5, 5, 5, 5);
            this.songChords.get(this.nextSongSlot).setLayoutParams(params);

            this.nextSongSlot++;
        }
    }

    @Override
    public void onSongChordRemoved(SongChordButton v) {
        // Rebuilding the grid from the list places every remaining chord again in order and
        // recounts nextSongSlot from 0, so chords after the removed one each move up a slot.
        this.songChords.remove(v);
        this.songChordsGrid.removeAllViews();
        this.nextSongSlot = 0;
        for (SongChordButton scc : this.songChords) {
            this.songChordsGrid.addView(scc);
            // songChords.get(nextSongSlot) is the same view as scc here, because the loop and the
            // counter advance together from 0.
            GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) this.songChords.get(this.nextSongSlot).getLayoutParams();
            gridLayoutParams.width = this.songChordWidth;
            gridLayoutParams.height = this.songChordHeight;
            gridLayoutParams.setMargins(5, 5, 5, 5);
            this.songChords.get(this.nextSongSlot).setLayoutParams(gridLayoutParams);
            this.nextSongSlot++;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        this.activity = this.getActivity();
        // The MIDI sender comes from the application object rather than being created here.
        this.chordPlayer = ((TheApplication)this.activity.getApplication()).getMidiSender();
        // The typeface is loaded before setupViews because applyTypeface, the last step of
        // setupViews, uses it.
        this.typeface  = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Xolonium-Regular.otf");
        this.setupViews();
    }

    /**
     * Only appends to songChords from the serialized ChordData list. It neither clears the list
     * nor adds views, so the caller clears first and calls renderSongChords afterwards.
     */
    public void loadSong(String filename){
        ArrayList<ChordData> songChordDataList = new ArrayList<ChordData>();
        try {
            File dir = this.activity.getApplicationContext().getDir(this.savedSongsDir,Context.MODE_PRIVATE);
            File file = new File(dir, filename);
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream ois = new ObjectInputStream(fis);
            songChordDataList = (ArrayList<ChordData>) ois.readObject();
            ois.close();
            fis.close();
        } catch (IOException | ClassNotFoundException e) {
            return;
        }
        for(ChordData ccd : songChordDataList){
            SongChordButton scb = new SongChordButton(this.getContext(), ccd);
            scb.setOnSongChordButtonClickedListener(this);
            this.songChords.add(scb);
        }
    }

    @Override
    public void onNotesStopped(int[] stopNotes){
        // Sets the flag that every running arpeggio runnable checks; on its next step such a
        // runnable sends note-offs for all its notes and stops rescheduling.
        this.stopRequested = true;
        int channel =  ((TheApplication)this.activity.getApplication()).activeChannel;
        for(int note : stopNotes){
            // Note-offs go out with velocity 127 on the channel that is active at the moment of
            // the stop.
            this.chordPlayer.sendNoteOff(channel,note,127);
        }
    }

    /**
     * Plays the notes one at a time through a Handler on the calling thread's looper. Each step
     * turns off the previous note and turns on the current one. The runnable does nothing once
     * step reaches notes.length, so the last note keeps sounding after one pass until
     * onNotesStopped or a later arpeggio's first step turns it off. An empty array plays nothing.
     */
    public void playArpeggio(final int[] notes, final int velocity){
        Handler handler = new Handler();
        // The channel is read once, so the whole arpeggio stays on the channel that was active
        // when it started.
        final int channel = ((TheApplication)this.activity.getApplication()).activeChannel;
        handler.post(new Runnable() {
            int step = 0;
            @Override
            public void run() {
                if(step < notes.length){
                    int prevIndex = step - 1;
                    // The first step has no previous note, so it turns off the last note instead,
                    // which ends that note if an earlier pass left it sounding.
                    if(prevIndex == -1){
                        prevIndex = notes.length - 1;
                    }
                    chordPlayer.sendNoteOff(channel,notes[prevIndex],velocity);
                    chordPlayer.sendNoteOn(channel,notes[step],velocity);
                    step++;
                    // The flag is checked after this step's note-on, so a stop still lets one more
                    // note start before note-offs go out for all notes.
                    if(stopRequested){
                        for(int i = 0; i < notes.length; i++){
                            chordPlayer.sendNoteOff(channel,notes[i],velocity);
                        }
                    }else{
                        // The delay divides one beat by the note count, so one pass lasts one
                        // beat: at 80 bpm with 4 notes, 60000 / 320 = 187 ms per step.
                        handler.postDelayed(this, 60000/(bpm * notes.length));
                    }
                }
            }
        });
    }

    @Override
    public void onArpeggioStep(int[] notes, boolean arpeggiate, int velocity){
        // Clearing the shared flag first keeps a stop from an earlier chord from cutting this one
        // off; it also lets any arpeggio that is still running keep going.
        this.stopRequested = false;
        if(arpeggiate){
            playArpeggio(notes,velocity);
        }else{
            playChord(notes,velocity);
        }
    }

    /**
     * All note-ons go out at once and no note-off is sent here; the notes sound until
     * onNotesStopped.
     */
    public void playChord(int[] notes, int velocity){
        int channel = ((TheApplication)this.activity.getApplication()).activeChannel;
        for(int note : notes){
            this.chordPlayer.sendNoteOn(channel,note,velocity);
        }
    }

    public void saveSong(String filename) {
        try {
            final List<ChordData> chordDataList = new ArrayList<ChordData>();
            for (SongChordButton song : this.songChords) {
                // Only the serializable portion of each button is written, in slot order.
                chordDataList.add(song.getSerializablePortion());
            }
            File file;
            // This is the same private directory that loadSong and getSavedSongFiles reach through
            // savedSongsDir.
            File dir = this.activity.getApplicationContext().getDir("savedArpeggios", Context.MODE_PRIVATE);
            file = new File(dir, filename);
            // A file that already has this name is overwritten.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(chordDataList);
            oos.flush();
            oos.close();
            Toast.makeText(getContext(), "File Saved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            String message = "Error:" + e.getMessage();
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the three spinner labels and gives each palette button a note name and a chord symbol.
     * The scale mode index picks both the interval list from SCALE_DEGREES and, passed as degree,
     * the row of the chord table.
     */
    public void updateChordFromSelection() {
        String rootNoteName = ((SpinnerItem) keySpinner.getSelectedItem()).getLabel();
        int rootIndex = MusicUtil.indexOfItem(MusicUtil.CHROMATIC_NAMES,rootNoteName);
        String scaleMode = ((SpinnerItem) scaleModeSpinner.getSelectedItem()).getLabel();
        int degree_index = MusicUtil.indexOfItem(MusicUtil.SCALE_NAMES,scaleMode);
        List<Integer> scaleDegrees = MusicUtil.SCALE_DEGREES.get(degree_index);
        String chordFamilyName = ((SpinnerItem) chordGroupSpinner.getSelectedItem()).getLabel();
        List<String> scaleNotes = getChordNotes(chordFamilyName,degree_index);
        for (int I = 0; I < MusicUtil.NATURAL_NOTES.length; I++) {
            int flatFactor = 0;
            if (scaleNotes.get(I).indexOf("-") > 0) {
                String note_type = scaleNotes.get(I).substring(scaleNotes.get(I).length() - 1);
                // assume a flat or sharp type
                if (note_type =="b") {
                    flatFactor = -1;
                }
                if (note_type == "#") {
                    flatFactor = 1;
                }
            }
            // The semitone offset from the root wraps around the octave: a root index of 9 with a
            // scale degree of 5 and a flatFactor of 0 gives 14 % 12 = 2.
            int current_note = (rootIndex + scaleDegrees.get(I) + flatFactor) % 12;
            // The text before the first '-' of the table entry becomes the second label.
            this.paletteChords[I].setLabels(MusicUtil.CHROMATIC_NAMES[current_note], scaleNotes.get(I).split("-")[0]);
        }
    }

    /**
     * Resetting nextSongSlot together with the list keeps the slot count equal to the list size.
     */
    public void clearSongChords(){
        this.songChordsGrid.removeAllViews();
        this.songChords.clear();
        this.nextSongSlot = 0;
    }

    /**
     * Assumes nextSongSlot is 0 on entry, as clearSongChords leaves it, because the counter
     * doubles as the list index for each view's layout params.
     */
    public void renderSongChords(){
        for(SongChordButton scb : this.songChords){
            this.songChordsGrid.addView(scb);
            GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) this.songChords.get(this.nextSongSlot).getLayoutParams();
            gridLayoutParams.width = this.songChordWidth;
            gridLayoutParams.height = this.songChordHeight;
            gridLayoutParams.setMargins(5, 5, 5, 5);
            this.songChords.get(this.nextSongSlot).setLayoutParams(gridLayoutParams);
            this.nextSongSlot++;
        }
    }

    public File[] getSavedSongFiles() {
        File dir = this.activity.getApplicationContext().getDir(this.savedSongsDir, Context.MODE_PRIVATE);
        return dir.listFiles();
    }

    ArrayList<SpinnerItem> chordGroupItems,
            keyItems,
            scaleModeItems;
    /**
     * Name of the app-private directory that holds saved songs.
     */
    private String savedSongsDir = "savedArpeggios";

    /**
     * The seek bar is created in code and inserted at child index 1 of bpmFrame; its tempo changes
     * reach this fragment through setBpm.
     */
    public void setupBpmSeekBar(){
        this.bpmSeekBar = new BpmSeekBar(this.getContext());
        this.bpmSeekBar.setOnBPMSeekbarChangeListener(this);
        this.bpmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        this.bpmFrame.addView(this.bpmSeekBar,1);
    }

    public void setupChordGroupSpinner(){
        this.chordGroupItems = new ArrayList<>();
        // Only the first chord type is marked unlocked; the selection listener below gates every
        // position above 0 behind the purchase check.
        for (int Ix = 0; Ix < MusicUtil.CHORD_TYPES.length; Ix++) {
            boolean unlocked = false;
            if(Ix < 1){
                unlocked  = true;
            }
            SpinnerItem si = new SpinnerItem(MusicUtil.CHORD_TYPES[Ix],unlocked);
            this.chordGroupItems.add(si);
        }
        this.chordGroupAdapter = new ItemSpinnerAdapter(this.chordGroupItems, this.activity, this.activity);
        this.chordGroupSpinner.setAdapter(this.chordGroupAdapter);
        this.chordGroupSpinner.setBackgroundResource(R.drawable.icons_dropdown);
        this.chordGroupSpinner.setSelection(0);
        this.chordGroupSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MainActivity a = (MainActivity) view.getContext();
                int I  = position;
                // Without a purchase, picking any family except the first shows the upgrade dialog
                // and leaves the palette labels unchanged.
                if (!a.isPurchased() && I > 0) {
                    a.showUpgradeDialog();
                }else{
                    updateChordFromSelection();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setupChordPalette(){
        // Spinner positions 0 to 4 map to step values 0, 3, 4, 5 and 6, and the chosen value is
        // passed to every palette button.
        int stepChangerValue = Arrays.asList(0,3,4,5,6).get(this.stepChangerSpinner.getSelectedItemPosition());
        this.chordPaletteGrid.setColumnCount(7);
        this.chordPaletteGrid.setRowCount(1);
        // One row of seven buttons; updateChordFromSelection indexes this array for each entry of
        // NATURAL_NOTES.
        this.paletteChords = new PaletteChordButton[7];
        for (int r = 0; r < 1; r++) {
            for (int c = 0; c < 7; c++) {
                int index = r * 7 + c;
                // Each button's starting octave is taken from the application's touchPadCount.
                int octave = ((TheApplication)this.activity.getApplication()).touchPadCount;
                PaletteChordButton pcb = new PaletteChordButton(this.getContext(),index,octave,stepChangerValue);
                pcb.setOnPaletteChordButtonClickedListener(this);
                this.paletteChords[index] = pcb;
                this.chordPaletteGrid.addView(pcb);
            }
        }

        // The listener is never removed, so the sizes are recomputed on every layout pass; the
        // null check covers passes after onDestroyView.
        this.chordPaletteGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (chordPaletteGrid != null) {
                            int gridWidth = chordPaletteGrid.getWidth();
                            int gridHeight = chordPaletteGrid.getHeight();

                            int numColumns = chordPaletteGrid.getColumnCount();
                            int numRows = chordPaletteGrid.getRowCount();

                            int cellWidth = gridWidth / numColumns;
                            int cellHeight = gridHeight / numRows;
                            for (int r = 0; r < numRows; r++) {
                                for (int c = 0; c < numColumns; c++) {
                                    int index = r * numColumns + c;
                                    GridLayout.LayoutParams param = (GridLayout.LayoutParams) paletteChords[index].getLayoutParams();
                                    // Subtracting 6 leaves room for the 3 px margins on both
                                    // sides: a 700 px wide grid gives 100 px cells and 94 px
                                    // buttons.
                                    param.width = cellWidth - 6;
                                    param.height = cellHeight - 6;
                                    param.setMargins(3, 3, 3, 3);
                                    paletteChords[index].setLayoutParams(param);
                                }
                            }
                        }
                    }
                });
    }

    public void setupKeySpinner(){
        this.keyItems = new ArrayList<>();
        // Only the first key is marked unlocked in the adapter, yet this selection listener makes
        // no purchase check and applies any key.
        for(int I = 0; I < MusicUtil.CHROMATIC_NAMES.length; I++) {
            boolean unlocked = false;
            if(I < 1){
                unlocked = true;
            }
            SpinnerItem si  = new SpinnerItem(MusicUtil.CHROMATIC_NAMES[I],unlocked);
            this.keyItems.add(si);
        }
        this.keyAdapter = new ItemSpinnerAdapter(this.keyItems, this.activity, this.activity);

        this.keySpinner.setAdapter(this.keyAdapter);
        this.keySpinner.setBackgroundResource(R.drawable.icons_dropdown);
        this.keySpinner.setSelection(0);
        this.keySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    updateChordFromSelection();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setupOpenButton(){
        this.openSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity a = (MainActivity)v.getContext();
                if (!a.isPurchased()) {
                    a.showUpgradeDialog();
                }else{
                    File[] files = getSavedSongFiles();
                    if(files.length == 0) {
                        Toast.makeText(getContext(), "No arpeggios saved !", Toast.LENGTH_SHORT).show();
                    } else {
                        // The themed wrapper styles the popup with MyPopupMenu.
                        ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.MyPopupMenu );
                        popupMenu = new PopupMenu(ctw, v);
                        // Menu entries are the bare file names, which the click handler passes
                        // back to loadSong.
                        for (File file : files) {
                            popupMenu.getMenu().add(file.getName());
                        }
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                String activatedFile = item.getTitle().toString();
                                // Clear, load and render must run in this order: loadSong only
                                // appends to the list, and renderSongChords expects nextSongSlot
                                // to start at 0.
                                clearSongChords();
                                loadSong(activatedFile);
                                renderSongChords();
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                }
            }
        });
    }

    public void setupScaleModeSpinner(){
        this.scaleModeItems = new ArrayList<>();
        for(int I = 0; I < MusicUtil.SCALE_NAMES.length; I++) {
            boolean unlocked = false;
            // The first two scale modes are unlocked; the listener gates every position above 1
            // without a purchase.
            if(I < 2){
                unlocked = true;
            }
            SpinnerItem si  = new SpinnerItem(MusicUtil.SCALE_NAMES[I],unlocked);
            this.scaleModeItems.add(si);
        }
        this.scaleModeAdapter = new ItemSpinnerAdapter(this.scaleModeItems, this.activity, this.activity);

        this.scaleModeSpinner.setAdapter(this.scaleModeAdapter);
        this.scaleModeSpinner.setBackgroundResource(R.drawable.icons_dropdown);
        this.scaleModeSpinner.setSelection(0);
        this.scaleModeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MainActivity a = (MainActivity) view.getContext();
                int I  = position;
                if (!a.isPurchased() && I > 1) {
                    a.showUpgradeDialog();
                }else{
                    updateChordFromSelection();
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void setupSongGrid(){
        // 9 columns by 4 rows gives the 36 slots that onPaletteChordClicked allows.
        this.songChordsGrid.setColumnCount(9);
        this.songChordsGrid.setRowCount(4);
        this.songChords = new ArrayList<SongChordButton>();
        this.songChordsGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (songChordsGrid != null) {
                            int gridWidth = songChordsGrid.getWidth();
                            int gridHeight = songChordsGrid.getHeight();

                            int numColumns = songChordsGrid.getColumnCount();
                            int numRows = songChordsGrid.getRowCount();

                            // Each chord is 10 px smaller than its cell to fit the 5 px margins on
                            // each side, so a 900 px wide grid gives 100 px cells and 90 px
                            // chords. Chords already placed keep the size they were given when
                            // added.
                            songChordWidth = gridWidth / numColumns - 10;
                            songChordHeight = gridHeight / numRows - 10;
                            // The seek bar is 200 px wide and 3.2 song-chord heights tall.
                            int newBpmSeekbarHeight =  (int) (songChordHeight * 3.2);
                            LinearLayout.LayoutParams bpmParams=  new LinearLayout.LayoutParams( 200,newBpmSeekbarHeight);
                            bpmSeekBar.setLayoutParams(bpmParams);
                        }
                    }
                });
    }

    /**
     * setupBpmSeekBar precedes setupSongGrid, whose layout listener resizes the seek bar.
     * setupSongGrid creates songChords, which the save and open handlers use.
     */
    public void setupViews(){
        this.setupBpmSeekBar();
        this.setupChordGroupSpinner();
        this.setupKeySpinner();
        this.setupScaleModeSpinner();
        this.setupChordPalette();
        this. setupSongGrid();
        this.setupSaveButton(this.saveSongButton);
        this.setupOpenButton();
        this.applyTypeface();
    }

    /**
     * A blank name keeps the dialog open and shows a toast; otherwise the song is saved under that
     * name and the dialog closes.
     */
    public void showSaveDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.save_file_name_dialog, null);

        final EditText fileNameField = view.findViewById(R.id.saveAsFileEditText);
        Button btnSubmit = view.findViewById(R.id.buttonSubmit);
        Button btnClose = view.findViewById(R.id.buttonCancel);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fileNameBody = fileNameField.getText().toString();
                if(fileNameBody.isEmpty()){
                    Toast.makeText(getContext(), "Must specify a filename", Toast.LENGTH_SHORT).show();
                } else {
                    saveSong(fileNameBody);
                    alertDialog.dismiss();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
    }
}
