/*
 * Page that gathers age, cholesterol, blood pressure, sex and smoking status and produces a SCORE
 * risk result through ScoreFragmentContract. calculate reads the fields and marks every missing
 * input with a warning background. Only when all inputs are present does it pass them to the
 * protected compute hook and return the RiskCalculator's percent with its HTML text. Focus, click
 * and touch listeners hide the keyboard, clear focus and restore normal backgrounds. The host
 * activity must implement ProgressListener, and the chosen sex survives recreation under the
 * "malePicked" bundle key.
 */
package ru.galrivo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import ru.galrivo.medcalc.R;

public class StandardScoreFragment extends BaseFragment implements ScoreFragmentContract {
    /**
     * Set in onAttach; focusing a field reports through it.
     */
    private ProgressListener callback;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_score_standart, viewGroup, false);
        // Gaining focus restores the normal underline, clearing any warning set by calculate.
        view.findViewById(R.id.editScoreAge).setOnFocusChangeListener(new FieldFocusListener());
        view.findViewById(R.id.editScoreHole).setOnFocusChangeListener(new FieldFocusListener());
        view.findViewById(R.id.editScorePressure).setOnFocusChangeListener(new FieldFocusListener());
        // Tapping a sex button also clears the group's warning border.
        view.findViewById(R.id.rbScoreMale).setOnClickListener(new ResetFocusClickListener());
        view.findViewById(R.id.rbScoreFemale).setOnClickListener(new ResetFocusClickListener());
        view.findViewById(R.id.swSmokeStandart).setOnClickListener(new ResetFocusClickListener());
        // Male is picked by default when there is no saved state
        ((bundle != null ? bundle.getBoolean("malePicked") : true) ? (RadioButton) view.findViewById(R.id.rbScoreMale) : (RadioButton) view.findViewById(R.id.rbScoreFemale)).setChecked(true);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement ProgressListener.
        this.callback = (ProgressListener) context;
    }

    @Override
    public GenericPair calculate() {
        View view = getView();
        String ageText = ((EditText) view.findViewById(R.id.editScoreAge)).getText().toString();
        String cholesterolText = ((EditText) view.findViewById(R.id.editScoreHole)).getText().toString();
        String pressureText = ((EditText) view.findViewById(R.id.editScorePressure)).getText().toString();
        boolean maleChecked = ((RadioButton) view.findViewById(R.id.rbScoreMale)).isChecked();
        boolean femaleChecked = ((RadioButton) view.findViewById(R.id.rbScoreFemale)).isChecked();
        boolean smokerChecked = ((Switch) view.findViewById(R.id.swSmokeStandart)).isChecked();
        // Every check below runs, so all missing inputs are flagged together. valid becomes true
        // only in the pressure branch, copying fieldsValid. Example: empty age with pressure
        // filled leaves valid false because fieldsValid is false.
        boolean valid = false;
        boolean fieldsValid = true;
        // When PageListeners.isSelectionValid rejects the male/female pair, the whole radio group
        // gets a warning border.
        if (!PageListeners.isSelectionValid(maleChecked, femaleChecked)) {
            view.findViewById(R.id.radioGroupGenderStandart).setBackground(getView().getResources().getDrawable(R.drawable.border_warning));
            fieldsValid = false;
        }
        if (ageText.isEmpty()) {
            getView().findViewById(R.id.editScoreAge).setBackground(getView().getResources().getDrawable(R.drawable.edittext_bottom_border_warning));
            fieldsValid = false;
        }
        if (cholesterolText.isEmpty()) {
            getView().findViewById(R.id.editScoreHole).setBackground(getView().getResources().getDrawable(R.drawable.edittext_bottom_border_warning));
            fieldsValid = false;
        }
        // An empty pressure field gets a warning but does not clear fieldsValid; it blocks the
        // result only by leaving valid false.
        if (pressureText.isEmpty()) {
            getView().findViewById(R.id.editScorePressure).setBackground(getView().getResources().getDrawable(R.drawable.edittext_bottom_border_warning));
        } else {
            valid = fieldsValid;
        }
        if (valid) {
            // A new calculator is built per call, so no earlier result is reused.
            RiskCalculator riskCalculator = new RiskCalculator(view.getContext());
            // Gender is passed as 0 for male and 1 otherwise
            compute(riskCalculator, maleChecked ? 0 : 1, smokerChecked, ageText, pressureText, cholesterolText);
            return new GenericPair(riskCalculator.getRiskPercent(), riskCalculator.toHtml());
        }
        // -1 marks "no result", paired with the prompt to fill in all fields.
        return new GenericPair(-1, getString(R.string.result_not_all));
    }

    /**
     * Computes by the SCORE formula, smoking passed as 1 when checked. The short calculator reads
     * the chart instead.
     */
    protected void compute(RiskCalculator riskCalculator, int sex, boolean smoker, String age, String pressure, String cholesterol) {
        riskCalculator.computeScore(sex, smoker ? 1 : 0, Double.parseDouble(age), Double.parseDouble(pressure), Double.parseDouble(cholesterol));
    }

    @Override
    public void reset() {
        View view = getView();
        // Only the three text fields and the smoking switch are cleared; the sex selection stays
        // and only its border is reset.
        PageListeners.clearFields(view, R.id.editScoreAge, R.id.editScorePressure, R.id.editScoreHole);
        ((Switch) getView().findViewById(R.id.swSmokeStandart)).setChecked(false);
        getView().findViewById(R.id.radioGroupGenderStandart).setBackground(getView().getResources().getDrawable(R.drawable.border_norm));
    }

    @Override
    public int getResultViewId() {
        return R.id.scoreResult;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // onCreateView reads this back on recreation; false restores the female button instead of
        // the default. The page of a section left by a drawer switch stays detached, with no view.
        if (getView() != null) {
            bundle.putBoolean("malePicked", ((RadioButton) getView().findViewById(R.id.rbScoreMale)).isChecked());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start resets the gender warning border. It also gives the scroll container and
        // labels touch listeners, so touching outside a field hides the keyboard.
        getView().findViewById(R.id.radioGroupGenderStandart).setBackground(getView().getResources().getDrawable(R.drawable.border_norm));
        getView().findViewById(R.id.nestedCalcStandart).setOnTouchListener(new ResetFocusTouchListener());
        getView().findViewById(R.id.txtScoreHole).setOnTouchListener(new ResetFocusTouchListener());
        getView().findViewById(R.id.txtScorePressure).setOnTouchListener(new ResetFocusTouchListener());
        getView().findViewById(R.id.txtScoreWeight).setOnTouchListener(new ResetFocusTouchListener());
        getView().findViewById(R.id.txtScoreHole2).setOnTouchListener(new ResetFocusTouchListener());
        getView().findViewById(R.id.txtScorePressure2).setOnTouchListener(new ResetFocusTouchListener());
        getView().findViewById(R.id.txtScoreWeight2).setOnTouchListener(new ResetFocusTouchListener());
    }

    class ResetFocusClickListener implements View.OnClickListener {
        public void onClick(View view) {
            PageListeners.hideKeyboard(StandardScoreFragment.this.getActivity());
            // getCurrentFocus can be null when nothing is focused, hence the check.
            if (StandardScoreFragment.this.getActivity().getCurrentFocus() != null) {
                StandardScoreFragment.this.getActivity().getCurrentFocus().clearFocus();
            }
            if (view.getId() == R.id.rbScoreMale || view.getId() == R.id.rbScoreFemale) {
                StandardScoreFragment.this.getView().findViewById(R.id.radioGroupGenderStandart).setBackground(StandardScoreFragment.this.getView().getResources().getDrawable(R.drawable.border_norm));
            }
        }
    }

    class ResetFocusTouchListener implements View.OnTouchListener {
        /**
         * Always returns false, so the touch is not consumed and scrolling and other handling
         * proceed.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            PageListeners.hideKeyboard(StandardScoreFragment.this.getActivity());
            if (StandardScoreFragment.this.getActivity().getCurrentFocus() == null) {
                return false;
            }
            StandardScoreFragment.this.getActivity().getCurrentFocus().clearFocus();
            return false;
        }
    }

    class FieldFocusListener implements View.OnFocusChangeListener {
        public void onFocusChange(View view, boolean hasFocus) {
            EditText editText;
            if (hasFocus) {
                // Reports 115 to the host each time one of the three fields gains focus.
                StandardScoreFragment.this.callback.onProgress(115);
                if (view.getId() == R.id.editScoreAge) {
                    editText = StandardScoreFragment.this.getView().findViewById(R.id.editScoreAge);
                } else if (view.getId() == R.id.editScoreHole) {
                    editText = StandardScoreFragment.this.getView().findViewById(R.id.editScoreHole);
                } else if (view.getId() != R.id.editScorePressure) {
                    return;
                } else {
                    editText = StandardScoreFragment.this.getView().findViewById(R.id.editScorePressure);
                }
                editText.setBackground(StandardScoreFragment.this.getView().getResources().getDrawable(R.drawable.edittext_bottom_border));
            }
        }
    }
}
