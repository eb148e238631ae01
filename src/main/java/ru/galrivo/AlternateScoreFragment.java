/*
 * Parses the three entered texts as int age, int pressure and float cholesterol and passes them to
 * computePoints, the chart path, rather than to the formula.
 */
package ru.galrivo;

/**
 * Short calculator (section 119): the score page read from the SCORE chart instead of the formula.
 */
public class AlternateScoreFragment extends StandardScoreFragment {

    @Override
    protected void compute(RiskCalculator riskCalculator, int sex, boolean smoker, String age, String pressure, String cholesterol) {
        riskCalculator.computePoints(sex, smoker, Integer.parseInt(age), Integer.parseInt(pressure), Float.parseFloat(cholesterol));
    }
}
