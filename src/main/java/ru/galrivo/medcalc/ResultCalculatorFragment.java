/*
 * Shows a calculator's result with Calculate and Clear buttons. The buttons do no work themselves:
 * a click sends code 111 or 113 to the hosting activity, which must implement ProgressListener,
 * and the activity calls showResult or showMessage back. The fields resultText and resultValue
 * hold the state, and updateViews draws one of three displays from them. Both fields are kept in
 * the saved instance state and redrawn when the view is recreated.
 */
package ru.galrivo.medcalc;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.galrivo.BaseFragment;
import ru.galrivo.GenericPair;
import ru.galrivo.ProgressListener;

public class ResultCalculatorFragment extends BaseFragment implements View.OnClickListener {

    private ProgressListener listener;
    private String resultText = null;
    /**
     * -1 marks that there is no numeric result, so any text is shown as an error message.
     */
    private float resultValue = -1;

    private void updateViews(View view) {
        WebView webView = view.findViewById(R.id.txtResult);
        TextView errorView = view.findViewById(R.id.txtErrorResult);
        SeekBar seekBarResult = view.findViewById(R.id.seekBarResult);
        // A null or empty text hides the result, the error and the divider, which is the cleared
        // state.
        if (resultText == null || resultText.isEmpty()) {
            // show nothing, set default value
            errorView.setVisibility(View.GONE);
            seekBarResult.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            view.findViewById(R.id.dvdResult).setVisibility(View.GONE);
            return;
        }
        // Error display: the text is parsed as HTML into the TextView and the divider is shown,
        // while the seek bar and WebView stay hidden.
        if (resultValue == -1) {
            // show error
            seekBarResult.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            errorView.setText(Html.fromHtml(resultText));
            view.findViewById(R.id.dvdResult).setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
        } else {
            // show result
            view.findViewById(R.id.dvdResult).setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            // The value is rounded to the nearest int for the seek bar, so 7 gives progress 7 and
            // 6.5f gives 7.
            seekBarResult.setProgress(Math.round(resultValue));

            webView.setBackgroundColor(Color.TRANSPARENT);
            // With a null base URL the result HTML is loaded as inline data.
            webView.loadDataWithBaseURL(null, resultText, "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
            seekBarResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_calculator, container, false);
        Button button = view.findViewById(R.id.btnCalculate);
        button.setOnClickListener(this);
        button = view.findViewById(R.id.btnClear);
        button.setOnClickListener(this);

        SeekBar seekBarResult = view.findViewById(R.id.seekBarResult);
        seekBarResult.setVisibility(View.GONE);
        view.findViewById(R.id.dvdResult).setVisibility(View.GONE);
        view.findViewById(R.id.txtErrorResult).setVisibility(View.GONE);
        // Stored state is only redrawn on recreation; a fresh view keeps the hidden defaults set
        // above.
        if (savedInstanceState != null) {
            resultText = savedInstanceState.getString("resultText");
            resultValue = savedInstanceState.getFloat("result");
            updateViews(view);
        }

        // the seek bar only displays the result, user touches are consumed
        seekBarResult.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fails with ClassCastException if the host activity does not implement ProgressListener.
        listener = (ProgressListener)activity;
    }

    /**
     * Needs the fragment's view to exist, because updateViews reads child views from getView().
     */
    public void showResult(GenericPair<Integer, String> result) {
        resultText = result.second;
        resultValue = result.first;
        updateViews(getView());
    }

    public void showMessage(String message) {
        resultText = message;
        // Setting -1 makes a non-empty message appear as an error, and an empty one clears the
        // display.
        resultValue = -1;
        updateViews(getView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("resultText", resultText);
        outState.putFloat("result", resultValue);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Calculate sends 111 and Clear sends 113. These are the codes MainActivity.onProgress
        // handles.
        if (v.getId() == R.id.btnCalculate) {
            // calculate
            listener.onProgress(111);
        } else if (v.getId() == R.id.btnClear) {
            // reset
            listener.onProgress(113);
        }
    }

}
