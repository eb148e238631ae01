/*
 * Checks RiskCalculator through its two entry points, computeScore for the formula and
 * computePoints for the chart. Both are read back through getRiskPercent, and toHtml is read for
 * the level name.
 */
package ru.galrivo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SCORE formula and chart rules the two calculators rest on (sex 0 is male). */
@RunWith(RobolectricTestRunner.class)
public class RiskCalculatorTest {

    private static RiskCalculator calculator() {
        return new RiskCalculator(RuntimeEnvironment.getApplication());
    }

    private static int score(int sex, int smoking, double age, double pressure, double cholesterol) {
        RiskCalculator calculator = calculator();
        calculator.computeScore(sex, smoking, age, pressure, cholesterol);
        // The value is in hundredths of a percent: 629 is the 6.29 % the result page shows.
        return calculator.getRiskPercent();
    }

    private static int points(int sex, boolean smoking, int age, int pressure, float cholesterol) {
        RiskCalculator calculator = calculator();
        calculator.computePoints(sex, smoking, age, pressure, cholesterol);
        // Chart values are whole percents times 100, so dividing gives the chart cell; for
        // example, 600 becomes 6.
        return calculator.getRiskPercent() / 100;
    }

    @Test
    public void formulaBySexAndSmokingCappedAt100() {
        assertEquals(629, score(0, 0, 60, 140, 6));
        assertEquals(230, score(1, 0, 60, 140, 6));
        assertEquals(1231, score(0, 1, 60, 140, 6));
        // Extreme inputs would exceed the scale, so the result is held at 10000, which is 100 %.
        assertEquals(10000, score(0, 1, 95, 220, 12));
    }

    @Test
    public void chartBySexSmokingAndAgeUnder40() {
        assertEquals(6, points(0, false, 60, 140, 6));
        assertEquals(2, points(1, false, 60, 140, 6));
        assertEquals(12, points(0, true, 60, 140, 6));
        assertEquals(5, points(1, true, 60, 140, 6));
        // At 39 years the chart gives 2 for a non-smoking man, against 6 at 60 with the same
        // pressure and cholesterol.
        assertEquals(2, points(0, false, 39, 140, 6));
        assertEquals(4, points(1, true, 39, 140, 6));
    }

    @Test
    public void chartAgeAndPressureBands() {
        // Pairs of age and expected percent for a smoking man at 180 mm Hg and 8 mmol/l. Each pair
        // of neighbouring rows brackets a band edge, at 45, 53, 58 and 63.
        int[][] ages = {{44, 4}, {45, 14}, {52, 14}, {53, 22}, {57, 22}, {58, 33}, {62, 33}, {63, 47}};
        for (int[] age : ages) {
            assertEquals("age " + age[0], age[1], points(0, true, age[0], 180, 8));
        }
        // The same check for pressure at age 65: the bands change at 130, 150 and 170 mm Hg.
        int[][] pressures = {{129, 17}, {130, 24}, {149, 24}, {150, 34}, {169, 34}, {170, 47}};
        for (int[] pressure : pressures) {
            assertEquals("pressure " + pressure[0], pressure[1], points(0, true, 65, pressure[0], 8));
        }
    }

    @Test
    public void chartCholesterolRoundedAndClampedTo4To8() {
        // 3 is raised to 4 and 8.6 is cut to 8, while 4.4 rounds down to 4 and 4.5 rounds up to 5,
        // so 3 and 4.4 share a cell.
        assertEquals(26, points(0, true, 65, 180, 3f));
        assertEquals(26, points(0, true, 65, 180, 4.4f));
        assertEquals(30, points(0, true, 65, 180, 4.5f));
        assertEquals(47, points(0, true, 65, 180, 8.6f));
    }

    @Test
    public void riskLevelNames() {
        Object[][] levels = {{1, false, 40, "Low"}, {1, false, 50, "Moderate"}, {0, false, 50, "High"}, {0, true, 50, "Very high"}};
        for (Object[] level : levels) {
            RiskCalculator calculator = calculator();
            // 180 mm Hg and 6 mmol/l: 1, 5 and 10 % are the lower bounds of their levels
            calculator.computePoints((int) level[0], (boolean) level[1], (int) level[2], 180, 6);
            assertTrue(level[3] + "", calculator.toHtml().contains("<td>" + level[3] + "</td>"));
        }
        RiskCalculator formula = calculator();
        formula.computeScore(1, 0, 60, 140, 6);
        assertTrue(formula.toHtml().contains(">2.30%<") && formula.toHtml().contains("<td>Moderate</td>"));
    }
}
