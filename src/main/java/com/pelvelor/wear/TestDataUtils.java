/*
 * Holds canned JSON replies shaped like the three server endpoints, each with a status of "OK" and
 * a result in the form its screen parses.
 */
package com.pelvelor.wear;

public class TestDataUtils {
    /**
     * Its result is an object with workerNo and workerName, the two keys PersonalInfoActivity
     * reads.
     */
    public static String getPersonalInfo() {
        return "{\n" +
                "    \"status\": \"OK\",    \n" +
                "    \"result\": {\n" +
                "        \"workerNo\": \"10000001\",    \n" +
                "        \"workerName\": \"张三\"    \n" +
                "}\n" +
                "}\n";
    }
    /**
     * Its result holds three items with count and opCode, which the pager shows; three items give
     * ceil(3 / 3) = 1 dot.
     */
    public static String getProduce() {
        return "{\n" +
                "    \"status\": \"OK\",   \n" +
                "    \"result\": [\n" +
                "        {\n" +
                "            \"count\": 0,            \n" +
                "            \"opCode\": \"PP010\"     \n" +
                "        },\n" +
                "        {\n" +
                "            \"count\": 0,\n" +
                "            \"opCode\": \"PP020A\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"count\": 0,\n" +
                "            \"opCode\": \"OP20_2\"\n" +
                "        }\n" +
                "    ]\n" +
                "}\n";
    }

    /**
     * Status comes after result here, which does not matter for JSONObject key lookup; with three
     * items, a poll returning this reply would vibrate the watch and post a notification.
     */
    public static String getWarn() {
        return "{\n" +
                "    \"result\": [\n" +
                "        {\n" +
                "            \"warnInfo\": \"呼叫维修\",   \n" +
                "            \"warnTime\": \"2018-12-11 13:27:20\",   \n" +
                "            \"warnEq\": \"PP050\"   \n" +
                "        },\n" +
                "        {\n" +
                "            \"warnInfo\": \"呼叫维修\",\n" +
                "            \"warnTime\": \"2018-12-11 13:27:20\",\n" +
                "            \"warnEq\": \"PP010\"\n" +
                "        },\n" +
                "{\n" +
                "            \"warnInfo\": \"呼叫维修\",\n" +
                "            \"warnTime\": \"2018-12-11 13:27:20\",\n" +
                "            \"warnEq\": \"PP020\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"status\": \"OK\" \n" +
                "}\n";
    }
}
