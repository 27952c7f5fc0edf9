/*
 * Reads an XML settings stream with a pull parser and passes each recognised element's value to a
 * setter on NightModeHelper.instance. Element names are matched without regard to case. A
 * START_TAG event decides whether the element's text is a 0/1 flag or a string. The TEXT event
 * turns that text into the local value or name, and the END_TAG event hands the stored result to
 * the setter that matches the element name. Names that match no fixed key are checked against the
 * TestItemsType names for ids 0 to 4.
 */
package app.util

import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object SettingsPullParser {
    private val TAG = SettingsPullParser::class.java.simpleName

    /**
     * These keys are compared with element names at END_TAG. Only the first three hold flags, and
     * the rest hold strings.
     */
    private const val SHOW_BENCHMARK_LOG_KEY = "Show_Benchmark_Log"
    private const val SHOW_RUN_DETAILS_KEY = "Show_Run_Details"
    private const val SAVE_BENCHMARK_RESULT_KEY = "Save_Benchmark_Result"
    private const val CONFIG_DATA_KEY = "Config_Data"
    private const val NET_MODEL_KEY = "Net_Model"
    private const val NET_MODEL_NAME_KEY = "Net_Model_Name"
    private const val RUN_TIME_KEY = "Run_Time"
    private const val RUN_MODEL_KEY = "Run_Model"

    /**
     * This stays null if the factory could not be created in init, so any later parse call fails
     * at the !! and only logs the error.
     */
    private var parserFactory: XmlPullParserFactory? = null

    init {
        try {
            parserFactory = XmlPullParserFactory.newInstance()?.apply {
                isNamespaceAware = true
            }
        } catch (e: XmlPullParserException) {
            AppLog.e(TAG, "Instance ", e)
        }
    }

    /**
     * This returns nothing and never throws. Any error, including malformed XML, is logged at the
     * end, and settings applied before the error stay applied.
     */
    fun parse(inputStream: InputStream) {
        try {
            // This throws NullPointerException when the factory is null, and the catch below
            // handles it.
            val xmlPar: XmlPullParser = parserFactory!!.newPullParser()
            // A null encoding lets the parser work out the encoding from the stream itself.
            xmlPar.setInput(inputStream, null)
            val testItems = TestItemsType()
            var eventType: Int = xmlPar.getEventType()
            // These values are shared across events, so each element's text survives from its TEXT
            // event until its END_TAG.
            var value = true
            var name = ""
            var isBool = true
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_DOCUMENT -> {

                    }
                    XmlPullParser.START_TAG -> {
                        // Only the string-valued tags carry text; every other tag holds a 0/1 flag
                        isBool = !(xmlPar.getName().equals(CONFIG_DATA_KEY, true) ||
                                xmlPar.getName().equals(NET_MODEL_KEY, true) ||
                                xmlPar.getName().equals(NET_MODEL_NAME_KEY, true) ||
                                xmlPar.getName().equals(RUN_TIME_KEY, true) ||
                                xmlPar.getName().equals(RUN_MODEL_KEY, true))
                    }
                    XmlPullParser.END_TAG -> {
                        if (xmlPar.getName().equals(SHOW_BENCHMARK_LOG_KEY, true)) {
                            NightModeHelper.instance.setShowBenchmarkLog(value)
                        } else if (xmlPar.getName().equals(SHOW_RUN_DETAILS_KEY, true)) {
                            NightModeHelper.instance.setShowRunDetails(value)
                        } else if (xmlPar.getName().equals(SAVE_BENCHMARK_RESULT_KEY, true)) {
                            NightModeHelper.instance.setSaveBenchmarkResult(value)
                        } else if (xmlPar.getName().equals(CONFIG_DATA_KEY, true)) {
                            NightModeHelper.instance.setConfigData(name)
                        } else if (xmlPar.getName().equals(NET_MODEL_KEY, true)) {
                            NightModeHelper.instance.setNetModel(name)
                        } else if (xmlPar.getName().equals(NET_MODEL_NAME_KEY, true)) {
                            NightModeHelper.instance.setNetModelName(name)
                        } else if (xmlPar.getName().equals(RUN_TIME_KEY, true)) {
                            NightModeHelper.instance.setRunTime(name)
                        } else if (xmlPar.getName().equals(RUN_MODEL_KEY, true)) {
                            NightModeHelper.instance.setRunModel(name)
                        } else {
                            // getName returns "" for an id with no entry, and "" never equals a
                            // real tag name. The loop stops at the first match.
                            for (i in 0..4) {
                                val n: String = testItems.getName(i)
                                if (xmlPar.getName().equals(n, true)) {
                                    NightModeHelper.instance.setTestItemEnabled(i, value)
                                    break
                                }
                            }
                        }
                    }
                    XmlPullParser.TEXT -> {
                        if (isBool) {
                            // Text that is not an integer gives null, so "0" yields false while
                            // "1", "5" or "yes" all yield true.
                            val ret: Int? = try {
                                xmlPar.getText().toInt()
                            } catch (e: Exception) {
                                null
                            }
                            // The string result is cleared so a flag element cannot reuse a
                            // previous string.
                            name = ""
                            if (ret == 0) {
                                value = false
                            } else {
                                value = true
                            }
                        } else {
                            name = try {
                                xmlPar.getText().trim()
                            } catch (e: Exception) {
                                ""
                            }
                            // Blank text or the word "null" in any case, such as " NULL ", is
                            // stored as "".
                            if (name.isBlank() || name.equals("null", true)) {
                                name = ""
                            }
                            value = true
                        }
                    }
                    else -> {
                    }
                }
                // This moves to the next event, so the loop ends only at END_DOCUMENT or when an
                // exception is thrown.
                eventType = xmlPar.next()
            }
        } catch (e: Exception) {
            AppLog.e(TAG, "parse ", e)
        }

    }
}
