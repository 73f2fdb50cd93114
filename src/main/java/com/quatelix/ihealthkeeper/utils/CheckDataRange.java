/*
 * Turns health readings into Chinese status labels and alarm codes, and checks manual entries
 * against allowed ranges. checkData and checkDataAlarm parse the reading text and dispatch by type
 * key to the per-measure methods. Each label method has a matching Alarm method with the same
 * thresholds. Alarm codes are "0" for the normal band, "1" for the low side and "2" for the high
 * side. isAlarm maps a finished label back to a two-valued "0"/"1" flag instead.
 */
package com.quatelix.ihealthkeeper.utils;

public class CheckDataRange {
    /**
     * Type keys are temperature, bloodGlucose, oxygen and ECG; any other key returns null.
     * Non-numeric data makes the parse throw NumberFormatException, and ECG text is handed on
     * unparsed for CheckEcg to read as an int.
     */
    public static String checkData(String type, String data) {
        String result = null;
        if (type.equals("temperature")) {
            result = CheckTem(Double.parseDouble(data));
        } else if (type.equals("bloodGlucose")) {
            result = CheckBloodSugar(Float.parseFloat(data));
        } else if (type.equals("oxygen")) {
            result = CheckBloodOxygen(Double.parseDouble(data));
        } else if (type.equals("ECG")) {
            result = CheckEcg(data);
        }
        return result;
    }

    public static String checkDataAlarm(String type, String data) {
        String result = null;
        if (type.equals("temperature")) {
            result = CheckTemAlarm(Double.parseDouble(data));
        } else if (type.equals("bloodGlucose")) {
            result = CheckBloodSugarAlarm(Float.parseFloat(data));
        } else if (type.equals("oxygen")) {
            result = CheckBloodOxygenAlarm(Double.parseDouble(data));
        } else if (type.equals("ECG")) {
            result = CheckEcgAlarm(data);
        }
        return result;
    }

    /**
     * An empty string means the value is accepted, and an unknown type is always accepted. Bounds
     * are inclusive except the glucose lower bound, so 0 is rejected and 0.01 passes.
     */
    public static String checkDataRange(String type, float data) {
        if (type.equals("bloodPressure")) {
            if (data > 310 || data < 35) {
                return "血压值范围应为35-310，请重新输入。";
            }
        } else if (type.equals("temperature")) {
            if (data > 42 || data < 35) {
                return "体温值范围应为35-42，请重新输入。";
            }
        } else if (type.equals("bloodGlucose")) {
            if (data > 31 || data <= 0) {
                return "血糖值范围应为0.01-31，请重新输入。";
            }
        } else if (type.equals("weight")) {
            if (data > 300 || data < 30) {
                return "体重值范围应为30-300，请重新输入。";
            }
        } else if (type.equals("oxygen")) {
            if (data > 100 || data < 50) {
                return "血氧值范围应为50-100，请重新输入。";
            }
        }
        return "";
    }

    /**
     * Only the listed normal labels give "0"; every other label, including an empty one, gives
     * "1".
     */
    public static String isAlarm(String result) {
        String isAlarm = "";
        if (result.equals("正常血压") || result.equals("体温正常") || result.equals("血糖正常")
           || result.equals("体重正常") || result.equals("正常") || result.equals("心率正常")
           || result.equals("血氧正常") || result.equals("无")) {
            isAlarm = "0";
        } else {
            isAlarm = "1";
        }
        return isAlarm;
    }

    /**
     * @param sbp 收缩压
     * @param dbp 舒张压
     * @return
     */
    public static String CheckBloodPressure(float sbp, float dbp) {
        String result = "";
        // Systolic pressure picks a base grade first. For example, sbp 130 with dbp 95 lands in
        // the 120–140 branch and gives 轻度高血压.
        if (sbp < 90) {
            if (dbp < 60 || (dbp >= 60 && dbp < 80)) {
                result = "低血压";
            } else if (dbp >= 80 && dbp < 90) {
                result = "正常高值";
            } else if (dbp >= 90 && dbp < 100) {
                result = "轻度高血压";
            }
        } else if (sbp >= 90 && sbp < 120) {
            if (dbp < 60) {
                result = "低血压";
            } else if (dbp >= 60 && dbp < 80) {
                result = "正常血压";
            } else if (dbp >= 80 && dbp < 90) {
                result = "正常高值";
            } else if (dbp >= 90 && dbp < 100) {
                result = "轻度高血压";
            }
        } else if (sbp >= 120 && sbp < 140) {
            result = "正常高值";
            if (dbp >= 90 && dbp < 100) {
                result = "轻度高血压";
            }
        } else if (sbp >= 140 && sbp < 160) {
            result = "轻度高血压";
        } else if (sbp >= 160 && sbp < 180) {
            result = "中度高血压";
        } else if (sbp >= 180) {
            result = "重度高血压";
        }
        // The diastolic check runs last and replaces whatever systolic gave, either upward or
        // downward. For example, sbp 100 with dbp 112 gives 重度高血压, and sbp 185 with dbp 105 gives
        // 中度高血压.
        if (dbp >= 100 && dbp < 110) {
            result = "中度高血压";
        } else if (dbp >= 110) {
            result = "重度高血压";
        }
        return result;
    }

    public static String CheckBloodPressureAlarm(float sbp, float dbp) {
        String isAlarm = "";
        // Systolic below 90 gives "1" whatever the diastolic value. In the 90–140 band, diastolic
        // below 60 gives "1" and 60–89.x gives "0".
        if (sbp < 90) {
            isAlarm = "1";
        } else if (sbp >= 90 && sbp < 140) {
            if (dbp < 60) {
                isAlarm = "1";
            } else if (dbp >= 60 && dbp < 90) {
                isAlarm = "0";
            }
        } else if (sbp >= 140) {
            isAlarm = "2";
        }
        // This step runs last, so diastolic 90 or more forces "2" even after a low systolic value:
        // sbp 85 with dbp 95 gives "2".
        if (dbp >= 90) {
            isAlarm = "2";
        }
        return isAlarm;
    }

    public static String CheckTem(double value) {
        LogUtil.e("温度：" + value);
        String result = "";
        // Boundaries belong to the lower band: 36.0 is low, 37.2 is normal, 38.0 is low fever and
        // 39.0 is moderate fever.
        if (value <= 36) {
            result = "温度偏低";
        } else if (value > 36 && value <= 37.2) {
            result = "体温正常";
        } else if (value > 37.2 && value <= 38) {
            result = "低热";
        } else if (value > 38 && value <= 39) {
            result = "中度发热";
        } else if (value > 39){
            result = "高热";
        }
        return result;
    }

    public static String CheckTemAlarm(double value) {
        LogUtil.e("温度：" + value);
        String isAlarm = "";
        // Uses the same cut points as CheckTem, but every fever band collapses into "2".
        if (value <= 36) {
            isAlarm = "1";
        } else if (value > 36 && value <= 37.2) {
            isAlarm = "0";
        } else {
            isAlarm = "2";
        }
        return isAlarm;
    }

    public static String CheckBloodSugar(Float value) {
        String result = "";
        // The Float is unboxed for the comparison, so it must not be null. The value 6.1 itself
        // counts as normal.
        if (value < 3.9) {
            result = "低血糖";
        } else if (value >= 3.9 && value <= 6.1) {
            result = "血糖正常";
        } else if (value > 6.1) {
            result = "高血糖";
        }
        return result;
    }

    public static String CheckBloodSugarAlarm(Float value) {
        String result = "";
        if (value < 3.9) {
            result = "1";
        } else if (value >= 3.9 && value <= 6.1) {
            result = "0";
        } else if (value > 6.1) {
            result = "2";
        }
        return result;
    }

    public static String CheckWeight(Float value) {
        String result = "";
        // Values outside 30–300 return an empty label rather than an error text.
        if (value >= 30 && value <= 300) {
            result = "正常体重";
        }
        return result;
    }

    public static String CheckBmi(Float value) {
        String result = "";
        // BMI bands are [18.5, 25) normal, [25, 28) heavy and [28, 32] obese; only values above 32
        // count as very obese.
        if (value < 18.5) {
            result = "体重偏轻";
        } else if (value >= 18.5 && value < 25) {
            result = "体重正常";
        } else if (value >= 25 && value < 28) {
            result = "体重偏重";
        } else if (value >= 28 && value <= 32) {
            result = "肥胖";
        } else if (value > 32) {
            result = "非常肥胖";
        }
        return result;
    }

    public static String CheckBmiAlarm(Float value) {
        String isAlarm = "";
        // Any BMI of 25 or more, from heavy through very obese, gives "2".
        if (value < 18.5) {
            isAlarm = "1";
        } else if (value >= 18.5 && value < 25) {
            isAlarm = "0";
        } else {
            isAlarm = "2";
        }
        return isAlarm;
    }

    public static String CheckBloodOxygen(double value) {
        String result = "";
        // Readings from 95 to 98 inclusive are normal, and anything above 98 is labelled high.
        if (value < 95) {
            result = "血氧偏低";
        } else if (value >= 95 && value <= 98) {
            result = "血氧正常";
        } else if (value > 98) {
            result = "血氧偏高";
        }
        return result;
    }

    public static String CheckBloodOxygenAlarm(double value) {
        String isAlarm = "";
        if (value < 95) {
            isAlarm = "1";
        } else if (value >= 95 && value <= 98) {
            isAlarm = "0";
        } else if (value > 98) {
            isAlarm = "2";
        }
        return isAlarm;
    }

    public static String CheckEcg(String ecgValue) {
        // The text must be a whole number, so "72.5" throws NumberFormatException. Here 59 is the
        // first normal rate and 50–58 is slightly slow.
        int value = Integer.parseInt(ecgValue);
        String result = "";
        if (value < 50) {
            result = "心率过慢";
        } else if (value >= 50 && value < 59) {
            result = "心率稍慢";
        } else if (value >= 59 && value < 100) {
            result = "心率正常";
        } else if (value >= 100 && value < 120) {
            result = "心率稍快";
        } else if (value >= 120) {
            result = "心率过快";
        }
        return result;
    }

    public static String CheckEcgAlarm(String ecgValue) {
        int value = Integer.parseInt(ecgValue);
        String isAlarm = "";
        // Everything below 59 gives "1", so the slightly-slow 50–58 band also raises an alarm.
        if (value < 59) {
            isAlarm = "1";
        } else if (value >= 59 && value < 100) {
            isAlarm = "0";
        } else {
            isAlarm = "2";
        }
        return isAlarm;
    }
}
