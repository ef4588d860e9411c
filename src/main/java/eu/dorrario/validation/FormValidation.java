/*
 * Base for a form screen that validates a set of controls when a view is clicked, then hands over
 * to the subclass's onSubmit. The constructor calls setControlsToValidate and then registers a
 * listener on each control, which collects failures into formErrors. onClick clears the cache and
 * calls isValid. isValid runs every control, then focuses and scrolls to the first failing one and
 * shows its message in the summary view.
 */
package eu.dorrario.validation;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransScrollView;
import eu.dorrario.interfaces.IInstanceState;
import eu.dorrario.library.TransUtility;
import eu.dorrario.statistics.NorteTorStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public abstract class FormValidation implements View.OnClickListener, IInstanceState {
	
	protected abstract void onSubmit(View v);
	
	protected TransAcceptButton submit;
	protected Activity activity;
	/**
	 * Keyed by view id, so two controls that share an id keep only the last one put.
	 */
	protected SparseArray<IValidationControl> controlsToValidate = new SparseArray<IValidationControl>();
	protected TextView summaryValidationControl;
	private boolean isValid = false;
	
	/**
	 * When true, isValid returns the stored field instead of running the controls again; onClick
	 * clears it before each check.
	 */
	protected boolean cached = false;
	protected List<ValidationErrors> formErrors = new ArrayList<ValidationErrors>();
	
	public List<ValidationErrors> getFormErrors() 
	{
		return formErrors;
	}
	
	public boolean isValid()
	{
		boolean result = false;
		
		if(cached)
		{
			result = isValid;
		}
		else
		{
			// Cleared first because the constructor's listeners append to formErrors while each
			// control runs.
			formErrors.clear();
			result = true;
			int count = controlsToValidate.size();
			// Every control is run even after one fails, so each failing control gets its error
			// state and its own formErrors entry; the loop only ANDs the results.
			for(int i = 0; i < count; i++)
			{
				IValidationControl control = controlsToValidate.valueAt(i);
				boolean isValid = control.isValid();
				if(result && isValid)
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
			
			cached = true;
			
			if(result == false)
			{
				// Entries follow SparseArray order, which is ascending view id, so the first error
				// is the failing control with the lowest id, not necessarily the topmost one on
				// screen.
				if(formErrors.size() > 0)
				{
					if(formErrors.get(0).getControl().isFocused() == false)
					{
						formErrors.get(0).getControl().requestFocus();
					}
					scrollTo(formErrors.get(0).getControl());
					
					if(summaryValidationControl != null)
					{
						summaryValidationControl.setText(formErrors.get(0).getMessage());
						summaryValidationControl.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		return result;
	}
	
	protected abstract void setControlsToValidate();
	
	public FormValidation(Activity activity)
	{
		this.activity = activity;
		// This runs before the subclass's own field initialisers, so it can rely only on activity
		// and the fields of this class.
		setControlsToValidate();
		int count = controlsToValidate.size();
		for(int i = 0; i < count; i++){
			IValidationControl control = controlsToValidate.valueAt(i);
			control.addOnValidationListener(new IOnValidationListener()
			{
	
				@Override
				public void onValidationSuccess(Object sender, ValidationEventArgs e) {}
	
				@Override
				public void onValidationFail(Object sender, ValidationEventArgs e) {
					// The sender is cast to View; ValidatoinControl reports failures with its
					// owning control as the sender.
					formErrors.add(new ValidationErrors((View) sender, e.getMessage()));
				}
				
			});
		}
	}
    	
	/**
	 * Depth-first walk that puts each validation control found under parent, and parent itself,
	 * into list by id.
	 */
	protected final void findControlsToValidate(ViewGroup parent, SparseArray<IValidationControl> list)
	{
		for(int i=0; i< parent.getChildCount(); i++){
			View child = parent.getChildAt(i);
			if(child instanceof ViewGroup){
				findControlsToValidate((ViewGroup)child, list);
			}
			if(child instanceof IValidationControl)
				list.put(child.getId(), (IValidationControl)child);
		}
		if(parent instanceof IValidationControl)
		{
			list.put(parent.getId(), (IValidationControl)parent);
		}
	}
	
	public TextView getSummaryValidationControl()
	{
		TextView result = null;
		
		// The summary view id comes from the submit button, so there is no summary view until a
		// TransAcceptButton has been clicked.
		if(submit == null)
		{
			result = null;
		}
		else
		{
			final int summaryId = submit.getSummaryValidaionResourceId();
			result = (TextView) activity.findViewById(summaryId);
		}
		
		return result;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(activity != null)
		{
			NorteTorStatistics.addButtonClickEvent(activity, TransUtility.getResourceIdName(v.getId()));
		}
		
		if(submit == null)
		{
			// The first TransAcceptButton clicked becomes submit and stays so for later clicks.
			if(v instanceof TransAcceptButton)
			{
				submit = (TransAcceptButton) v;
				summaryValidationControl = getSummaryValidationControl();
			}
		}
		
		// While the submit button shows its loading state, a click neither validates nor calls
		// onSubmit.
		if(submit == null || !submit.isLoading())
		{
			cached = false;
			isValid = isValid();

			if(isValid == true)
			{
				if(summaryValidationControl != null)
				{
					summaryValidationControl.setVisibility(View.GONE);
				}
			}

			// Called whether or not the form is valid; submit is null when no TransAcceptButton
			// has been clicked yet.
			onSubmit(submit);
		}
	}
	
	protected TransScrollView scrollView;
	
	protected final void scrollTo(View v)
	{
		if(scrollView != null)
		{
			if(v != null)
			{
				scrollView.scrollToDeepChild(v);
			}
		}
	}

	protected class HideProgressTimerTask extends TimerTask
	{
		@Override
		public void run() 
		{
			// A TimerTask runs off the UI thread, so the loading state is cleared by posting to
			// the activity's UI thread.
			activity.runOnUiThread(new Runnable()
			{

				@Override
				public void run() 
				{
					if(submit != null)
					{
						submit.disableLoadingState();
					}
				}
				
			});
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		
	}
}
