/*
 * Produces a risk figure from sex, smoking, age, systolic pressure and cholesterol in two ways and
 * renders it as an HTML table. computeScore evaluates a continuous formula into score, capped at
 * 100; computePoints rebuilds lookup tables with init and reads a whole-number cell into points.
 * getRes, getRiskName and getRiskPercent prefer points whenever it is set, so once computePoints
 * has run, a later computeScore no longer changes the output. In the lookup path, sex and smoking
 * select an AgeTable (or, under 40, a single ScoreTable), age selects the ScoreTable, and systolic
 * pressure and rounded cholesterol select the cell.
 */
package ru.galrivo;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.galrivo.medcalc.R;

public class RiskCalculator {
    /**
     * Keys 1 to 4 hold the tables for age 40 and over: 1 is sex 1 non-smoker, 2 is sex 1 smoker, 3
     * is sex 0 non-smoker, 4 is sex 0 smoker. scoreTables keys 1 and 2 hold the under-40
     * non-smoker and smoker tables.
     */
    private Map<Integer, AgeTable> tables = new HashMap<Integer, AgeTable>();
    private Map<Integer, ScoreTable> scoreTables = new HashMap<Integer, ScoreTable>();
    /**
     * Both stay null until their compute method runs, and neither compute method clears the other.
     */
    private Double score = null;
    private Integer points = null;
    private Context context;

    /**
     * Values are concatenated as given, so they must already be valid HTML text.
     */
    private String tagRow(String risk, String level)
    {
        return "<tr><td style=\"font-size: 105%; font-weight: bold;\">" + risk + "</td><td>" + level + "</td></tr>";
    }

    /**
     * Runs the same survival expression twice, with coefficient pairs k and b chosen by sex (sex 0
     * gets the first pair of each), and returns the sum of both risks in percent. Each baseline is
     * exp(-exp(c0) * (age - offset)^c1) with offsets 20 and 10. For age below 20, age - 20 is
     * negative, and Math.pow with these non-integer exponents returns NaN.
     */
    private double CalcRisk(int sex, int smoking, double age, double sistolic, double cholesterol)
    {
        double k[], b[], p[];

        //Основные
        if (sex == 0) {
            k = new double[]{-21, 4.62};
        } else {
            k = new double[]{-28.7, 6.23};
        }

        //Вторичные
        if (sex == 0) {
            b = new double[]{-25.7, 5.47};
        } else {
            b = new double[]{-30, 6.42};
        }

        // Indices 0 to 2 weight cholesterol, systolic and smoking for r1, and indices 3 to 5 do
        // the same for r2; the inputs are centred on cholesterol 6 and systolic 120.
        p = new double[]{0.24, 0.018, 0.71, 0.02, 0.022, 0.63};

        double s_20 = Math.exp(-Math.exp(k[0]) * Math.pow(age - 20, k[1]));
        double r_20 = Math.exp(-Math.exp(k[0]) * Math.pow(age - 10, k[1]));

        double s_20b = Math.exp(-Math.exp(b[0]) * Math.pow(age - 20, b[1]));
        double r_20b = Math.exp(-Math.exp(b[0]) * Math.pow(age - 10, b[1]));

        // Each risk is 1 - r^w / s^w with w = exp(weighted deviations). Example: cholesterol 6,
        // systolic 120 and smoking 1 give w = exp(0.71) ≈ 2.03 here and exp(0.63) ≈ 1.88 for r2;
        // with smoking 0 both w are 1 and r1 = 1 - r_20 / s_20.
        double r1 = 1 - Math.pow(r_20, Math.exp(p[0] * (cholesterol - 6) + p[1] * (sistolic - 120) + p[2] * smoking)) / Math.pow(s_20, Math.exp(p[0] * (cholesterol - 6) + p[1] * (sistolic - 120) + p[2] * smoking));
        double r2 = 1 - Math.pow(r_20b, Math.exp(p[3] * (cholesterol - 6) + p[4] * (sistolic - 120) + p[5] * smoking)) / Math.pow(s_20b, Math.exp(p[3] * (cholesterol - 6) + p[4] * (sistolic - 120) + p[5] * smoking));

        return (r1 + r2) * 100;
    }

    /**
     * Returns an unfinished document: html, body, table and tbody stay open, so rows and closeTags
     * must follow, as toHtml does.
     */
    private String createHead(String riskHeader, String levelHeader)
    {
        String r = "<html><head><style type=\"text/css\">table.greyGridTable {\n" +
                "  border: 2px solid #FFFFFF;\n" +
                "  width: 100%;\n" +
                "  text-align: center;\n" +
                "  border-collapse: collapse;\n" +
                "}\n" +
                "table.greyGridTable td, table.greyGridTable th {\n" +
                "  border: 1px solid #FFFFFF;\n" +
                "  padding: 4px 4px;\n" +
                "}\n" +
                "table.greyGridTable tbody td {\n" +
                "  font-size: 13px;\n" +
                "}\n" +
                "table.greyGridTable td:nth-child(even) {\n" +
                "  background: #EBEBEB;\n" +
                "}\n" +
                "table.greyGridTable thead {\n" +
                "  background: #FFFFFF;\n" +
                "  border-bottom: 2px solid #616161;\n" +
                "}\n" +
                "table.greyGridTable thead th {\n" +
                "  font-size: 15px;\n" +
                "  font-weight: normal;\n" +
                "  color: #616161;\n" +
                "  text-align: center;\n" +
                "  border-left: 2px solid #616161;\n" +
                "}\n" +
                "table.greyGridTable thead th:first-child {\n" +
                "  border-left: none;\n" +
                "}\n" +
                "\n" +
                "table.greyGridTable tfoot td {\n" +
                "  font-size: 14px;\n" +
                "}</style></head><body>";
        r += "<table class=\"greyGridTable\"><thead><tr><th style=\"width: 50%;\">" + riskHeader + "</th><th>" + levelHeader + "</th></tr></thead><tbody>";
        return r;
    }

    /**
     * points wins over score, and score is formatted by PageListeners.format with argument 2. With
     * neither computed the result is empty, and toHtml then shows only "%".
     */
    private String getRes()
    {
        String r = "";
        if(points != null)
            r = Integer.toString(points);
        else if(score != null)
            r = PageListeners.format(score, 2);

        return r;
    }

    /**
     * Bands: below 1 gives calc_risk1, 1 up to 5 gives calc_risk2, 5 up to 10 gives calc_risk3,
     * and 10 and above gives calc_risk4; a score of 7.3 gives calc_risk3. With nothing computed
     * res is 0, giving calc_risk1. A NaN score fails every comparison and leaves the name empty.
     */
    private String getRiskName()
    {
        String r = "";
        double res = 0;
        if(points != null)
            res = points;
        else if(score != null)
            res = score;

        if(res < 1)
            r = context.getString(R.string.calc_risk1);
        else if(res >= 1 && res < 5)
            r = context.getString(R.string.calc_risk2);
        else if(res >= 5 && res < 10)
            r = context.getString(R.string.calc_risk3);
        else if(res >= 10)
            r = context.getString(R.string.calc_risk4);
        return r;
    }
    private String closeTags()
    {
        String r = "</tbody>";
        r += "</table></body></html>";

        return r;
    }

    /**
     * Called on every computePoints, so tables is rebuilt each time; scoreTables is not replaced,
     * but its two keys are overwritten. Each ScoreTable's rows are for systolic 180, 160, 140 and
     * 120 in that order, and each row lists five values for cholesterol 4 to 8.
     */
    private void init()
    {
        tables = new HashMap<Integer, AgeTable>();

        //Пол = 1, не курит, возраст от 40
        ScoreTable n65st = new ScoreTable("7 8 9 10 12", "5 5 6 7 8", "3 3 4 5 6", "2 2 3 3 4");
        ScoreTable n60st = new ScoreTable("4 4 5 6 7", "3 3 3 4 5", "2 2 2 3 3", "1 1 2 2 2");
        ScoreTable n55st = new ScoreTable("2 2 3 3 4", "1 2 2 2 3", "1 1 1 1 2", "1 1 1 1 1");
	    ScoreTable n50st = new ScoreTable("1 1 1 2 2", "1 1 1 1 1", "0 1 1 1 1", "0 0 1 1 1");
        ScoreTable n40st = new ScoreTable("0 0 0 0 0", "0 0 0 0 0", "0 0 0 0 0", "0 0 0 0 0");
        AgeTable n = new AgeTable(n65st, n60st, n55st, n50st, n40st);
        tables.put(1, n);

        //Пол = 1, курит, возраст от 40
        ScoreTable nn65st = new ScoreTable("13 15 17 19 22", "9 10 12 13 16", "6 7 8 9 11", "4 5 5 6 7");
        ScoreTable nn60st = new ScoreTable("8 9 10 11 13", "5 6 7 8 9", "3 4 5 5 6", "2 3 3 4 4");
        ScoreTable nn55st = new ScoreTable("4 5 5 6 7", "3 3 4 4 5", "2 2 2 3 3", "1 1 2 2 2");
	    ScoreTable nn50st = new ScoreTable("2 2 3 3 4", "1 2 2 2 3", "1 1 1 1 2", "1 1 1 1 1");
        ScoreTable nn40st = new ScoreTable("0 0 0 1 1", "0 0 0 0 0", "0 0 0 0 0", "0 0 0 0 0");
        AgeTable nn = new AgeTable(nn65st, nn60st, nn55st, nn50st, nn40st);
        tables.put(2, nn);

        //Пол = 0, не курит, возраст от 40
        ScoreTable f65st = new ScoreTable("14 16 19 22 26", "9 11 13 15 16", "6 8 9 11 13", "4 5 6 7 9");
        ScoreTable f60st = new ScoreTable("9 11 13 15 18", "6 7 9 10 12", "4 5 6 7 9", "3 3 4 5 6");
        ScoreTable f55st = new ScoreTable("6 7 8 10 12", "4 5 6 7 8", "3 3 4 5 6", "2 2 3 3 4");
	    ScoreTable f50st = new ScoreTable("4 4 5 6 7", "2 3 3 4 5", "2 2 2 3 3", "1 1 2 2 2");
        ScoreTable f40st = new ScoreTable("1 1 1 2 2", "1 1 1 1 1", "0 1 1 1 1", "0 0 1 1 1");
        AgeTable f = new AgeTable(f65st, f60st, f55st, f50st, f40st);
        tables.put(3, f);

        //Пол = 0, курит, возраст от 40
        ScoreTable nf65st = new ScoreTable("26 30 35 41 47", "18 21 25 29 34", "13 15 17 20 24", "9 10 12 14 17");
        ScoreTable nf60st = new ScoreTable("18 21 24 28 33", "12 14 17 20 24", "8 10 12 14 17", "6 7 8 10 12");
        ScoreTable nf55st = new ScoreTable("12 13 16 19 22", "8 9 11 13 16", "5 6 8 9 11", "4 4 5 6 8");
	    ScoreTable nf50st = new ScoreTable("7 8 10 12 14", "5 6 7 8 10", "3 4 5 6 7", "2 3 3 4 5");
        ScoreTable nf40st = new ScoreTable("2 2 3 3 4", "1 2 2 2 3", "1 1 1 2 2", "1 1 1 1 1");
        AgeTable nf = new AgeTable(nf65st, nf60st, nf55st, nf50st, nf40st);
        tables.put(4, nf);

        //Возраст до 40, не курит
        ScoreTable young = new ScoreTable("3 3 4 5 6", "2 3 3 4 4", "1 2 2 2 3", "1 1 1 2 2");
        //Возраст до 40, курит
        ScoreTable youngSmoking = new ScoreTable("6 7 8 10 12", "4 5 6 7 8", "3 3 4 5 6", "2 2 3 3 4");
        scoreTables.put(1, young);
        scoreTables.put(2, youngSmoking);
    }

    /**
     * The context is used only for string resources in toHtml and getRiskName.
     */
    public RiskCalculator(Context c)
    {
        this.context = c;
    }

    public String toHtml()
    {
        String res = "";
        res += createHead(context.getString(R.string.calc_result_risk), context.getString(R.string.calc_result_risk_level));
        res += tagRow(getRes() + "%", getRiskName());
        res += closeTags();
        return res;
    }

    /**
     * Only values above 100 are capped; negative and NaN results are stored as they are, since NaN
     * > 100 is false.
     */
    public void computeScore(int sex, int smoking, double age, double sistolic, double cholesterol)
    {
        score = CalcRisk(sex, smoking, age, sistolic, cholesterol);
        if(score > 100.)
            score = 100.;
    }

    /**
     * init must run before lookupPoints, which reads the maps it fills; calling lookupPoints
     * directly on a fresh instance gets null tables.
     */
    public void computePoints(int sex, boolean smoking, int age, int sistolic, float cholesterol)
    {
        init();
        points = lookupPoints(sex, smoking, age, sistolic, cholesterol);
    }

    /**
     * Both branches scale by 100: points 3 gives 300, and score 12.5 gives 1250. Returns 0 before
     * any computation.
     */
    public int getRiskPercent()
    {
        int res = 0;
        if(points != null)
            res = points * 100;
        else if(score != null)
            res = (int)Math.round(score * 100);

        return res;
    }

    /*
     * Курение, пол, возраст, давление, зхс total
     */
    public int lookupPoints(int sex, boolean smoking, int age, int sistolic, float cholesterol)
    {
        int result = -1;

        if(smoking)
        {
            if(age >= 40)
            {
                if(sex == 1)
                {
                	AgeTable ageTable = tables.get(2);
                    ScoreTable scoreTable = ageTable.getTable(age);
                    result = scoreTable.getPoints(sistolic, cholesterol);
                }
                else if(sex == 0)
                {
                    AgeTable ageTable = tables.get(4);
                    ScoreTable scoreTable = ageTable.getTable(age);
                    result = scoreTable.getPoints(sistolic, cholesterol);
                }
            }
            else
            {
                ScoreTable scoreTable = scoreTables.get(2);
                result = scoreTable.getPoints(sistolic, cholesterol);
            }
        }
        else
        {
            if(age >= 40)
            {
                if(sex == 1)
                {
                    AgeTable ageTable = tables.get(1);
                    ScoreTable scoreTable = ageTable.getTable(age);
                    result = scoreTable.getPoints(sistolic, cholesterol);
                }
                else if(sex == 0)
                {
                    AgeTable ageTable = tables.get(3);
                    ScoreTable scoreTable = ageTable.getTable(age);
                    result = scoreTable.getPoints(sistolic, cholesterol);
                }
            }
            else
            {
                ScoreTable scoreTable = scoreTables.get(1);
                result = scoreTable.getPoints(sistolic, cholesterol);
            }
        }

        return result;
    }

    /**
     * Holds one age band's values as strings, one list per systolic band, parsed to int on each
     * lookup.
     */
    class ScoreTable
    {
        Map<Integer, List<String>>scoresBySistolic = new HashMap<Integer, List<String>>();
        Map<Integer, List<String>>scoresByDistolic = new HashMap<Integer, List<String>>();

        ScoreTable(String systolic180, String systolic160, String systolic140, String systolic120)
        {
            parseScores(systolic180, systolic160, systolic140, systolic120);
        }

        /**
         * Systolic up to 129 maps to 120, 130–149 to 140, 150–169 to 160, and 170 and above to
         * 180. Cholesterol is rounded with Math.round, clamped to 4..8 and used as index value -
         * 4, so 5.5 becomes 6 and reads index 2, while 3.2 reads index 0. A null sistolic throws
         * on unboxing.
         */
        public Integer getPoints(Integer sistolic, float chlstrnlVal)
        {
            int systolicF = 0;

            if(sistolic <= 129)
                systolicF = 120;
            else if(sistolic >= 130 && sistolic <= 149)
                systolicF = 140;
            else if(sistolic >= 150 && sistolic <= 169)
                systolicF = 160;
            else if(sistolic >= 170)
                systolicF = 180;

            //зхс
            //преобразуем вещественное число в целое
            int chlstrnlValI = Math.round(chlstrnlVal);

            if(chlstrnlValI < 4)
                chlstrnlValI = 4;
            if(chlstrnlValI > 8)
                chlstrnlValI = 8;

            List<String> v = scoresBySistolic.get(systolicF);

            return Integer.parseInt(v.get(chlstrnlValI - 4));
        }

        /**
         * Rows are split on single spaces, so each must hold exactly five numbers with single
         * spaces between them, or getPoints fails on the index or the parse.
         */
        public final void parseScores(String systolic180, String systolic160, String systolic140, String systolic120)
        {
            List<String> v180 = Arrays.asList(systolic180.split(" "));
            List<String> v160 = Arrays.asList(systolic160.split(" "));
            List<String> v140 = Arrays.asList(systolic140.split(" "));
            List<String> v120 = Arrays.asList(systolic120.split(" "));

            scoresBySistolic.put(180, v180);
            scoresBySistolic.put(160, v160);
            scoresBySistolic.put(140, v140);
            scoresBySistolic.put(120, v120);
        }
    }

    class AgeTable
    {
        Map<Integer, ScoreTable> tables = new HashMap<Integer, ScoreTable>();

        AgeTable(ScoreTable a65, ScoreTable a60, ScoreTable a55, ScoreTable a50, ScoreTable a40)
        {
            initTables(a65, a60, a55, a50, a40);
        }

        /**
         * Effective bands: up to 44 uses 40, 45–52 uses 50, 53–57 uses 55, 58–62 uses 60 because
         * earlier branches take 55–57, and 63 and above uses 65. Example: age 58 reads the table
         * stored under 60.
         */
        public ScoreTable getTable(Integer age)
        {
            int ageC = 0;
            if(age <= 44)
                ageC = 40;
            else if(age >= 45 && age <= 52)
                ageC = 50;
            else if(age >= 53 && age <= 57)
                ageC = 55;
            else if(age >= 55 && age <= 62)
                ageC = 60;
            else if(age >= 63)
                ageC = 65;

            return tables.get(ageC);
        }

        /**
         * Keys must match the band values getTable returns: 40, 50, 55, 60 and 65.
         */
        public final void initTables(ScoreTable a65, ScoreTable a60, ScoreTable a55, ScoreTable a50, ScoreTable a40)
        {
            tables.put(65, a65);
            tables.put(60, a60);
            tables.put(55, a55);
            tables.put(50, a50);
            tables.put(40, a40);
        }
    }
}
