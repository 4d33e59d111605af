/*
 * Shows one calculation as a list of input rows, each with a number field and a segmented group of
 * unit radio buttons, under a header holding the question. Typing and unit choices write straight
 * into the calculation's inputs, through a ValueTextWatcher and a checked-change listener, and
 * each change calls checkInputsValid. That method turns the calculate control red and clickable
 * only while the calculation reports valid inputs. The calculate control is set up once, while
 * binding the last row, either as a separate button or as inline text after the end sentence.
 * Pressing it runs the calculation, adds a result footer and shows a reset action. Three flags are
 * shared between getView and these listeners and are cleared on each onCreateView.
 */
package au.jalverix.anmfvic.shiftplanner.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.jalverix.anmfvic.shiftplanner.MainActivity;
import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.models.Calculation;
import au.jalverix.anmfvic.shiftplanner.models.CalculationInput;
import au.jalverix.anmfvic.shiftplanner.models.CalculationUnit;
import au.com.prirerex.utils.DecimalDigitsInputFilter;
import au.com.prirerex.utils.ImageUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

public class CalculationFragment extends BaseFragment {
	private static final String TAG = "CalculationFragment";

	ArrayAdapter arrayAdapter;
	ListView listView;
	TextView calculateButton;

	/**
	 * Set by the calculate click and cleared only when the view is recreated; while true, rows
	 * bind disabled and dimmed, the first row no longer takes focus, and checkInputsValid leaves
	 * the button alone.
	 */
	boolean calculationComplete = false;
	/**
	 * Guards the soft-keyboard toggle in getView: toggleSoftInput flips the keyboard, so calling
	 * it on every rebind of the first row would alternately show and hide it.
	 */
	boolean keyboardVisible = false;
	/**
	 * Marks that the last row has already set up the calculate control and end sentence, so
	 * rebinding that row does not add a second button.
	 */
	boolean endSentenceProcessed = false;

	private Calculation calculation;
    private static final String ARG_CALCULATION = "calculation";

    private OnCalculatorClickedListener mCalculatorClickedListener;


	/**
	 * Passes the calculation as a serializable argument for onCreate to read back; onCreateView
	 * uses it without a null check, so the fragment needs to be made here and not through the
	 * empty constructor alone.
	 */
	public static CalculationFragment newInstance(Calculation calculation) {
		CalculationFragment fragment = new CalculationFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_CALCULATION, calculation);
		fragment.setArguments(bundle);
		return fragment;
	}

	public CalculationFragment() {
	}

	@Override
	public void onCreate(Bundle inState) {
		super.onCreate(inState);
		if (getArguments() != null) {
			calculation = (Calculation) getArguments().getSerializable(ARG_CALCULATION);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Runs on every view creation, so a recreated view always starts from the reset state, not
		// from values kept in the saved calculation or from an earlier view's flags.
		calculation.reset();
		calculationComplete = keyboardVisible = endSentenceProcessed = false;

		View mainView = inflater.inflate(R.layout.fragment_calculation,
				container, false);

		LayoutInflater inflater2 = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The header holds the question and is added before setAdapter, which older platform
		// versions require; ListView wraps the adapter, so positions seen in getView still index
		// calculation.inputs from 0.
		View headerView = inflater2.inflate(R.layout.calculation_header, null, false);
		((TextView) headerView.findViewById(R.id.question)).setText(calculation.question);
		
		listView = (ListView) mainView.findViewById(R.id.inputsList);
        listView.addHeaderView(headerView);
		
		arrayAdapter = getInputsArrayAdapter();
		listView.setAdapter(arrayAdapter);

		return mainView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The host receives calculate and reset requests; a host that does not implement the
			// interface fails here, with a message naming it, instead of later on a click.
			mCalculatorClickedListener = (OnCalculatorClickedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnCalculatorClickedListener");
		}

		Log.i(TAG, "onAttach");
	}


	@Override
	public void onResume() {
		super.onResume();
		trackerLog(TAG);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(ARG_CALCULATION, calculation);
		super.onSaveInstanceState(outState);
	}
	

	/**
	 * Builds the row adapter over calculation.inputs itself, so a row's position is also the index
	 * its ValueTextWatcher writes to.
	 */
	private ArrayAdapter getInputsArrayAdapter() {
		return new ArrayAdapter<CalculationInput>(getActivity().getApplicationContext(),
				R.layout.input_cell, calculation.inputs) {

			// Views of one input row, cached in the row's tag so a recycled row skips the lookups;
			// the watcher is kept so the next bind can detach it.
			class ViewHolder {
				TextView label;
				TextView editTextInput;
				SegmentedGroup unitsLayout;
				RelativeLayout calculatorHolder;
				RelativeLayout endSentenceHolder;
				TextView calculate;
				TextView endSentence;
				ValueTextWatcher watcher;
			}
			ViewHolder holder;

			@Override
			public View getView(final int position, View convertView,
					final ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

				final CalculationInput input = getItem(position);

				// Created on every bind but attached only to the last row's calculate control.
				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Set first, so rows bound from here on are disabled and checkInputsValid
						// no longer re-enables the button.
						calculationComplete = true;
						hideKeyboard();
						keyboardVisible = false;

						// Greyed and made unclickable so the same calculation cannot be run twice
						// from this button.
						calculateButton.setTextColor(getResources().getColor(R.color.grey));
						calculateButton.setClickable(false);


						Log.d(TAG, "----CALCULATE-----");
						for (CalculationInput calculationInput : calculation.inputs) {
							Log.d(TAG, calculationInput.rawValue + " " + calculationInput.unitSelected);
						}
						calculation.calculate();
						Log.d(TAG, "result: " + calculation.result);
						Log.d("CalculationFragment", "----CALCULATE-----");

						Log.d("CalculationFragment", "listView.getFooterViewsCount() " + listView.getFooterViewsCount());
						// Only the first calculation on this list adds the result footer; a later
						// run finds it and just refills its result text, icon and formula.
						if (listView.getFooterViewsCount() == 0) {
							LayoutInflater inflater2 = (LayoutInflater) getActivity()
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View footerView = inflater2.inflate(R.layout.calculation_footer, null, false);
							footerView.setLayoutParams(new AbsListView.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
							footerView.setPadding(0, 0, 0, 0);
							listView.addFooterView(footerView);
						}

						((TextView)listView.findViewById(R.id.resultString)).setText(Html.fromHtml(calculation.getResultString()));
						((ImageView)listView.findViewById(R.id.resultIcon)).setImageDrawable(ImageUtils.getDrawableImage(getActivity(), calculation.icon));
						((ImageView)listView.findViewById(R.id.formula)).setImageDrawable(ImageUtils.getDrawableImage(getActivity(), calculation.formula));

						// The reset action sits in the action bar's custom view, so this needs
						// MainActivity as host with that view set; reset hides itself and passes
						// this calculation's id, with false, to showCalculationFragment.
						final MainActivity mainActivity = ((MainActivity) getActivity());
						final TextView reset = (TextView)mainActivity.getSupportActionBar().getCustomView().findViewById(R.id.reset);
						reset.setVisibility(View.VISIBLE);
						reset.setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View v) {
								 Log.d(TAG, "reset on click");
								 reset.setVisibility(View.INVISIBLE);
								 mCalculatorClickedListener.showCalculationFragment(calculation.id, false);
							 }
						});
					}

				};

				// A fresh row has its child views looked up once and cached in its tag; a recycled
				// row takes the cached holder back.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.input_cell, null);
					holder = new ViewHolder();
					holder.label = (TextView) convertView.findViewById(R.id.inputLabel);
					holder.editTextInput = (TextView) convertView.findViewById(R.id.input);
					holder.unitsLayout = ((SegmentedGroup)convertView.findViewById(R.id.segmented2));
					holder.calculatorHolder = (RelativeLayout)convertView.findViewById(R.id.calculatorHolder);
					holder.calculate = (TextView)convertView.findViewById(R.id.calculateButtonHolder);
					holder.endSentenceHolder = (RelativeLayout)convertView.findViewById(R.id.endSentenceHolder);
					holder.endSentence = (TextView)convertView.findViewById(R.id.endSentence);

					holder.calculate.setText("");
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The watcher of the input this row showed before is taken off first, so neither
				// setText below nor typing writes into that input.
				holder.editTextInput.removeTextChangedListener(holder.watcher);

				holder.editTextInput.setText(input.rawValue);
				holder.editTextInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

				Log.d(TAG, position + " " + calculation.inputs.size());

				int i = 0;
				// A recycled row that showed another input drops that input's buttons.
				if (holder.unitsLayout.findViewById(input.id*10) == null) {
					holder.unitsLayout.setOnCheckedChangeListener(null);
					holder.unitsLayout.removeAllViews();
				}
				for (CalculationUnit unit : input.units) {
					// Radio button ids are derived from the input id and the unit index
					int id = input.id*10 + i;
					// Example: input 3 with two units gets ids 30 and 31; a row still showing
					// input 3 finds them and keeps its buttons and their checked state, and only
					// missing ones are inflated. Ids stay distinct while each input has at most
					// ten units.
					boolean isNew = ((RadioButton) holder.unitsLayout.findViewById(id)) == null;
					if (isNew) {
						RadioButton radio = (RadioButton) inflater.inflate(
								R.layout.radio_button_item, null);
						radio.setId(id);
						radio.setText(unit.label);
						// A single unit is checked and selected in the model straight away, since
						// there is no choice to make; a unit already chosen is checked again.
						if (input.units.size() == 1 || unit == input.unitSelected) {
							radio.setChecked(true);
							input.selectUnit(unit.label);
						}
						holder.unitsLayout.addView(radio);
					}
					i++;
				}
				holder.unitsLayout.updateBackground();
				// The unit is chosen in the model by the button's label text, so labels identify
				// units; each change rechecks whether calculate can be enabled.
				holder.unitsLayout
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								RadioButton unitRadioButton = (RadioButton) group.findViewById(checkedId);
								Log.d(TAG, unitRadioButton.getText() + "");
								input.selectUnit(unitRadioButton.getText() + "");
								checkInputsValid();
							}

						});

				holder.label.setText(input.label);
				holder.editTextInput.setText(input.rawValue);
				
				// The new watcher is tied to this position and kept in the holder, so the next
				// bind of this row view removes exactly this one.
				holder.editTextInput.addTextChangedListener(holder.watcher = new ValueTextWatcher(position));
				holder.editTextInput.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
				holder.editTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);

				// Only the first row asks for focus, and only before a calculation, so typing can
				// start at once.
				if (position == 0 && !calculationComplete) {
					boolean focusSet = holder.editTextInput.requestFocus();
					Log.i("CheckFocus", "" + focusSet);
					if (focusSet && !keyboardVisible) {
						keyboardVisible = true;
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, 0);
						Log.i(TAG, "keyboard showing");
					}
				}


				Log.d(TAG, position + " parent.getChildCount" + parent.getChildCount());
				Log.d(TAG, position + " calculation.inputs.size()" + calculation.inputs.size());
				// The calculate button and end sentence are set up once, on the last row; the flag
				// stops a rebind from adding another button, and a rebound last row keeps them.
				if (position == calculation.inputs.size() - 1 && !endSentenceProcessed) {
					endSentenceProcessed = true;
					// Without an end sentence, a separate calculate button goes into the
					// calculator holder and the end-sentence holder collapses to zero height; with
					// one, the row's own calculate text sits right of the sentence and the
					// sentence is shown.
					if (!calculation.hasEndSentence()) {

						calculateButton = (TextView) inflater.inflate(
								R.layout.calculate_button, null);

						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.BOTTOM;

						int bottomMargin = (int) getResources().getDimension(R.dimen.calculator_holder_margin_bottom);
						int leftMargin = (int) getResources().getDimension(R.dimen.calculator_holder_margin_left);
						lp.setMargins(leftMargin, 0, 0, bottomMargin);

						holder.calculatorHolder.setLayoutParams(lp);

						calculateButton.setOnClickListener(clickListener);

						// Starts disabled; checkInputsValid turns it red and clickable once the
						// inputs are valid.
						calculateButton.setClickable(false);
						holder.calculatorHolder.addView(calculateButton);

						LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, 0);
						holder.endSentenceHolder.setLayoutParams(lp2);
						holder.endSentence.setVisibility(View.INVISIBLE);

					} else {
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						int left = (int) getResources().getDimension(R.dimen.calculator_holder_padding_left_end_sentence);
						int top = (int) getResources().getDimension(R.dimen.calculator_holder_padding_top_end_sentence);
						lp.addRule(RelativeLayout.RIGHT_OF,  R.id.endSentence);
						holder.calculate.setLayoutParams(lp);
						holder.calculate.setPadding(0, top, 0, 0);

						holder.endSentence.setText(Html.fromHtml(calculation.sentenceEnd));
						holder.endSentence.setVisibility(View.VISIBLE);

						int height = (int) getResources().getDimension(R.dimen.end_sentence_height);
						LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, height);
						holder.endSentenceHolder.setLayoutParams(lp2);
						lp2 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

						holder.endSentenceHolder.setLayoutParams(lp2);

						holder.calculate.setText("calculate");
						holder.calculate.setOnClickListener(clickListener);
						holder.calculate.setClickable(false);

						// Pointing the shared field at the inline view lets checkInputsValid and
						// the click handler treat both layouts the same way.
						calculateButton = holder.calculate;

					}
				} else if (position != calculation.inputs.size() - 1) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0);
					holder.endSentenceHolder.setLayoutParams(lp);
					holder.endSentence.setVisibility(View.INVISIBLE);
				}


				// After a calculation, each row bound is disabled and dimmed, field and every unit
				// button alike.
				if (calculationComplete) {
					holder.editTextInput.setEnabled(false);
					disableView(holder.editTextInput);
					holder.unitsLayout.setEnabled(false);
					holder.unitsLayout.setClickable(false);
					for (i=0; i<holder.unitsLayout.getChildCount(); i++) {
						holder.unitsLayout.getChildAt(i).setEnabled(false);
						disableView(holder.unitsLayout.getChildAt(i));
					}
				}

				return convertView;
			}
		};

	}

	/**
	 * Only lowers opacity to 0.3; callers disable the view themselves.
	 */
	private void disableView(View view) {
		view.setAlpha(0.3f);
	}

	/**
	 * Runs after every keystroke and unit change. Does nothing once calculated, or before the last
	 * row is bound and the button exists; otherwise sets it red and clickable when inputsValid
	 * holds, grey and unclickable when not.
	 */
	private void checkInputsValid() {
		if (!calculationComplete) {
			Log.d(TAG, "checkInputsValid");
			Log.d(TAG, "calculateButton " + (calculateButton != null));
			if (calculateButton != null) {
				if (calculation.inputsValid()) {
					calculateButton.setTextColor(Color.RED);
					calculateButton.setClickable(true);
				} else {
					calculateButton.setTextColor(getResources().getColor(R.color.grey));
					calculateButton.setClickable(false);
				}
			}
		}
	}
	
	/**
	 * Copies each edit of a row's field into calculation.inputs at the index given at
	 * construction, then rechecks the button.
	 */
	class ValueTextWatcher implements TextWatcher {

		int pos =0;
		
		public ValueTextWatcher(int pos) {
			this.pos = pos;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// s is the field's whole text after the change, so rawValue holds the full typed
			// string, empty text included.
			calculation.inputs.get(pos).rawValue = s.toString();
			Log.d(TAG, pos  + " " + calculation.inputs.get(pos).rawValue + " " + calculation.inputs.get(pos).unitSelected);
			checkInputsValid();
		}

	}


}
