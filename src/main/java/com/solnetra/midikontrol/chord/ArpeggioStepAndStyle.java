/*
 * A compound view inflated from a layout with two spinners. The step spinner offers none, 3, 4, 5
 * and 6; the style spinner lists every ordering of 0 to steps-1. Choosing a step count rebuilds
 * the style spinner and passes the count to stepListener through setVelocity. Choosing a style
 * passes its ordering as an int array to styleListener.setChordNotes. The constructor's context is
 * cast to FragmentActivity to load the font asset, so it must be an activity.
 */
package com.solnetra.midikontrol.chord;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solnetra.midikontrol.MusicUtil;
import com.solnetra.midikontrol.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArpeggioStepAndStyle extends LinearLayout {
	
	private Context context;
	private View container;
	private Spinner stepSpinner;
	private Spinner styleSpinner;

	OnVelocityChangeListener stepListener;
	OnChordNotesListener styleListener;
	
public ArpeggioStepAndStyle( Context context ) {
    super( context );
    this.context = context;
    setup();
}

public ArpeggioStepAndStyle( Context context, AttributeSet attrs ) {
    super( context, attrs );
    this.context = context;
    setup();
}

private void setup()
{
    LayoutInflater inflater = LayoutInflater.from( getContext() );
    inflater.inflate( R.layout.arpeggiator_steps_styles, this );

    container = findViewById( R.id.stepStyleChanger );
    applyTypeface();

    stepSpinner = container.findViewById( R.id.stepChangerSpinner );
    styleSpinner = container.findViewById( R.id.styleChangerSpinner );

    populateSteps();
    // Matches the step spinner's initial selection at index 1, which maps to 3 in stepValues.
    populateStyles( 3 );
}

private void populateStyles( int steps )
{
	final FragmentActivity activity = (FragmentActivity) context;
	final Typeface stdTypeface =
		Typeface.createFromAsset( activity.getAssets(), "fonts/Xolonium-Regular.otf" );
	
	// generate all permutations of 'steps'
	int [] elements = MusicUtil.rangeArray( 0, steps );
	final List<List<Integer>> permutations =
		MusicUtil.permutations( new ArrayList<List<Integer>>(), elements, 0 );
	
	// apply the font to both the closed view and the dropdown items
	ArrayAdapter<List<Integer>> adapter = new ArrayAdapter<List<Integer>>( context, R.layout.spinner_unopened, permutations ) {
		@Override
	    public View getDropDownView( int position, View convertView, ViewGroup parent ) {
	        View view = super.getDropDownView(position, convertView, parent);
	        ((TextView)view).setTypeface( stdTypeface );	        
	        return view;
	    }
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = super.getView( position, convertView, parent );
	        ((TextView)view).setTypeface( stdTypeface );	        
	        return view;
	    }
	};
	adapter.setDropDownViewResource( R.layout.spinner_dropdown_item );
	
	styleSpinner.setAdapter( adapter );
	styleSpinner.setBackgroundResource( R.drawable.icons_dropdown );
	// Each rebuild resets to the first ordering, which is the ascending one.
	styleSpinner.setSelection( 0 );

    styleSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
        public void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) {
        	if( styleListener != null ) {
        		// The permutations list captured here belongs to this rebuild, so pos indexes the
        		// same list the adapter shows.
        		styleListener.setChordNotes( MusicUtil.toIntArray( permutations.get( pos ) ) );
        	}
        }
        public void onNothingSelected( AdapterView<?> arg0 ) {}
    });
}

/**
 * Parallel to the labels in populateSteps: position 0 ("none") maps to 0, and the others to their
 * numbers.
 */
final List<Integer> stepValues = Arrays.asList( new Integer [] {0,3,4,5,6} );

private void populateSteps()
{
	final FragmentActivity activity = (FragmentActivity) context;
	final Typeface stdTypeface =
		Typeface.createFromAsset( activity.getAssets(), "fonts/Xolonium-Regular.otf" );

	String [] steps = new String [] { "none", "3", "4", "5", "6" };

	ArrayAdapter<String> adapter = new ArrayAdapter<String>( context, R.layout.spinner_unopened, steps ) {
		@Override
	    public View getDropDownView( int position, View convertView, ViewGroup parent ) {
	        View view = super.getDropDownView(position, convertView, parent);
	        ((TextView)view).setTypeface( stdTypeface );	        
	        return view;
	    }
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = super.getView( position, convertView, parent );
	        ((TextView)view).setTypeface( stdTypeface );	        
	        return view;
	    }
	};
	adapter.setDropDownViewResource( R.layout.spinner_dropdown_item );

	stepSpinner.setAdapter( adapter );
	stepSpinner.setBackgroundResource( R.drawable.icons_dropdown );
	stepSpinner.setSelection( 1 );

    stepSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
        public void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) {
        	// The styles are rebuilt before the listener hears of the change, so a style change
        	// that follows sees the new list.
        	populateStyles( stepValues.get( pos ) );
        	if( stepListener != null ) {
        		stepListener.setVelocity( stepValues.get( pos ) );
        	}
        }
        public void onNothingSelected( AdapterView<?> arg0 ) {}
    });
}

private void applyTypeface() {
    
    TextView stepsText = container.findViewById( R.id.stepsChangeText );
    TextView styleText = container.findViewById( R.id.styleChangeText );
    
    Typeface stdTypeface = Typeface.createFromAsset( ((FragmentActivity)context).getAssets(),
    		"fonts/Xolonium-Regular.otf" );
    
    stepsText.setTypeface( stdTypeface );
    styleText.setTypeface( stdTypeface );    
}

/**
 * Until a listener is set, step selections are not reported, though the styles still rebuild.
 */
public void setOnArpeggioStepChangedListener( OnVelocityChangeListener listener ) {
	stepListener = listener;
}

/**
 * A null listener means style selections only update the spinner.
 */
public void setOnArpeggioStyleChangedListener( OnChordNotesListener listener ) {
	styleListener = listener;
}

}
